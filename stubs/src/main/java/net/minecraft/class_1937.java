// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** World: a dimension key, time, border, chunks and the entities in it. */
public abstract class class_1937 implements class_1936 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_end"));

    private final class_5321<class_1937> key;
    private final boolean client;
    private final class_2784 border = new class_2784();
    private final class_3568 lighting = new class_3568();
    protected final List<class_1297> entities = new ArrayList<>();
    protected long time;
    protected long timeOfDay;

    protected class_1937(class_5321<class_1937> key, boolean client) {
        this.key = key;
        this.client = client;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    @Override
    public boolean method_8608() {
        return client;
    }

    @Override
    public class_2784 method_8621() {
        return border;
    }

    @Override
    public class_3568 method_22336() {
        return lighting;
    }

    /**
     * Every world spans -64 up to 320 here whatever its dimension; the game takes the range from
     * the dimension type, 0 to 256 in the nether and end.
     */
    @Override
    public int method_31607() {
        return -64;
    }

    @Override
    public int method_31600() {
        return 320;
    }

    public abstract class_2802 method_8398();

    public class_2818 method_8500(class_2338 pos) {
        return method_8398().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Gives plain air outside the height range; the game gives void air there.
        return method_31606(pos) ? class_2248.AIR.method_9564() : method_8500(pos).method_8320(pos);
    }

    @Override
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (type.isInstance(entity) && !entity.method_7325() && entity.boundingBox().intersects(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Stand-in: the entities in this world. */
    public List<class_1297> getEntities() {
        return List.copyOf(entities);
    }

    /** Stand-in: starts tracking an entity (it must already name this world). */
    public void addEntity(class_1297 entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** Stand-in: stops tracking an entity. */
    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + key.method_29177() + "]";
    }
}
