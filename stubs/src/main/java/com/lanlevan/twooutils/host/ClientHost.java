// Stand-in host (not part of the mod): drives the stand-in Minecraft client (screens, keys, clicks, rendering to PNG).
package com.lanlevan.twooutils.host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_1937;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_634;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * The host's handle on the stand-in client. The host sets the hooks (to fire Fabric's events and print lines),
 * creates the client, joins it to its server, runs tick() once per client tick (then fires END_CLIENT_TICK), and
 * sends input: GLFW keys, typed text, clicks and scrolls go to the open screen as the game routes them.
 */
public final class ClientHost {
    /** Each screen that opens (null when closed to the game); e.g. print it. */
    public static Consumer<class_437> onScreenOpened = screen -> { };
    /** After every screen init at a size: fire ScreenEvents.AFTER_INIT(client, screen, width, height) here. */
    public static Consumer<class_437> onAfterInit = screen -> { };
    /** The client left its server (disconnect): fire ClientPlayConnectionEvents.DISCONNECT(handler, client) here. */
    public static Consumer<class_634> onDisconnect = handler -> { };
    /** ConnectScreen asked to connect to this address / server entry. */
    public static BiConsumer<class_639, class_642> onConnect = (address, info) -> { };

    private static double mouseX = -1;
    private static double mouseY = -1;

    private ClientHost() {
    }

    /**
     * Makes the client (the one class_310.method_1551() returns): its game folder, the signed-in account and the
     * window size in pixels. Until joined it shows no screen and has no world, player or connection.
     */
    public static class_310 create(File gameFolder, GameProfile account, int windowWidth, int windowHeight) {
        gameFolder.mkdirs();
        System.setProperty("java.awt.headless", "true");
        return new class_310(gameFolder, account, windowWidth, windowHeight);
    }

    /** A 1920x1080 window (GUI scale auto gives 4, so 480x270 GUI units; 960x540 at scale 2). */
    public static class_310 create(File gameFolder, GameProfile account) {
        return create(gameFolder, account, 1920, 1080);
    }

    /**
     * Joins the client to a server: its connection handler (chat and command senders to set), the local player
     * (with the account's profile and the given op level) in a client world of the given dimension.
     * connection is the client side of the host's in-process connection (S1's class_2535).
     */
    public static class_746 join(class_2535 connection, class_642 server, class_5321<class_1937> dimension, int permissionLevel) {
        class_310 client = client();
        class_634 handler = new class_634(client, connection);
        class_638 world = new class_638(dimension);
        class_746 player = new class_746(client, world, handler, client.method_53462());
        player.setPermissionLevel(permissionLevel);
        client.joined(handler, server, player, world);
        client.method_1507(null);
        return player;
    }

    /** The server dropped the client: leave the world and show the disconnected screen with the reason. */
    public static void disconnect(class_2561 reason) {
        client().method_56134(new class_419(new class_500(new class_442()), class_2561.method_43471("disconnect.lost"), reason));
    }

    public static void screenOpened(class_437 screen) {
        onScreenOpened.accept(screen);
    }

    public static void afterInit(class_437 screen) {
        onAfterInit.accept(screen);
    }

    public static void disconnected(class_634 handler) {
        onDisconnect.accept(handler);
    }

    public static void connectRequested(class_639 address, class_642 info) {
        onConnect.accept(address, info);
    }

    private static class_310 client() {
        return class_310.method_1551();
    }

    /** One client tick: queued tasks, then the screen's tick. Fire END_CLIENT_TICK after it. */
    public static void tick() {
        client().tick();
    }

    /** Presses and releases a GLFW key given by name (X, V, ESCAPE, ENTER, F1, ...). */
    public static void key(String name) {
        int code = class_304.keyCode(name);
        if (code < 0) throw new IllegalArgumentException("Unknown key " + name);
        key(code, 0);
    }

    public static void key(int keyCode, int modifiers) {
        keyDown(keyCode, modifiers);
        keyUp(keyCode, modifiers);
    }

    public static void keyDown(int keyCode, int modifiers) {
        client().field_1774.method_1466(client().method_22683().method_4490(), keyCode, 0, 1, modifiers);
    }

    public static void keyUp(int keyCode, int modifiers) {
        client().field_1774.method_1466(client().method_22683().method_4490(), keyCode, 0, 0, modifiers);
    }

    /** Types text into the open screen (its focused element gets each char). */
    public static void type(String text) {
        text.codePoints().forEach(cp -> client().field_1774.method_1457(client().method_22683().method_4490(), cp, 0));
    }

    /** Moves the mouse (GUI units); rendering uses it for hovering. */
    public static void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** A left click (press and release) at a point in GUI units of the open screen. */
    public static boolean click(double x, double y) {
        class_437 screen = client().field_1755;
        if (screen == null) return false;
        moveMouse(x, y);
        boolean handled = screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
        return handled;
    }

    /**
     * Clicks the middle of the widget on the open screen whose label contains text (case ignored); failing that,
     * the widget (or else the point) where a drawn text containing it starts. False when nothing matches.
     */
    public static boolean click(String text) {
        class_437 screen = client().field_1755;
        if (screen == null) return false;
        String wanted = text.toLowerCase(Locale.ROOT);
        for (class_339 widget : widgets()) {
            class_2561 message = widget.method_25369();
            if (widget.field_22764 && message != null && message.getString().toLowerCase(Locale.ROOT).contains(wanted)) {
                click(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0);
                return true;
            }
        }
        RenderResult frame = render(null);
        for (class_332.DrawnText drawn : frame.texts()) {
            if (!drawn.text().toLowerCase(Locale.ROOT).contains(wanted)) continue;
            double x = drawn.x() + Math.max(1, drawn.width()) / 2.0;
            double y = drawn.y() + 4;
            for (class_339 widget : widgets()) {
                if (widget.field_22764 && x >= widget.method_46426() && y >= widget.method_46427()
                        && x < widget.method_46426() + widget.method_25368() && y < widget.method_46427() + widget.method_25364()) {
                    click(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0);
                    return true;
                }
            }
            click(x, y);
            return true;
        }
        return false;
    }

    /** Scrolls the open screen at the mouse (the middle of the screen if the mouse never moved). */
    public static boolean scroll(double amount) {
        class_437 screen = client().field_1755;
        if (screen == null) return false;
        double x = mouseX < 0 ? screen.field_22789 / 2.0 : mouseX;
        double y = mouseY < 0 ? screen.field_22790 / 2.0 : mouseY;
        return screen.method_25401(x, y, 0.0, amount);
    }

    /** The open screen's widgets (class_339 children), in order. */
    public static List<class_339> widgets() {
        List<class_339> widgets = new ArrayList<>();
        class_437 screen = client().field_1755;
        if (screen == null) return widgets;
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 widget) widgets.add(widget);
        }
        return widgets;
    }

    /** The open screen's class, its widgets (label, box, state; a text field's text) and the texts it draws. */
    public static List<String> describeScreen() {
        List<String> lines = new ArrayList<>();
        class_437 screen = client().field_1755;
        if (screen == null) {
            lines.add("screen: none");
            return lines;
        }
        lines.add("screen: " + screen.getClass().getName() + " (" + screen.field_22789 + "x" + screen.field_22790 + ")");
        for (class_339 widget : widgets()) {
            String type = widget.getClass().getSimpleName().isEmpty() ? widget.getClass().getName() : widget.getClass().getSimpleName();
            StringBuilder line = new StringBuilder("  widget ").append(type)
                    .append(" \"").append(widget.method_25369() == null ? "" : widget.method_25369().getString()).append('"')
                    .append(" at ").append(widget.method_46426()).append(',').append(widget.method_46427())
                    .append(' ').append(widget.method_25368()).append('x').append(widget.method_25364());
            if (!widget.field_22763) line.append(" inactive");
            if (!widget.field_22764) line.append(" hidden");
            if (widget.method_25370()) line.append(" focused");
            if (widget instanceof class_342 field) line.append(" text=\"").append(field.method_1882()).append('"');
            lines.add(line.toString());
        }
        for (class_332.DrawnText drawn : render(null).texts()) {
            if (!drawn.text().isBlank()) lines.add("  text \"" + drawn.text() + "\" at " + drawn.x() + "," + drawn.y());
        }
        return lines;
    }

    /** What one frame drew: the image (window pixels) and the texts. */
    public record RenderResult(BufferedImage image, List<class_332.DrawnText> texts) {
    }

    /**
     * Draws one frame: when in a world, the chat (while the HUD is shown) and then hud (fire HudRenderCallback there,
     * hidden HUD or not, as Fabric does; null for none), then the open screen and its tooltip.
     */
    public static RenderResult render(Consumer<class_332> hud) {
        class_310 client = client();
        int width = client.method_22683().method_4489();
        int height = client.method_22683().method_4506();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(client, image, client.method_22683().method_4495());
        context.method_25294(0, 0, context.method_51421(), context.method_51443(), 0xFF000000);
        int mx = (int) mouseX;
        int my = (int) mouseY;
        if (client.field_1687 != null) {
            client.field_1705.method_1753(context, client.method_60646());
            if (hud != null) hud.accept(context);
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, mx, my, client.method_60646().method_60637(false));
            context.drawDeferredTooltip();
        }
        context.dispose();
        return new RenderResult(image, List.copyOf(context.drawnTexts()));
    }

    /** Saves render(hud) as a PNG. */
    public static void savePng(Path file, Consumer<class_332> hud) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        ImageIO.write(render(hud).image(), "png", file.toFile());
    }

    /** Sets the GUI scale option (0 = auto) and lays the open screen out again, as the options screen does. */
    public static void setGuiScale(int scale) {
        client().field_1690.method_42474().method_41748(scale);
        client().method_15993();
    }
}
