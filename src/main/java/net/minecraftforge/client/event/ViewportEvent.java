package net.minecraftforge.client.event;

public class ViewportEvent {
    /**
     * Listeners read the partial tick and set the camera angles; whoever fires the event reads them
     * back.
     */
    public static class ComputeCameraAngles extends ViewportEvent {
        private final double partialTick;
        private float yaw;
        private float pitch;

        public ComputeCameraAngles(double partialTick) {
            this.partialTick = partialTick;
        }

        public double getPartialTick() {
            return partialTick;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }
    }
}
