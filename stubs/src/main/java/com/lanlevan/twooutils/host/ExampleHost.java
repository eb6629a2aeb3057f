// Stand-in host (not part of the mod): starts TwooUtils in the stand-in server and client and drives them from lines.
package com.lanlevan.twooutils.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1937;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.server.MinecraftServer;

/**
 * The example host. Per JVM it starts the backend stand-in, makes the client and runs the mod's entrypoints once;
 * start(world) then starts a server on that world folder, fires the lifecycle events and joins the local client
 * player Admin (op level 4). run(line) carries out one input line, tick(n) runs n game ticks (server, then client),
 * stop() stops the server (saving); a new start on the same folder is a restart. main wires standard input to it.
 */
public final class ExampleHost {
    private static BackendStandIn backend;
    private final MinecraftServer server;
    private final Set<String> tabList = new HashSet<>();
    private boolean realTime;
    private long nextTick;

    private ExampleHost(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Path world = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("twooutils-host").resolve("world");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("[host] world " + world.toAbsolutePath());
        ExampleHost host = start(world);
        host.realTime = true;
        while (host.server.method_3806() && host.client().method_22108()) {
            String line = lines.poll();
            try {
                if (line != null && !line.isBlank()) host.run(line);
                if (host.server.method_3806()) host.tick(1);
            } catch (RuntimeException | IOException exception) {
                System.out.println("[host] " + (line == null ? "tick" : line) + ": " + exception);
                exception.printStackTrace();
            }
        }
        host.stop();
        backend.close();
        System.exit(0);
    }

    /** Starts a server on the world folder (loading the mod the first time) and joins Admin to it. */
    public static synchronized ExampleHost start(Path world) throws IOException {
        Files.createDirectories(world);
        if (backend == null) loadMod(world.toAbsolutePath().normalize().getParent());
        ExampleHost host = new ExampleHost(new MinecraftServer(world));
        host.server.start();
        host.joinAdmin();
        return host;
    }

    /** As Fabric does: the client first (its initializer uses it), then every "main" and "client" entrypoint. */
    private static void loadMod(Path gameDir) throws IOException {
        backend = BackendStandIn.startAndConfigure();
        FabricLoader.getInstance().setGameDir(gameDir);
        ClientHost.onScreenOpened = screen -> System.out.println("[screen] " + (screen == null ? "closed" : screen.getClass().getName()));
        ClientHost.onAfterInit = screen -> ScreenEvents.AFTER_INIT.invoker().afterInit(class_310.method_1551(), screen, screen.field_22789, screen.field_22790);
        ClientHost.onDisconnect = handler -> ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, class_310.method_1551());
        class_3222.messageListener = ExampleHost::toClient;
        ClientHost.create(gameDir.toFile(), profile("Admin"));
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** What the local client's player receives reaches its client as the network would: events, then the chat HUD. */
    private static void toClient(class_3222 player, class_2561 message, boolean overlay, boolean chat) {
        if (player != StandInNetwork.localPlayer()) return;
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            if (chat) ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(message, null, null, null, Instant.now());
            else ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
            if (client.field_1724 != null) client.field_1724.method_7353(message, overlay);
        });
    }

    private void joinAdmin() {
        StandInNetwork.linkLocalClient(server, "Admin");
        class_3222 admin = server.addPlayer("Admin", 4);
        class_2535 connection = admin.field_13987.getConnection();
        ClientHost.join(connection, new class_642("TwooUtils stand-in", "127.0.0.1"), class_1937.field_25179, 4);
        class_634 handler = client().method_1562();
        handler.chatSender = text -> server.execute(() -> admin.field_13987.chat(text));
        handler.commandSender = command -> server.execute(() -> admin.field_13987.chat("/" + command));
        connection.addDisconnectListener(reason -> client().execute(() -> ClientHost.disconnect(reason)));
    }

    /** Carries out one input line (see the README); "quit" stops the server. */
    public void run(String line) throws IOException {
        System.out.println("> " + line);
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        if (line.startsWith("/") || words[0].equals("say")) {
            class_634 handler = client().method_1562();
            if (handler == null) System.out.println("[host] Admin is not connected");
            else if (line.startsWith("/")) handler.method_45730(line.trim().substring(1));
            else handler.method_45729(rest);
            return;
        }
        switch (words[0]) {
            case "join" -> server.addPlayer(rest.split(" ")[0], rest.endsWith(" op") ? 4 : 0);
            case "leave" -> server.removePlayer(rest);
            case "as" -> {
                String[] as = rest.split(" ", 2);
                class_3222 player = player(as[0]);
                String said = as.length > 1 ? as[1].trim() : "";
                String text = said.startsWith("say ") ? said.substring(4) : said;
                if (player == null) System.out.println("[host] " + as[0] + " is not online");
                else server.execute(() -> player.field_13987.chat(text));
            }
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "key" -> ClientHost.key(rest.toUpperCase(Locale.ROOT));
            case "click" -> {
                if (!ClientHost.click(rest)) System.out.println("[host] nothing to click: " + rest);
            }
            case "type" -> ClientHost.type(rest);
            case "scroll" -> ClientHost.scroll(Double.parseDouble(rest));
            case "screen" -> ClientHost.describeScreen().forEach(System.out::println);
            case "shot" -> {
                ClientHost.savePng(Path.of(rest), hud());
                System.out.println("[host] saved " + Path.of(rest).toAbsolutePath());
            }
            case "quit" -> stop();
            default -> System.out.println("[host] unknown line: " + line);
        }
    }

    /** Runs n game ticks: the server's tick (with END_SERVER_TICK), then the client's (with END_CLIENT_TICK). */
    public void tick(int n) {
        for (int i = 0; i < n && server.method_3806(); i++) {
            server.tick();
            class_310 client = client();
            if (client.field_1687 != null) {
                class_3218 overworld = server.method_30002();
                client.field_1687.setTime(overworld.method_8510(), overworld.method_8532());
                for (class_3222 player : server.method_3760().method_14571()) {
                    if (tabList.add(player.method_7334().getName())) client.method_1562().addPlayerListEntry(player.method_7334());
                }
                for (String name : List.copyOf(tabList)) {
                    if (player(name) == null && tabList.remove(name)) client.method_1562().removePlayerListEntry(name);
                }
            }
            ClientHost.tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            if (realTime) pace();
        }
    }

    private void pace() {
        nextTick = Math.max(nextTick + 50_000_000L, System.nanoTime());
        long wait = nextTick - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The HUD as the game draws it under a screen: Fabric's HudRenderCallback. */
    public Consumer<class_332> hud() {
        return context -> HudRenderCallback.EVENT.invoker().onHudRender(context, client().method_60646());
    }

    /**
     * A player's melee hit on another, as the game handles it: AttackEntityCallback, then (if it passes)
     * damage from the attacker through the damage path (ALLOW_DAMAGE). False when the attack was cancelled.
     */
    public boolean attack(String attacker, String target, float amount) {
        class_3222 from = player(attacker);
        class_3222 to = player(target);
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(from, from.method_37908(), class_1268.field_5808, to, null);
        if (result != class_1269.field_5811) return false;
        to.method_5643(new class_1282("player", from, from), amount);
        return true;
    }

    /** Stops the server (SERVER_STOPPING, players disconnected, data saved, SERVER_STOPPED); the client leaves. */
    public void stop() {
        server.stop();
        ClientHost.tick();
        StandInNetwork.unlinkLocalClient();
    }

    public MinecraftServer server() {
        return server;
    }

    public class_310 client() {
        return class_310.method_1551();
    }

    /** The online server player of this name, or null. */
    public class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }
}
