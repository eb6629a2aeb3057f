// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.lanlevan.twooutils.host.ClientHost;

/** ConnectScreen: shown while connecting; the host is told where to connect. */
public class class_412 extends class_437 {
    private final class_437 parent;

    private class_412(class_437 parent, class_2561 title) {
        super(title);
        this.parent = parent;
    }

    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
                                    boolean quickPlay, class_9112 cookieStorage) {
        client.method_1507(new class_412(parent, class_2561.method_43471("connect.connecting")));
        ClientHost.connectRequested(address, info);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 30, 0xAAAAAA);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
}
