/*
 * Groups a Context type under a class that cannot be instantiated. For one received message, the
 * Context carries the executor for deferred work, the sending class_3222 and a handled flag that
 * handlers set and read back.
 */
package net.minecraftforge.event.network;

import net.minecraft.class_3222;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    public static final class Context {
        private final java.util.concurrent.Executor executor;
        private final class_3222 sender;
        private boolean packetHandled;

        public Context(java.util.concurrent.Executor executor, class_3222 sender) {
            this.executor = executor;
            this.sender = sender;
        }

        /**
         * Hands the runnable to the stored executor, so when and on which thread it runs depends
         * on that executor; SimpleChannel supplies a server or client execute method here.
         */
        public void enqueueWork(Runnable runnable) {
            executor.execute(runnable);
        }

        public class_3222 getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean isPacketHandled() {
            return packetHandled;
        }
    }
}
