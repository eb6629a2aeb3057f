/*
 * Enforces Anti-PVP through Forge events and serves the admin editor for it, keeping all state in
 * AntiPvpData. Attack, hurt and damage events on a player each pass through isDamageProtected,
 * shouldBlockDamage and findResponsiblePlayer to reach shouldBlockAttack, and the event is
 * cancelled when that returns true. Admin actions arrive as numeric codes in handleAdminAction,
 * which edits the data, logs successful changes to AdminHistoryData and answers through
 * openEditor, which sends a fresh snapshot over PlayTimeNetwork. Logins record each player's
 * current name so the editor can also list offline players.
 */
package com.lanlevan.twooutils.antipvp;

import com.lanlevan.twooutils.admin.AdminHistoryData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1541;
import net.minecraft.class_1676;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twoutilsmod")
public final class AntiPvpManager {
    private AntiPvpManager() {
    }

    /**
     * Online players are recorded first so their names are current; then every known player is
     * listed online-first with bypass flag and group, and every group is sent with its member
     * count. Without admin access it returns silently.
     */
    public static void openEditor(class_3222 admin, String message) {
        if (!hasAdminAccess(admin)) {
            return;
        }

        MinecraftServer server = admin.method_37908().method_8503();
        AntiPvpData data = AntiPvpData.get(server);
        data.rememberOnlinePlayers(server);

        // The ids are collected once, so sortedPlayers' ordering and each entry's online flag use
        // the same set.
        Set<UUID> onlineIds = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            onlineIds.add(player.method_5667());
        }

        List<PlayTimeNetwork.AntiPvpPlayerEntry> players = new ArrayList<>();
        for (Map.Entry<UUID, String> entry : data.sortedPlayers(onlineIds)) {
            UUID playerId = entry.getKey();
            players.add(new PlayTimeNetwork.AntiPvpPlayerEntry(
                    playerId,
                    entry.getValue(),
                    onlineIds.contains(playerId),
                    data.hasBypass(playerId),
                    data.getGroup(playerId)
            ));
        }

        List<PlayTimeNetwork.AntiPvpGroupEntry> groups = data.getGroups().stream()
                .map(group -> new PlayTimeNetwork.AntiPvpGroupEntry(group, data.countMembers(group)))
                .toList();
        PlayTimeNetwork.sendAdminAntiPvp(admin, data.isEnabled(), data.isGroupMode(), players, groups, message);
    }

    /**
     * Action codes: 0 toggles global Anti-PVP, 1 toggles group mode, 2 toggles bypass for
     * targetId, 3 moves targetId to the next group, 4 creates and 5 deletes groupName, 6 only
     * refreshes. Failures, refresh and unknown codes reopen the editor with a message and return
     * early, so only successful changes reach the history log.
     */
    public static void handleAdminAction(class_3222 admin, int action, UUID targetId, String groupName) {
        if (!hasAdminAccess(admin)) {
            return;
        }

        MinecraftServer server = admin.method_37908().method_8503();
        AntiPvpData data = AntiPvpData.get(server);
        data.rememberOnlinePlayers(server);
        String message;

        switch (action) {
            case 0 -> {
                data.setEnabled(!data.isEnabled());
                message = data.isEnabled() ? "Anti-PVP activado globalmente." : "Anti-PVP desactivado.";
            }
            case 1 -> {
                data.setGroupMode(!data.isGroupMode());
                message = data.isGroupMode()
                        ? "Modo grupos activado: solo se bloquea el fuego amigo."
                        : "Modo global activado: todo el PVP queda bloqueado.";
            }
            case 2 -> {
                // targetId must be among the known players; a null or unknown id leaves the data
                // unchanged.
                String targetName = getKnownPlayerName(data, targetId);
                if (targetName == null) {
                    openEditor(admin, "Jugador no encontrado.");
                    return;
                }

                boolean bypassed = data.toggleBypass(targetId);
                message = "Bypass Anti-PVP " + (bypassed ? "activado para " : "quitado a ") + targetName + ".";
            }
            case 3 -> {
                String targetName = getKnownPlayerName(data, targetId);
                if (targetName == null) {
                    openEditor(admin, "Jugador no encontrado.");
                    return;
                }

                // nextGroup returns "" after the last group, so repeated presses step through each
                // group in order and then back to ungrouped, which group mode treats as protected.
                String nextGroup = data.nextGroup(data.getGroup(targetId));
                if (nextGroup.isBlank()) {
                    data.clearGroup(targetId);
                    message = targetName + " ahora esta sin grupo y protegido.";
                } else {
                    data.assignGroup(targetId, nextGroup);
                    message = targetName + " asignado al grupo " + nextGroup + ".";
                }
            }
            case 4 -> {
                if (!data.createGroup(groupName)) {
                    openEditor(admin, "No se pudo crear el grupo. El nombre esta vacio o ya existe.");
                    return;
                }

                // The message shows groupName trimmed and cut to 24 characters, not the form
                // createGroup stored after sanitizing.
                message = "Grupo creado: " + cleanMessageGroup(groupName) + ".";
            }
            case 5 -> {
                if (!data.deleteGroup(groupName)) {
                    openEditor(admin, "El grupo ya no existe.");
                    return;
                }

                message = "Grupo eliminado: " + cleanMessageGroup(groupName) + ". Sus jugadores quedan protegidos.";
            }
            case 6 -> {
                openEditor(admin, "Lista actualizada.");
                return;
            }
            default -> {
                openEditor(admin, "Accion Anti-PVP desconocida.");
                return;
            }
        }

        AdminHistoryData.log(server, admin.method_7334().getName() + ": " + message);
        openEditor(admin, message);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            AntiPvpData.get(player.method_37908().method_8503()).rememberPlayer(player);
        }
    }

    /**
     * LOWEST priority lets other listeners run first; the same check runs at the attack, hurt and
     * damage stages, and a true result at any of them cancels that event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingAttackForge(LivingAttackEvent event) {
        if (onLivingAttack(event)) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns the decision without cancelling anything; onLivingAttackForge does the cancelling.
     */
    public static boolean onLivingAttack(LivingAttackEvent event) {
        return isDamageProtected(event.getEntity(), event.getSource());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurtForge(LivingHurtEvent event) {
        if (onLivingHurt(event)) {
            event.setCanceled(true);
        }
    }

    public static boolean onLivingHurt(LivingHurtEvent event) {
        return isDamageProtected(event.getEntity(), event.getSource());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamageForge(LivingDamageEvent event) {
        if (onLivingDamage(event)) {
            event.setCanceled(true);
        }
    }

    public static boolean onLivingDamage(LivingDamageEvent event) {
        return isDamageProtected(event.getEntity(), event.getSource());
    }

    public static boolean shouldBlockDamage(class_3222 target, class_1282 source) {
        // Damage whose source leads to no player, such as a mob with no player owner, gets null
        // from findResponsiblePlayer and is never blocked.
        if (target == null || source == null || target.method_37908().method_8503() == null) {
            return false;
        }
        class_3222 attacker = findResponsiblePlayer(target.method_37908().method_8503(), source);
        return attacker != null && shouldBlockAttack(attacker, target);
    }

    public static boolean shouldBlockAttack(class_3222 attacker, class_3222 target) {
        // Self-damage and attacks between players on different server instances are always
        // allowed.
        if (attacker == null || target == null || attacker == target) return false;
        if (attacker.method_37908().method_8503() != target.method_37908().method_8503()) return false;

        AntiPvpData data = AntiPvpData.get(target.method_37908().method_8503());
        // Protection needs both the anti_pvp module enabled for the server and the global flag
        // switched on.
        if (!LicenseManager.isModuleEnabled(target.method_37908().method_8503(), "anti_pvp") || !data.isEnabled()) return false;
        // Recording both names on each checked hit keeps the roster current; rememberPlayer calls
        // method_80 only when a name changes.
        data.rememberPlayer(attacker);
        data.rememberPlayer(target);
        // Order matters: attacker bypass wins over target bypass, so a bypassed attacker can hit a
        // bypassed target, while anyone else hitting a bypassed target is blocked.
        if (data.hasBypass(attacker.method_5667())) {
            return false;
        }
        if (data.hasBypass(target.method_5667())) {
            return true;
        }
        // Global mode blocks every player-on-player hit that reaches this point.
        if (!data.isGroupMode()) {
            return true;
        }

        // In group mode, players without a group stay protected; grouped players only block friendly fire.
        String attackerGroup = data.getGroup(attacker.method_5667());
        String targetGroup = data.getGroup(target.method_5667());
        if (attackerGroup.isBlank() || targetGroup.isBlank()) {
            return true;
        }
        // Example: Red hitting Blue is allowed, while Red hitting red is blocked because names
        // compare ignoring case.
        return attackerGroup.equalsIgnoreCase(targetGroup);
    }

    private static boolean isDamageProtected(class_1309 target, class_1282 source) {
        return target instanceof class_3222 player && shouldBlockDamage(player, source);
    }

    /**
     * method_5529 is tried first and method_5526 only when it yields no player.
     */
    private static class_3222 findResponsiblePlayer(MinecraftServer server, class_1282 source) {
        class_3222 player = findResponsiblePlayer(server, source.method_5529());
        return player != null ? player : findResponsiblePlayer(server, source.method_5526());
    }

    /**
     * Follows ownership links recursively: the projectile, primedTnt and cloud branches recurse on
     * their linked entity, so a projectile linked to a player resolves to that player. The
     * tamableAnimal branch accepts only an owner that is itself a player, and null or any other
     * entity gives null.
     */
    private static class_3222 findResponsiblePlayer(MinecraftServer server, class_1297 entity) {
        if (entity instanceof class_3222 player) {
            return player;
        }
        if (entity instanceof class_1676 projectile) {
            return findResponsiblePlayer(server, projectile.method_24921());
        }
        if (entity instanceof class_1541 primedTnt) {
            return findResponsiblePlayer(server, primedTnt.method_6970());
        }
        if (entity instanceof class_1295 cloud) {
            return findResponsiblePlayer(server, cloud.method_5601());
        }
        if (entity instanceof class_1321 tamableAnimal && tamableAnimal.method_35057() instanceof class_3222 owner) {
            return owner;
        }
        return null;
    }

    /**
     * Returns null for an unknown id, which handleAdminAction reports as player not found.
     */
    private static String getKnownPlayerName(AntiPvpData data, UUID playerId) {
        return playerId == null ? null : data.getKnownPlayers().get(playerId);
    }

    private static String cleanMessageGroup(String groupName) {
        String safe = groupName == null ? "" : groupName.trim();
        // 24 is the same limit as MAX_GROUP_NAME in AntiPvpData.
        return safe.length() > 24 ? safe.substring(0, 24) : safe;
    }

    /**
     * The player needs method_9259(2) to pass, with a chat message on refusal, and then
     * LicenseManager.hasModuleAccess for anti_pvp; callers return silently when this is false.
     */
    private static boolean hasAdminAccess(class_3222 player) {
        if (!player.method_5671().method_9259(2)) {
            player.method_43496(class_2561.method_43470("No tienes permiso para usar el panel de TwooUtils."));
            return false;
        }
        return LicenseManager.hasModuleAccess(player, "anti_pvp");
    }

}
