// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** ClientPlayNetworkHandler: the client's side of the connection; chat and commands go to the host's senders. */
public class class_634 {
    private final class_310 client;
    private final class_2535 connection;
    private final Map<String, class_640> playerList = new LinkedHashMap<>();
    private final List<String> sent = new ArrayList<>();
    /** Stand-in host: where a chat message (without slash) and a command (without slash) go. */
    public Consumer<String> chatSender = message -> { };
    public Consumer<String> commandSender = command -> { };

    public class_634(class_310 client, class_2535 connection) {
        this.client = client;
        this.connection = connection;
    }

    public class_2535 method_48296() {
        return connection;
    }

    public void method_45729(String message) {
        sent.add(message);
        chatSender.accept(message);
    }

    public void method_45730(String command) {
        sent.add("/" + command);
        commandSender.accept(command);
    }

    /** Stand-in host: everything sent through method_45729 / method_45730, commands with their slash. */
    public List<String> sent() {
        return sent;
    }

    public class_640 method_2874(String profileName) {
        return playerList.get(profileName);
    }

    public Collection<class_640> method_45732() {
        return List.copyOf(playerList.values());
    }

    /** Stand-in host: the tab list follows the server's players. */
    public void addPlayerListEntry(GameProfile profile) {
        playerList.put(profile.getName(), new class_640(profile, false));
    }

    public void removePlayerListEntry(String name) {
        playerList.remove(name);
    }
}
