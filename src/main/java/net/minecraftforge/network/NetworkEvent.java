/*
 * Holds a Context for an incoming message: the server, the sending class_3222 and a handled flag
 * that handlers set and read back.
 */
package net.minecraftforge.network;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final MinecraftServer server;
        private final class_3222 sender;
        private boolean packetHandled;

        public Context(MinecraftServer server, class_3222 sender) {
            this.server = server;
            this.sender = sender;
        }

        /**
         * With a server present, the task goes to the server's execute method. With a null server,
         * it runs immediately on the calling thread, so a handler cannot rely on the server thread
         * in that case.
         */
        public void enqueueWork(Runnable runnable) {
            if (server != null) {
                server.execute(runnable);
            } else {
                runnable.run();
            }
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
