// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;

/** PlayerEntity: profile, inventory, ender chest and open screen handler. */
public abstract class class_1657 extends class_1309 {
    public static final class_1299<class_1657> TYPE = new class_1299<>("player", 0.6F, 1.8F);

    public final class_1723 field_7498;
    public class_1703 field_7512;
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1730 enderChest = new class_1730();
    private int syncId;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(TYPE, world);
        this.profile = profile;
        this.uuid = profile.getId();
        this.field_7498 = new class_1723(inventory, world == null || !world.method_8608(), this);
        this.field_7512 = field_7498;
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1730 method_7274() {
        return enderChest;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.method_7391();
    }

    @Override
    public class_1799 method_6079() {
        return inventory.field_7544.get(0);
    }

    @Override
    public float method_5751() {
        return 1.62F;
    }

    public double method_55754() {
        // Fixed at 4.5 in this stub; the game reads the player's block interaction range
        // attribute, so attribute changes have no effect here.
        return 4.5;
    }

    public boolean method_21824() {
        return method_5715();
    }

    /** sendMessage: to chat, or to the action bar when overlay is true. */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    /** openHandledScreen: the factory's handler becomes the current one. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        // Unlike the game's server player, this stub neither closes an already open screen first
        // nor sends anything to a client.
        syncId = syncId % 100 + 1;
        class_1703 handler = factory.createMenu(syncId, inventory, this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        field_7512 = handler;
        onScreenHandlerOpened(factory.method_5476(), handler);
        return OptionalInt.of(syncId);
    }

    /** Stand-in hook: a container screen was opened. */
    protected void onScreenHandlerOpened(class_2561 title, class_1703 handler) {
    }

    /** closeHandledScreen */
    public void method_7346() {
        field_7512 = field_7498;
    }
}
