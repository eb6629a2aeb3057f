/*
 * Reports a level render stage with fixed values: the stage is always AFTER_TRANSLUCENT_BLOCKS,
 * each getPoseStack call returns a new class_4587, the camera is null and the partial tick is 0.
 * Handlers that use getCamera must check for null.
 */
package net.minecraftforge.client.event;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

public class RenderLevelStageEvent {
    public enum Stage {
        AFTER_SKY,
        AFTER_TRANSLUCENT_BLOCKS
    }

    public Stage getStage() {
        return Stage.AFTER_TRANSLUCENT_BLOCKS;
    }

    public class_4587 getPoseStack() {
        return new class_4587();
    }

    public class_4184 getCamera() {
        return null;
    }

    public float getPartialTick() {
        return 0.0F;
    }
}
