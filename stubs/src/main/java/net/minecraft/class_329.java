// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** InGameHud: here only the chat, drawn when the HUD is shown. */
public class class_329 {
    private final class_310 client;
    private final class_338 chatHud;
    private int ticks;

    public class_329(class_310 client) {
        this.client = client;
        this.chatHud = new class_338(client);
    }

    public class_338 method_1743() {
        return chatHud;
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842) return;
        chatHud.method_1805(context, ticks, 0, 0, client.field_1755 instanceof class_408);
    }

    public void method_1821() {
        ticks++;
    }
}
