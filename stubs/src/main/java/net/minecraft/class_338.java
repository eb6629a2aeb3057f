// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** ChatHud: the received chat lines and the history of sent messages. */
public class class_338 {
    private final class_310 client;
    private final List<class_2561> messages = new ArrayList<>();
    private final class_8623<String> messageHistory = new class_8623<>(100);

    public class_338(class_310 client) {
        this.client = client;
    }

    public void method_1812(class_2561 message) {
        messages.add(message);
    }

    public List<class_2561> messages() {
        return messages;
    }

    public void method_1803(String message) {
        if (!messageHistory.isEmpty() && message.equals(messageHistory.get(messageHistory.size() - 1))) return;
        if (messageHistory.size() >= 100) messageHistory.remove(0);
        messageHistory.add(message);
    }

    public class_8623<String> method_1809() {
        return messageHistory;
    }

    /** render(context, currentTick, mouseX, mouseY, focused): the last ten lines above the hotbar. */
    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
        int count = Math.min(10, messages.size());
        int bottom = context.method_51443() - 40;
        for (int i = 0; i < count; i++) {
            class_2561 line = messages.get(messages.size() - 1 - i);
            int y = bottom - (i + 1) * 9;
            context.method_25294(0, y, 320, y + 9, 0x80000000);
            context.method_51439(client.field_1772, line, 2, y + 1, 0xFFFFFFFF, true);
        }
    }
}
