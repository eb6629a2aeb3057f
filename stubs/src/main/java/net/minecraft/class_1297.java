// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Entity: a world, a position and rotation, a box, riding links. */
public abstract class class_1297 implements class_1275, class_5568, class_2165 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public int field_6012;
    public float field_6017;
    private final class_1299<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private boolean removed;
    private boolean sneaking;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    @Override
    public int method_5628() {
        return id;
    }

    @Override
    public UUID method_5667() {
        return uuid;
    }

    @Override
    public boolean method_31481() {
        return removed;
    }

    /** discard: removes the entity from its world. */
    public void method_31472() {
        removed = true;
        method_5848();
        new ArrayList<>(passengers).forEach(class_1297::method_5848);
        if (world != null) {
            world.removeEntity(this);
        }
    }

    @Override
    public class_2561 method_5477() {
        // Always the literal type name here, unlike the game, which gives the custom name if set,
        // else the type's translatable name.
        return class_2561.method_43470(type == null ? getClass().getSimpleName() : type.name);
    }

    @Override
    public void method_43496(class_2561 message) {
    }

    public class_1937 method_37908() {
        return world;
    }

    /** Stand-in: moves the entity to another world's entity list. */
    protected void setWorld(class_1937 world) {
        if (this.world != world) {
            if (this.world != null) {
                this.world.removeEntity(this);
            }
            this.world = world;
            if (world != null && !removed) {
                world.addEntity(this);
            }
        }
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_1923 method_31476() {
        return new class_1923(class_3532.method_15357(x) >> 4, class_3532.method_15357(z) >> 4);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = class_3532.method_15363(pitch, -90.0F, 90.0F);
    }

    public float method_5751() {
        return method_18377(method_18376()).field_18068 * 0.85F;
    }

    public double method_23320() {
        return y + method_5751();
    }

    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    public class_243 method_5836(float tickDelta) {
        // The tick delta is ignored here, unlike the game, which interpolates between the previous
        // and current position before adding the eye height.
        return method_33571();
    }

    public class_4050 method_18376() {
        return class_4050.field_18076;
    }

    public class_4048 method_18377(class_4050 pose) {
        return type == null ? new class_4048(0.6F, 1.8F, true) : type.dimensions;
    }

    /** Stand-in: the entity's box at its position. */
    public class_238 boundingBox() {
        return method_18377(method_18376()).method_30757(method_19538());
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    /** teleport: to the position in that world (flags are ignored: always absolute). */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        method_5848();
        setWorld(world);
        method_5808(x, y, z, yaw, pitch);
        field_6017 = 0.0F;
        return true;
    }

    public void method_5646() {
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public int method_5691() {
        return 0;
    }

    public boolean method_5687(int level) {
        return method_5691() >= level;
    }

    /** getCommandSource: this entity, in its world, with its permission level. */
    public class_2168 method_5671() {
        return new class_2168(world == null ? null : world.method_8503(), world instanceof class_3218 s ? s : null, this, method_5691());
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public List<class_1297> method_5685() {
        return List.copyOf(passengers);
    }

    public boolean method_5782() {
        return !passengers.isEmpty();
    }

    public class_1297 method_31483() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    /**
     * Refuses only itself or the current vehicle here, unlike the game, which also refuses a
     * vehicle that rides this entity directly or indirectly, and asks both entities whether the
     * ride is allowed.
     */
    public boolean method_5804(class_1297 entity) {
        if (entity == this || entity == vehicle) {
            return false;
        }
        method_5848();
        vehicle = entity;
        entity.passengers.add(this);
        return true;
    }

    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** damage: plain entities take none. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    /** Stand-in: advances the entity one tick. */
    public void method_5773() {
        field_6012++;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
