/*
 * Declares one Forge SimpleChannel for the mod, registers 88 message types on it, and offers
 * static helpers that each build one message and send it. register() has to run before any
 * traffic. It gives every type a sequential id in call order, binds it to a single direction and
 * then builds the channel; the registered flag turns later calls into no-ops. Helpers that take a
 * player send a client-bound message to that player's connection, and helpers without one send a
 * server-bound message to the server. Large payloads are sent as several messages, split either by
 * a packet's own fragment method or by FragmentedPayloadTransport.split. The nested records are
 * row types that callers pass in as lists.
 */
package com.lanlevan.twooutils.network;

import com.lanlevan.twooutils.aurora.AuroraSettings;
import com.lanlevan.twooutils.chat.ChatUtilsData;
import com.lanlevan.twooutils.eventaudio.AudioStudioProject;
import com.lanlevan.twooutils.skybox.Skybox3DSettings;

import java.util.List;

/**
 * Holds only static members, and the channel and both counters are shared by every caller in the
 * process.
 */
public class PlayTimeNetwork {
  /**
   * Built during class initialization, so the protocol number is computed once, from the mod
   * version plus the fixed suffix. String.hashCode can be negative, and & 0x7fffffff clears the
   * sign bit: a hash of -5 (0xFFFFFFFB) becomes 0x7FFFFFFB, which is 2147483643. Changing the
   * suffix or the mod version changes this number, and two builds match only when both agree,
   * barring a hash collision.
   */
  private static final net.minecraftforge.network.SimpleChannel CHANNEL = net.minecraftforge.network.ChannelBuilder
      .named(net.minecraft.class_2960.method_60655("twoutilsmod", "main"))
      .networkProtocolVersion((getRequiredNetworkVersion() + "-director-sync-5-placement-3").hashCode() & 0x7fffffff)
      .simpleChannel();
  /**
   * Next id to hand out. Each registerMessage call in register() takes one with packetId++, so the
   * ids run from 0 to 87 in call order. Inserting a message anywhere but the end shifts the id of
   * every message after it.
   */
  private static int packetId = 0;
  /**
   * Set only after CHANNEL.build() returns. If a registration throws partway through, the flag
   * stays false.
   */
  private static boolean registered = false;

  /**
   * Private, so the class cannot be instantiated.
   */
  private PlayTimeNetwork() {
  }

  /**
   * Reads the version of the mod container registered under the same id used in the channel name.
   * It returns "missing" when no container is found and "dev" when the lookup throws any
   * exception, so this step cannot make the channel's static initializer fail.
   */
  private static String getRequiredNetworkVersion() {
    try {
      return net.minecraftforge.fml.ModList.get().getModContainerById("twoutilsmod")
          .map(container -> container.getModInfo().getVersion().toString()).orElse("missing");
    } catch (Exception ignored) {
      return "dev";
    }
  }

  private static boolean acceptsRemoteVersion(String remoteVersion) {
    return getRequiredNetworkVersion().equals(remoteVersion);
  }

  /**
   * Chains the encoder, decoder and consumer onto a builder for this type and id, and add()
   * attaches the finished message to CHANNEL. If direction is empty, no direction is set. Every
   * call in register() passes Optional.of, so each message here is bound to one flow.
   */
  private static <T> void registerMessage(int id, Class<T> type, java.util.function.BiConsumer<T, net.minecraft.class_2540> encoder,
      java.util.function.Function<net.minecraft.class_2540, T> decoder,
      java.util.function.BiConsumer<T, net.minecraftforge.event.network.CustomPayloadEvent.Context> consumer,
      java.util.Optional<net.minecraftforge.network.NetworkDirection<?>> direction) {
    var builder = CHANNEL.messageBuilder(type, id)
        .encoder(encoder)
        .decoder(decoder)
        .consumer(consumer);
    // Applied before add(), because add() is the step that finishes this builder.
    direction.ifPresent(value -> builder.direction(value.direction()));
    builder.add();
  }

  /**
   * Client-bound path. PacketDistributor.PLAYER targets only the given player's connection, so
   * each client-bound helper below reaches exactly one player per call.
   */
  private static <T> void send(net.minecraft.class_3222 player, T packet) {
    CHANNEL.send(packet, net.minecraftforge.network.PacketDistributor.PLAYER.with(player));
  }

  /**
   * Server-bound path. SERVER.noArg() takes no target because the server is the only peer in this
   * direction.
   */
  private static <T> void sendToServer(T packet) {
    CHANNEL.send(packet, net.minecraftforge.network.PacketDistributor.SERVER.noArg());
  }

  /**
   * The order of the calls below is part of the wire format, because each message's id is its
   * position. Two sides that register the same types in a different order would give them
   * different numbers. A second call returns at once, so packetId is never advanced past 88 by a
   * repeat.
   */
  public static void register() {
    if (registered) {
      return;
    }

    // Id 0. The id comes from this line's position through packetId++, not from the packet class.
    registerMessage(packetId++, PlayTimeSyncPacket.class, PlayTimeSyncPacket::encode, PlayTimeSyncPacket::decode,
        PlayTimeSyncPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    // Ids 1 to 3 form the welcome exchange: one client-bound open, then two server-bound replies.
    registerMessage(packetId++, WelcomeOpenPacket.class, WelcomeOpenPacket::encode, WelcomeOpenPacket::decode,
        WelcomeOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, WelcomeAcceptedPacket.class, WelcomeAcceptedPacket::encode, WelcomeAcceptedPacket::decode,
        WelcomeAcceptedPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, WelcomeLeavePacket.class, WelcomeLeavePacket::encode, WelcomeLeavePacket::decode,
        WelcomeLeavePacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    // Ids 4 and 5: the license string goes to the server, and LicenseResultPacket is the matching
    // client-bound type.
    registerMessage(packetId++, LicenseSubmitPacket.class, LicenseSubmitPacket::encode, LicenseSubmitPacket::decode,
        LicenseSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, LicenseResultPacket.class, LicenseResultPacket::encode, LicenseResultPacket::decode,
        LicenseResultPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    // Ids 6 to 17 are admin screens. Each open type is client-bound, and its action or submit type
    // next to it is server-bound.
    registerMessage(packetId++, AdminPanelOpenPacket.class, AdminPanelOpenPacket::encode, AdminPanelOpenPacket::decode,
        AdminPanelOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminPanelActionPacket.class, AdminPanelActionPacket::encode, AdminPanelActionPacket::decode,
        AdminPanelActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminCounterOpenPacket.class, AdminCounterOpenPacket::encode, AdminCounterOpenPacket::decode,
        AdminCounterOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminCounterActionPacket.class, AdminCounterActionPacket::encode, AdminCounterActionPacket::decode,
        AdminCounterActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminPlayersOpenPacket.class, AdminPlayersOpenPacket::encode, AdminPlayersOpenPacket::decode,
        AdminPlayersOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminPlayerActionPacket.class, AdminPlayerActionPacket::encode, AdminPlayerActionPacket::decode,
        AdminPlayerActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminWelcomeOpenPacket.class, AdminWelcomeOpenPacket::encode, AdminWelcomeOpenPacket::decode,
        AdminWelcomeOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminWelcomeSubmitPacket.class, AdminWelcomeSubmitPacket::encode, AdminWelcomeSubmitPacket::decode,
        AdminWelcomeSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminHistoryOpenPacket.class, AdminHistoryOpenPacket::encode, AdminHistoryOpenPacket::decode,
        AdminHistoryOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminBroadcastSubmitPacket.class, AdminBroadcastSubmitPacket::encode, AdminBroadcastSubmitPacket::decode,
        AdminBroadcastSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminBroadcastHistoryOpenPacket.class, AdminBroadcastHistoryOpenPacket::encode, AdminBroadcastHistoryOpenPacket::decode,
        AdminBroadcastHistoryOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, BroadcastOpenPacket.class, BroadcastOpenPacket::encode, BroadcastOpenPacket::decode,
        BroadcastOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    // Ids 18 to 22 carry chat state: two client-bound types (sync and open), two server-bound
    // admin types, and the client-bound clear.
    registerMessage(packetId++, ChatUtilsSyncPacket.class, ChatUtilsSyncPacket::encode, ChatUtilsSyncPacket::decode,
        ChatUtilsSyncPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminChatUtilsOpenPacket.class, AdminChatUtilsOpenPacket::encode, AdminChatUtilsOpenPacket::decode,
        AdminChatUtilsOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminChatUtilsActionPacket.class, AdminChatUtilsActionPacket::encode, AdminChatUtilsActionPacket::decode,
        AdminChatUtilsActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminChatUtilsSubmitPacket.class, AdminChatUtilsSubmitPacket::encode, AdminChatUtilsSubmitPacket::decode,
        AdminChatUtilsSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, ChatClearPacket.class, ChatClearPacket::encode, ChatClearPacket::decode,
        ChatClearPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    // Ids 23 to 26 are the event screen; its player control (id 25) and its submit (id 24) are
    // both server-bound.
    registerMessage(packetId++, AdminEventScreenOpenPacket.class, AdminEventScreenOpenPacket::encode, AdminEventScreenOpenPacket::decode,
        AdminEventScreenOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminEventScreenSubmitPacket.class, AdminEventScreenSubmitPacket::encode, AdminEventScreenSubmitPacket::decode,
        AdminEventScreenSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminEventScreenControlPacket.class, AdminEventScreenControlPacket::encode, AdminEventScreenControlPacket::decode,
        AdminEventScreenControlPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, EventScreenSyncPacket.class, EventScreenSyncPacket::encode, EventScreenSyncPacket::decode,
        EventScreenSyncPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    // Ids 27 to 34 are event audio and video. The open and client types go out, and the action and
    // progress types come back in.
    registerMessage(packetId++, AdminEventAudioOpenPacket.class, AdminEventAudioOpenPacket::encode, AdminEventAudioOpenPacket::decode,
        AdminEventAudioOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminEventAudioActionPacket.class, AdminEventAudioActionPacket::encode, AdminEventAudioActionPacket::decode,
        AdminEventAudioActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, EventAudioClientPacket.class, EventAudioClientPacket::encode, EventAudioClientPacket::decode,
        EventAudioClientPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, EventAudioProgressPacket.class, EventAudioProgressPacket::encode, EventAudioProgressPacket::decode,
        EventAudioProgressPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminEventVideoOpenPacket.class, AdminEventVideoOpenPacket::encode, AdminEventVideoOpenPacket::decode,
        AdminEventVideoOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminEventVideoActionPacket.class, AdminEventVideoActionPacket::encode, AdminEventVideoActionPacket::decode,
        AdminEventVideoActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, EventVideoClientPacket.class, EventVideoClientPacket::encode, EventVideoClientPacket::decode,
        EventVideoClientPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, EventVideoProgressPacket.class, EventVideoProgressPacket::encode, EventVideoProgressPacket::decode,
        EventVideoProgressPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    // Ids 35 to 39 cover voting. VoteCastPacket (id 39) is the only server-bound vote type that is
    // not an admin one.
    registerMessage(packetId++, AdminVoteOpenPacket.class, AdminVoteOpenPacket::encode, AdminVoteOpenPacket::decode,
        AdminVoteOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminVoteSubmitPacket.class, AdminVoteSubmitPacket::encode, AdminVoteSubmitPacket::decode,
        AdminVoteSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminVoteControlPacket.class, AdminVoteControlPacket::encode, AdminVoteControlPacket::decode,
        AdminVoteControlPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, VoteSyncPacket.class, VoteSyncPacket::encode, VoteSyncPacket::decode,
        VoteSyncPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, VoteCastPacket.class, VoteCastPacket::encode, VoteCastPacket::decode,
        VoteCastPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    // Ids 40 to 45 are profiles and texture packs; the texture pack control and toast messages are
    // both client-bound.
    registerMessage(packetId++, AdminProfilesOpenPacket.class, AdminProfilesOpenPacket::encode, AdminProfilesOpenPacket::decode,
        AdminProfilesOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminProfileActionPacket.class, AdminProfileActionPacket::encode, AdminProfileActionPacket::decode,
        AdminProfileActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminTexturePackOpenPacket.class, AdminTexturePackOpenPacket::encode, AdminTexturePackOpenPacket::decode,
        AdminTexturePackOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminTexturePackSubmitPacket.class, AdminTexturePackSubmitPacket::encode, AdminTexturePackSubmitPacket::decode,
        AdminTexturePackSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, TexturePackControlPacket.class, TexturePackControlPacket::encode, TexturePackControlPacket::decode,
        TexturePackControlPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, TexturePackToastPacket.class, TexturePackToastPacket::encode, TexturePackToastPacket::decode,
        TexturePackToastPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    // Ids 46 to 62 are cinematic and theme messages. Several of them, such as ids 54, 57, 59 and
    // 60, are server-bound replies from clients.
    registerMessage(packetId++, AdminCinematicOpenPacket.class, AdminCinematicOpenPacket::encode, AdminCinematicOpenPacket::decode,
        AdminCinematicOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminCinematicBypassOpenPacket.class, AdminCinematicBypassOpenPacket::encode, AdminCinematicBypassOpenPacket::decode,
        AdminCinematicBypassOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminCinematicActionPacket.class, AdminCinematicActionPacket::encode, AdminCinematicActionPacket::decode,
        AdminCinematicActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminSeriesModeOpenPacket.class, AdminSeriesModeOpenPacket::encode, AdminSeriesModeOpenPacket::decode,
        AdminSeriesModeOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminSeriesModeSubmitPacket.class, AdminSeriesModeSubmitPacket::encode, AdminSeriesModeSubmitPacket::decode,
        AdminSeriesModeSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AdminThemeOpenPacket.class, AdminThemeOpenPacket::encode, AdminThemeOpenPacket::decode,
        AdminThemeOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminThemeSubmitPacket.class, AdminThemeSubmitPacket::encode, AdminThemeSubmitPacket::decode,
        AdminThemeSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, ThemeSyncPacket.class, ThemeSyncPacket::encode, ThemeSyncPacket::decode,
        ThemeSyncPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, ThemeAssetsReadyPacket.class, ThemeAssetsReadyPacket::encode, ThemeAssetsReadyPacket::decode,
        ThemeAssetsReadyPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, CinemaDirectorControlPacket.class, CinemaDirectorControlPacket::encode, CinemaDirectorControlPacket::decode,
        CinemaDirectorControlPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    // Id 56. Every helper in this file that sends CinemaDirectorSyncPacket passes it through its
    // fragment method first.
    registerMessage(packetId++, CinemaDirectorSyncPacket.class, CinemaDirectorSyncPacket::encode, CinemaDirectorSyncPacket::decode,
        CinemaDirectorSyncPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, CinematicChunkCenterPacket.class, CinematicChunkCenterPacket::encode, CinematicChunkCenterPacket::decode,
        CinematicChunkCenterPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, CinematicPreloadPacket.class, CinematicPreloadPacket::encode, CinematicPreloadPacket::decode,
        CinematicPreloadPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, CinematicRenderReadyPacket.class, CinematicRenderReadyPacket::encode, CinematicRenderReadyPacket::decode,
        CinematicRenderReadyPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    // Ids 60 and 61 carry preview frames in chunks produced by FragmentedPayloadTransport.split;
    // ids 74 and 75 do the same for live camera frames.
    registerMessage(packetId++, CinematicPreviewUploadPacket.class, CinematicPreviewUploadPacket::encode, CinematicPreviewUploadPacket::decode,
        CinematicPreviewUploadPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, CinematicPreviewPacket.class, CinematicPreviewPacket::encode, CinematicPreviewPacket::decode,
        CinematicPreviewPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, CinematicAdvancedActionPacket.class, CinematicAdvancedActionPacket::encode, CinematicAdvancedActionPacket::decode,
        CinematicAdvancedActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    // Ids 63 to 68 come in sets of three per feature: an admin open, an admin submit and a
    // client-bound sync, each built from a whole settings object.
    registerMessage(packetId++, AdminSkybox3DOpenPacket.class, AdminSkybox3DOpenPacket::encode, AdminSkybox3DOpenPacket::decode,
        AdminSkybox3DOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminSkybox3DSubmitPacket.class, AdminSkybox3DSubmitPacket::encode, AdminSkybox3DSubmitPacket::decode,
        AdminSkybox3DSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, Skybox3DSyncPacket.class, Skybox3DSyncPacket::encode, Skybox3DSyncPacket::decode,
        Skybox3DSyncPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminAuroraOpenPacket.class, AdminAuroraOpenPacket::encode, AdminAuroraOpenPacket::decode,
        AdminAuroraOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminAuroraSubmitPacket.class, AdminAuroraSubmitPacket::encode, AdminAuroraSubmitPacket::decode,
        AdminAuroraSubmitPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AuroraSyncPacket.class, AuroraSyncPacket::encode, AuroraSyncPacket::decode,
        AuroraSyncPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    // Ids 69 to 75 cover the live camera. The pose update (id 72) goes to the server, and the pose
    // (id 73) goes back to players.
    registerMessage(packetId++, AdminLiveCameraOpenPacket.class, AdminLiveCameraOpenPacket::encode, AdminLiveCameraOpenPacket::decode,
        AdminLiveCameraOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminLiveCameraActionPacket.class, AdminLiveCameraActionPacket::encode, AdminLiveCameraActionPacket::decode,
        AdminLiveCameraActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, LiveCameraStatePacket.class, LiveCameraStatePacket::encode, LiveCameraStatePacket::decode,
        LiveCameraStatePacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, LiveCameraPoseUpdatePacket.class, LiveCameraPoseUpdatePacket::encode, LiveCameraPoseUpdatePacket::decode,
        LiveCameraPoseUpdatePacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, LiveCameraPosePacket.class, LiveCameraPosePacket::encode, LiveCameraPosePacket::decode,
        LiveCameraPosePacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, LiveCameraPreviewUploadPacket.class, LiveCameraPreviewUploadPacket::encode, LiveCameraPreviewUploadPacket::decode,
        LiveCameraPreviewUploadPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, LiveCameraPreviewPacket.class, LiveCameraPreviewPacket::encode, LiveCameraPreviewPacket::decode,
        LiveCameraPreviewPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminAntiPvpOpenPacket.class, AdminAntiPvpOpenPacket::encode, AdminAntiPvpOpenPacket::decode,
        AdminAntiPvpOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminAntiPvpActionPacket.class, AdminAntiPvpActionPacket::encode, AdminAntiPvpActionPacket::decode,
        AdminAntiPvpActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    // Id 78. WelcomeClosePacket is registered here rather than beside the other welcome messages
    // at ids 1 to 3, and moving it there would renumber ids 4 through 77.
    registerMessage(packetId++, WelcomeClosePacket.class, WelcomeClosePacket::encode, WelcomeClosePacket::decode,
        WelcomeClosePacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    // Ids 79 to 81 are the audio studio types. Every helper that sends one of them splits the
    // packet with that class's fragment method first.
    registerMessage(packetId++, AdminAudioStudioSyncPacket.class, AdminAudioStudioSyncPacket::encode, AdminAudioStudioSyncPacket::decode,
        AdminAudioStudioSyncPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, AdminAudioStudioActionPacket.class, AdminAudioStudioActionPacket::encode, AdminAudioStudioActionPacket::decode,
        AdminAudioStudioActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, AudioStudioPlaybackPacket.class, AudioStudioPlaybackPacket::encode, AudioStudioPlaybackPacket::decode,
        AudioStudioPlaybackPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    // Ids 82 and 83 form a session pair: a client-bound session message and its server-bound
    // reply.
    registerMessage(packetId++, CinematicSessionPacket.class, CinematicSessionPacket::encode, CinematicSessionPacket::decode,
        CinematicSessionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, CinematicSessionReplyPacket.class, CinematicSessionReplyPacket::encode, CinematicSessionReplyPacket::decode,
        CinematicSessionReplyPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    // Ids 84 to 87 are the last registered. Appending a new type after id 87 leaves every existing
    // id unchanged.
    registerMessage(packetId++, DirectorPlacementOpenPacket.class, DirectorPlacementOpenPacket::encode, DirectorPlacementOpenPacket::decode,
        DirectorPlacementOpenPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, DirectorPlacementActionPacket.class, DirectorPlacementActionPacket::encode, DirectorPlacementActionPacket::decode,
        DirectorPlacementActionPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_SERVER));
    registerMessage(packetId++, DirectorPlacementLockPacket.class, DirectorPlacementLockPacket::encode, DirectorPlacementLockPacket::decode,
        DirectorPlacementLockPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));
    registerMessage(packetId++, DirectorMarkerOverlayPacket.class, DirectorMarkerOverlayPacket::encode, DirectorMarkerOverlayPacket::decode,
        DirectorMarkerOverlayPacket::handle, java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

    // Runs after all 88 messages have been added. The flag is set afterwards, so an early return
    // can never skip the build.
    CHANNEL.build();
    registered = true;
  }

  /**
   * Forwards the five HUD values to one player as id 0. hudPosition and hudTheme are raw ints, and
   * their meaning belongs to PlayTimeSyncPacket.
   */
  public static void sendPlayTime(net.minecraft.class_3222 player, boolean visible, boolean paused, long remainingTicks,
      int hudPosition, int hudTheme) {
    send(player, new PlayTimeSyncPacket(visible, paused, remainingTicks, hudPosition, hudTheme));
  }

  /**
   * Welcome texts and catEnabled go to one player as id 1. The strings are passed through
   * unchanged, so any length or null handling is left to the packet's encoder.
   */
  public static void sendWelcome(net.minecraft.class_3222 player, String title, String intro, String note,
      String subtitle, boolean catEnabled) {
    send(player, new WelcomeOpenPacket(title, intro, note, subtitle, catEnabled));
  }

  /**
   * Carries no fields, so which player accepted can only be taken from the connection the message
   * arrives on.
   */
  public static void sendWelcomeAccepted() {
    sendToServer(new WelcomeAcceptedPacket());
  }

  /**
   * Empty like the accept message. The two are told apart only by their ids, 2 and 3.
   */
  public static void sendWelcomeLeave() {
    sendToServer(new WelcomeLeavePacket());
  }

  /**
   * Client-bound close, id 78, sent to one player at a time like sendWelcome.
   */
  public static void sendWelcomeClose(net.minecraft.class_3222 player) {
    send(player, new WelcomeClosePacket());
  }

  /**
   * Sends the license string to the server as id 4. The type registered right after it, id 5, is
   * the client-bound LicenseResultPacket built by sendLicenseResult.
   */
  public static void sendLicenseSubmit(String license) {
    sendToServer(new LicenseSubmitPacket(license));
  }

  /**
   * valid, code and message go into LicenseResultPacket exactly as given.
   */
  public static void sendLicenseResult(net.minecraft.class_3222 player, boolean valid, String code, String message) {
    send(player, new LicenseResultPacket(valid, code, message));
  }

  /**
   * Forwards fifteen values in order to AdminPanelOpenPacket. The constructor call is positional,
   * so swapping two arguments of the same type, such as the three Strings or the adjacent boolean
   * flags, would still compile and send the wrong values.
   */
  public static void sendAdminPanel(net.minecraft.class_3222 player, boolean timerSystemEnabled, boolean timerEnabled,
      boolean hudHidden, boolean forcedVisible, long remainingTicks, long timeLimitTicks, int onlinePlayers,
      int hudPosition, int hudTheme, String licenseLabel, boolean licenseActive, boolean modulePolicyAvailable,
      boolean passiveRefresh, String modulePolicy, String message) {
    send(player, new AdminPanelOpenPacket(timerSystemEnabled, timerEnabled, hudHidden, forcedVisible, remainingTicks,
        timeLimitTicks, onlinePlayers, hudPosition, hudTheme, licenseLabel, licenseActive,
        modulePolicyAvailable, passiveRefresh, modulePolicy, message));
  }

  /**
   * The action is a bare int code, and its meaning is defined by the handler of
   * AdminPanelActionPacket (id 7).
   */
  public static void sendAdminPanelAction(int action) {
    sendToServer(new AdminPanelActionPacket(action));
  }

  /**
   * Sends the same timer values as sendAdminPanel, without the license, module-policy and
   * passiveRefresh ones, as id 8.
   */
  public static void sendAdminCounter(net.minecraft.class_3222 player, boolean systemEnabled, boolean timerEnabled,
      boolean hudHidden, boolean forcedVisible, long remainingTicks, long timeLimitTicks, int onlinePlayers, int hudPosition, int hudTheme,
      String message) {
    send(player, new AdminCounterOpenPacket(systemEnabled, timerEnabled, hudHidden, forcedVisible,
        remainingTicks, timeLimitTicks, onlinePlayers, hudPosition, hudTheme, message));
  }

  /**
   * Int-coded counter action, id 9, which the server pairs with the counter screen at id 8.
   */
  public static void sendAdminCounterAction(int action) {
    sendToServer(new AdminCounterActionPacket(action));
  }

  /**
   * The whole list of AdminPlayerEntry rows goes in one AdminPlayersOpenPacket. This helper does
   * not fragment it, however many rows there are.
   */
  public static void sendAdminPlayers(net.minecraft.class_3222 player, List<AdminPlayerEntry> entries, String message) {
    send(player, new AdminPlayersOpenPacket(entries, message));
  }

  /**
   * Target UUID, int action and free-text reason, sent as id 11. The reason is not trimmed or
   * limited here.
   */
  public static void sendAdminPlayerAction(java.util.UUID playerId, int action, String reason) {
    sendToServer(new AdminPlayerActionPacket(playerId, action, reason));
  }

  /**
   * Current welcome settings plus a status message for the admin editor, sent as id 12.
   */
  public static void sendAdminWelcome(net.minecraft.class_3222 player, boolean enabled, String title, String intro,
      String note, String subtitle, boolean catEnabled, String message) {
    send(player, new AdminWelcomeOpenPacket(enabled, title, intro, note, subtitle, catEnabled, message));
  }

  /**
   * Editor submission, id 13. resetAccepted is a flag that sendAdminWelcome never sends, so the
   * client supplies it fresh on each submit.
   */
  public static void sendAdminWelcomeSubmit(boolean enabled, String title, String intro, String note,
      String subtitle, boolean catEnabled, boolean resetAccepted) {
    sendToServer(new AdminWelcomeSubmitPacket(enabled, title, intro, note, subtitle, catEnabled, resetAccepted));
  }

  /**
   * Each String in the list is forwarded as it is in AdminHistoryOpenPacket (id 14).
   */
  public static void sendAdminHistory(net.minecraft.class_3222 player, List<String> entries) {
    send(player, new AdminHistoryOpenPacket(entries));
  }

  /**
   * BroadcastHistoryEntry already holds timestamp as a String, so any date formatting is done
   * before this call.
   */
  public static void sendAdminBroadcastHistory(net.minecraft.class_3222 player, List<BroadcastHistoryEntry> entries) {
    send(player, new AdminBroadcastHistoryOpenPacket(entries));
  }

  /**
   * Same four fields as sendBroadcast but in the other direction: this one goes to the server as
   * id 15, and sendBroadcast goes to a player as id 17.
   */
  public static void sendBroadcastSubmit(String title, String message, String iconUrl, int durationSeconds) {
    sendToServer(new AdminBroadcastSubmitPacket(title, message, iconUrl, durationSeconds));
  }

  /**
   * Reaches one player per call, so showing a broadcast to several players means calling this once
   * for each of them.
   */
  public static void sendBroadcast(net.minecraft.class_3222 player, String title, String message, String iconUrl,
      int durationSeconds) {
    send(player, new BroadcastOpenPacket(title, message, iconUrl, durationSeconds));
  }

  /**
   * Builds the client chat state from ChatUtilsData as seven flags plus the pinned message. Only
   * the media bypass depends on the receiver: it is looked up with data.hasMediaBypass using
   * player.method_5667(). The other values come from getters that take no argument.
   */
  public static void sendChatUtilsSync(net.minecraft.class_3222 player, ChatUtilsData data) {
    send(player, new ChatUtilsSyncPacket(data.isCustomChatEnabled(), data.isImagesBlocked(), data.isTwitchBlocked(),
        data.isMediaHistoryBlocked(), data.hasMediaBypass(player.method_5667()), data.isChatDisabled(),
        data.isAdminOnly(), data.getPinnedMessage()));
  }

  /**
   * Fixed state in the same argument order as sendChatUtilsSync: custom chat off, images, Twitch
   * and media history blocked, no media bypass, chat not disabled, not admin-only, and an empty
   * pinned message. No ChatUtilsData is needed.
   */
  public static void sendChatUtilsDisabled(net.minecraft.class_3222 player) {
    send(player, new ChatUtilsSyncPacket(false, true, true, true, false, false, false, ""));
  }

  /**
   * Fourteen values for the admin chat screen. cooldownEnabled, antiSpamEnabled, cooldownSeconds
   * and blockedWordsText appear here but not in ChatUtilsSyncPacket. The players and logs lists
   * travel in the same single message.
   */
  public static void sendAdminChatUtils(net.minecraft.class_3222 player, boolean customChatEnabled, boolean imagesBlocked,
      boolean twitchBlocked, boolean mediaHistoryBlocked, boolean chatDisabled, boolean adminOnly, boolean cooldownEnabled,
      boolean antiSpamEnabled, int cooldownSeconds, String pinnedMessage, String blockedWordsText, String message,
      List<ChatUtilsPlayerEntry> players, List<String> logs) {
    send(player, new AdminChatUtilsOpenPacket(customChatEnabled, imagesBlocked, twitchBlocked, mediaHistoryBlocked,
        chatDisabled, adminOnly, cooldownEnabled, antiSpamEnabled, cooldownSeconds, pinnedMessage, blockedWordsText, message,
        players, logs));
  }

  /**
   * Id 20. targetId names the affected player, and action is an int code read by the server
   * handler.
   */
  public static void sendAdminChatUtilsAction(int action, java.util.UUID targetId) {
    sendToServer(new AdminChatUtilsActionPacket(action, targetId));
  }

  /**
   * Id 21 carries the pinned message, the blocked words as one text block and cooldownSeconds. No
   * toggles are included; those are sent separately.
   */
  public static void sendAdminChatUtilsSubmit(String pinnedMessage, String blockedWordsText, int cooldownSeconds) {
    sendToServer(new AdminChatUtilsSubmitPacket(pinnedMessage, blockedWordsText, cooldownSeconds));
  }

  /**
   * Empty client-bound message, id 22, for a single player.
   */
  public static void sendChatClear(net.minecraft.class_3222 player) {
    send(player, new ChatClearPacket());
  }

  /**
   * The admin view of the event screen, id 23, with the per-player bypass rows in the same
   * message.
   */
  public static void sendAdminEventScreen(net.minecraft.class_3222 player, boolean active, String eventLogoUrl, int targetPlayers,
      String backgroundUrl, boolean soundEnabled, boolean animationEnabled, String message,
      List<EventScreenPlayerEntry> players) {
    send(player, new AdminEventScreenOpenPacket(active, eventLogoUrl, targetPlayers, backgroundUrl, soundEnabled, animationEnabled,
        message, players));
  }

  /**
   * Sends the same six settings the admin view shows, but without message or players, as id 24.
   */
  public static void sendAdminEventScreenSubmit(boolean active, String eventLogoUrl, int targetPlayers,
      String backgroundUrl, boolean soundEnabled, boolean animationEnabled) {
    sendToServer(new AdminEventScreenSubmitPacket(active, eventLogoUrl, targetPlayers, backgroundUrl, soundEnabled, animationEnabled));
  }

  /**
   * Builds AdminEventScreenControlPacket (id 25) from an int action and the UUID of the player it
   * applies to.
   */
  public static void sendAdminEventScreenPlayerAction(int action, java.util.UUID playerId) {
    sendToServer(new AdminEventScreenControlPacket(action, playerId));
  }

  /**
   * canManage and canHide are values the caller chooses for this one player. currentPlayers and
   * targetPlayers are sent side by side as plain ints, with no check that one is below the other.
   */
  public static void sendEventScreenSync(net.minecraft.class_3222 player, boolean active, boolean canManage,
      boolean canHide, String eventLogoUrl, int targetPlayers, String backgroundUrl, int currentPlayers,
      boolean soundEnabled, boolean animationEnabled) {
    send(player, new EventScreenSyncPacket(active, canManage, canHide, eventLogoUrl, targetPlayers, backgroundUrl,
        currentPlayers, soundEnabled, animationEnabled));
  }

  /**
   * Sends volume as an int without checking it here. The presets and player statuses ride in the
   * same message, id 27.
   */
  public static void sendAdminEventAudio(net.minecraft.class_3222 player, String currentName, String currentUrl, int volume,
      boolean playing, boolean preloading, boolean readyToPlay, String message, List<EventAudioPresetEntry> presets,
      List<EventAudioPlayerStatus> players) {
    send(player, new AdminEventAudioOpenPacket(currentName, currentUrl, volume, playing, preloading, readyToPlay, message,
        presets, players));
  }

  /**
   * Server-bound audio action, id 28. name, url and volume are sent whatever the action code is,
   * so unused fields still take space.
   */
  public static void sendAdminEventAudioAction(int action, String name, String url, int volume) {
    sendToServer(new AdminEventAudioActionPacket(action, name, url, volume));
  }

  /**
   * requestId is sent to the client here, and sendEventAudioProgress sends a requestId field back,
   * so both ends share that number.
   */
  public static void sendEventAudioClient(net.minecraft.class_3222 player, int action, int requestId, String name,
      String url, int volume) {
    send(player, new EventAudioClientPacket(action, requestId, name, url, volume));
  }

  /**
   * progress and ready are independent, so a report can say ready with any progress value. Neither
   * is checked here.
   */
  public static void sendEventAudioProgress(int requestId, int progress, boolean ready, String status) {
    sendToServer(new EventAudioProgressPacket(requestId, progress, ready, status));
  }

  /**
   * Builds one AdminAudioStudioSyncPacket and hands it to AdminAudioStudioSyncPacket.fragment.
   * Each fragment it returns is sent to the same player in iteration order. activeIndex is not
   * range-checked against projects here.
   */
  public static void sendAdminAudioStudio(net.minecraft.class_3222 player, List<AudioStudioProject> projects,
      int activeIndex, boolean playing, boolean preloading, boolean ready, String message,
      List<EventAudioPlayerStatus> players, boolean openTimeline) {
    AdminAudioStudioSyncPacket packet = new AdminAudioStudioSyncPacket(projects, activeIndex, playing,
        preloading, ready, message, players, openTimeline);
    for (AdminAudioStudioSyncPacket fragment : AdminAudioStudioSyncPacket.fragment(packet)) {
      send(player, fragment);
    }
  }

  /**
   * The whole project goes into one packet before fragment splits it. Every fragment is sent to
   * the server in iteration order.
   */
  public static void sendAdminAudioStudioAction(int action, int index, long playheadMs,
      AudioStudioProject project) {
    AdminAudioStudioActionPacket packet = new AdminAudioStudioActionPacket(action, index, playheadMs, project);
    for (AdminAudioStudioActionPacket fragment : AdminAudioStudioActionPacket.fragment(packet)) {
      sendToServer(fragment);
    }
  }

  /**
   * Overload that passes requestId 0 to the six-argument form.
   */
  public static void sendAudioStudioPlayback(net.minecraft.class_3222 player, int action, AudioStudioProject project,
      long startGameTime, long offsetMs) {
    sendAudioStudioPlayback(player, action, project, startGameTime, offsetMs, 0);
  }

  /**
   * Like the other studio helpers, it sends the fragments one after another to the same player.
   * startGameTime and offsetMs travel unchanged in every packet built here.
   */
  public static void sendAudioStudioPlayback(net.minecraft.class_3222 player, int action, AudioStudioProject project,
      long startGameTime, long offsetMs, int requestId) {
    AudioStudioPlaybackPacket packet = new AudioStudioPlaybackPacket(action, project, startGameTime, offsetMs, requestId);
    for (AudioStudioPlaybackPacket fragment : AudioStudioPlaybackPacket.fragment(packet)) {
      send(player, fragment);
    }
  }

  /**
   * Delegates with refreshOnly set to false. Every other argument keeps its position.
   */
  public static void sendAdminEventVideo(net.minecraft.class_3222 player, String currentName, String currentUrl,
      String currentAudioUrl, boolean playing, boolean preloading, boolean readyToPlay, boolean showDownloadNotice,
      String message, List<EventVideoPresetEntry> presets, List<EventVideoPlayerStatus> players) {
    sendAdminEventVideo(player, currentName, currentUrl, currentAudioUrl, playing, preloading, readyToPlay, showDownloadNotice, false,
        message, presets, players);
  }

  /**
   * The caller builds the whole DirectorPlacementOpenPacket, and this only routes it to the player
   * as id 84.
   */
  public static void sendDirectorPlacementOpen(net.minecraft.class_3222 player, DirectorPlacementOpenPacket packet) {
    send(player, packet);
  }

  /**
   * Forwards a prebuilt DirectorPlacementActionPacket to the server as id 85.
   */
  public static void sendDirectorPlacementAction(DirectorPlacementActionPacket packet) {
    sendToServer(packet);
  }

  /**
   * Sends fixed, seated and the int vehicleId to one player as id 86.
   */
  public static void sendDirectorPlacementLock(net.minecraft.class_3222 player, boolean fixed, boolean seated, int vehicleId) {
    send(player, new DirectorPlacementLockPacket(fixed, seated, vehicleId));
  }

  /**
   * Routes a prebuilt overlay packet to one player as id 87, the last id registered.
   */
  public static void sendDirectorMarkerOverlay(net.minecraft.class_3222 player, DirectorMarkerOverlayPacket packet) {
    send(player, packet);
  }

  /**
   * Full form behind the shorter overload. refreshOnly is the only value the short form fixes.
   */
  public static void sendAdminEventVideo(net.minecraft.class_3222 player, String currentName, String currentUrl,
      String currentAudioUrl, boolean playing, boolean preloading, boolean readyToPlay, boolean showDownloadNotice,
      boolean refreshOnly, String message, List<EventVideoPresetEntry> presets, List<EventVideoPlayerStatus> players) {
    send(player, new AdminEventVideoOpenPacket(currentName, currentUrl, currentAudioUrl, playing, preloading, readyToPlay,
        showDownloadNotice, refreshOnly, message, presets, players));
  }

  /**
   * Server-bound video action, id 32. A video carries a separate audioUrl, which the audio action
   * has no field for.
   */
  public static void sendAdminEventVideoAction(int action, String name, String url, String audioUrl,
      boolean showDownloadNotice) {
    sendToServer(new AdminEventVideoActionPacket(action, name, url, audioUrl, showDownloadNotice));
  }

  /**
   * startDelayMillis is a millisecond delay, unlike the game-time values used by the cinematic
   * helpers. requestId comes back through sendEventVideoProgress.
   */
  public static void sendEventVideoClient(net.minecraft.class_3222 player, int action, int requestId, String name,
      String url, String audioUrl, int startDelayMillis, boolean showDownloadNotice) {
    send(player, new EventVideoClientPacket(action, requestId, name, url, audioUrl, startDelayMillis,
        showDownloadNotice));
  }

  /**
   * Same shape as sendEventAudioProgress but registered under its own id, 34, so the two kinds of
   * reports never mix.
   */
  public static void sendEventVideoProgress(int requestId, int progress, boolean ready, String status) {
    sendToServer(new EventVideoProgressPacket(requestId, progress, ready, status));
  }

  /**
   * results pairs each option's text with a vote count as VoteOptionResult rows, whereas the
   * player sync sends counts as a separate list.
   */
  public static void sendAdminVote(net.minecraft.class_3222 player, boolean active, int voteId, String question,
      List<String> options, List<VoteOptionResult> results, int votedCount, int onlineCount, int remainingSeconds,
      String message, List<String> history, boolean refreshOnly) {
    send(player, new AdminVoteOpenPacket(active, voteId, question, options, results, votedCount, onlineCount,
        remainingSeconds, message, history, refreshOnly));
  }

  /**
   * Question, options and duration go to the server as id 36. The list of options is not checked
   * for size or duplicates here.
   */
  public static void sendAdminVoteSubmit(String question, List<String> options, int durationSeconds) {
    sendToServer(new AdminVoteSubmitPacket(question, options, durationSeconds));
  }

  /**
   * Int-coded vote control, id 37.
   */
  public static void sendAdminVoteControl(int action) {
    sendToServer(new AdminVoteControlPacket(action));
  }

  /**
   * options and counts travel as two separate lists. chosenIndex is an int the caller sets for
   * this one player.
   */
  public static void sendVoteSync(net.minecraft.class_3222 player, boolean active, int voteId, String question,
      List<String> options, List<Integer> counts, int votedCount, int onlineCount, int remainingSeconds,
      int chosenIndex) {
    send(player, new VoteSyncPacket(active, voteId, question, options, counts, votedCount, onlineCount,
        remainingSeconds, chosenIndex));
  }

  /**
   * Sends voteId together with the chosen index, so the server can tie a vote to a particular
   * ballot.
   */
  public static void sendVoteCast(int voteId, int optionIndex) {
    sendToServer(new VoteCastPacket(voteId, optionIndex));
  }

  /**
   * activeProfile is sent as a name next to the rows, and each ServerProfileEntry row also has its
   * own active flag.
   */
  public static void sendAdminProfiles(net.minecraft.class_3222 player, String activeProfile,
      List<ServerProfileEntry> profiles, String message) {
    send(player, new AdminProfilesOpenPacket(activeProfile, profiles, message));
  }

  /**
   * Profiles are addressed by name here, not by index.
   */
  public static void sendAdminProfileAction(int action, String profileName) {
    sendToServer(new AdminProfileActionPacket(action, profileName));
  }

  /**
   * packs uses the nested PackState type of AdminTexturePackOpenPacket, and selectedSlot is an int
   * index sent with it.
   */
  public static void sendAdminTexturePack(net.minecraft.class_3222 player, List<AdminTexturePackOpenPacket.PackState> packs,
      int selectedSlot, int onlinePlayers, String message) {
    send(player, new AdminTexturePackOpenPacket(packs, selectedSlot, onlinePlayers, message));
  }

  /**
   * The slot travels with the url, so each submit targets one slot.
   */
  public static void sendAdminTexturePackSubmit(int action, int slot, String url) {
    sendToServer(new AdminTexturePackSubmitPacket(action, slot, url));
  }

  /**
   * sha1 and sizeBytes go with the url and are forwarded here without being checked.
   */
  public static void sendTexturePackControl(net.minecraft.class_3222 player, int action, int slot, String url,
      String sha1, long sizeBytes) {
    send(player, new TexturePackControlPacket(action, slot, url, sha1, sizeBytes));
  }

  /**
   * Carries only an int action and a byte size, id 45.
   */
  public static void sendTexturePackToast(net.minecraft.class_3222 player, int action, long sizeBytes) {
    send(player, new TexturePackToastPacket(action, sizeBytes));
  }

  /**
   * Shortest overload: no profiles and profile index 0 named "Principal". The eight-argument form
   * it calls then adds an empty cue list and recording false.
   */
  public static void sendAdminCinematic(net.minecraft.class_3222 player, int segmentSeconds, boolean playing,
      List<CinematicKeyframeEntry> keyframes, String message) {
    sendAdminCinematic(player, segmentSeconds, playing, keyframes, List.of(), 0, "Principal", message);
  }

  /**
   * Middle overload, which fills in an empty list of cues and recording false.
   */
  public static void sendAdminCinematic(net.minecraft.class_3222 player, int segmentSeconds, boolean playing,
      List<CinematicKeyframeEntry> keyframes, List<CinematicProfileEntry> profiles, int activeProfileIndex, String activeProfileName,
      String message) {
    sendAdminCinematic(player, segmentSeconds, playing, keyframes, profiles, List.of(), activeProfileIndex, activeProfileName,
        false, message);
  }

  /**
   * The only overload that builds AdminCinematicOpenPacket (id 46). The shorter forms reach it
   * with defaults.
   */
  public static void sendAdminCinematic(net.minecraft.class_3222 player, int segmentSeconds, boolean playing,
      List<CinematicKeyframeEntry> keyframes, List<CinematicProfileEntry> profiles, List<CinematicCueEntry> cues,
      int activeProfileIndex, String activeProfileName, boolean recording, String message) {
    send(player, new AdminCinematicOpenPacket(segmentSeconds, playing, keyframes, profiles, cues, activeProfileIndex,
        activeProfileName, recording, message));
  }

  /**
   * Two-value form. The five-value overload adds selectedIndex, cut and text, and both build
   * AdminCinematicActionPacket (id 48).
   */
  public static void sendAdminCinematicAction(int action, int segmentSeconds) {
    sendToServer(new AdminCinematicActionPacket(action, segmentSeconds));
  }

  public static void sendAdminCinematicAction(int action, int segmentSeconds, int selectedIndex, boolean cut,
      String text) {
    sendToServer(new AdminCinematicActionPacket(action, segmentSeconds, selectedIndex, cut, text));
  }

  /**
   * Bypass rows and a message for the admin, id 47.
   */
  public static void sendAdminCinematicBypass(net.minecraft.class_3222 player, List<CinematicBypassPlayerEntry> players,
      String message) {
    send(player, new AdminCinematicBypassOpenPacket(players, message));
  }

  /**
   * blockedTerms is one String, not a list, so how it is split is up to the packet's users.
   */
  public static void sendAdminSeriesMode(net.minecraft.class_3222 player, boolean enabled, boolean blockCoordinates,
      boolean blockCommands, String blockedTerms, String message) {
    send(player, new AdminSeriesModeOpenPacket(enabled, blockCoordinates, blockCommands, blockedTerms, message));
  }

  /**
   * The same settings as the admin view, without message, sent as id 50.
   */
  public static void sendAdminSeriesModeSubmit(boolean enabled, boolean blockCoordinates, boolean blockCommands,
      String blockedTerms) {
    sendToServer(new AdminSeriesModeSubmitPacket(enabled, blockCoordinates, blockCommands, blockedTerms));
  }

  /**
   * accentHex is sent as text, and the hex format is not validated here.
   */
  public static void sendAdminTheme(net.minecraft.class_3222 player, int themeId, String logoUrl, String backgroundUrl,
      String accentHex, boolean joinConfirmationEnabled, String message) {
    send(player, new AdminThemeOpenPacket(themeId, logoUrl, backgroundUrl, accentHex, joinConfirmationEnabled, message));
  }

  /**
   * Mirrors sendAdminTheme without message, as id 52.
   */
  public static void sendAdminThemeSubmit(int themeId, String logoUrl, String backgroundUrl, String accentHex,
      boolean joinConfirmationEnabled) {
    sendToServer(new AdminThemeSubmitPacket(themeId, logoUrl, backgroundUrl, accentHex, joinConfirmationEnabled));
  }

  /**
   * Same five theme values as the admin submit, sent to a player as id 53.
   */
  public static void sendThemeSync(net.minecraft.class_3222 player, int themeId, String logoUrl, String backgroundUrl,
      String accentHex, boolean joinConfirmationEnabled) {
    send(player, new ThemeSyncPacket(themeId, logoUrl, backgroundUrl, accentHex, joinConfirmationEnabled));
  }

  /**
   * Empty server-bound message, id 54, identified only by its id.
   */
  public static void sendThemeAssetsReady() {
    sendToServer(new ThemeAssetsReadyPacket());
  }

  /**
   * Sends the whole Skybox3DSettings object with a message, id 63.
   */
  public static void sendAdminSkybox3D(net.minecraft.class_3222 player, Skybox3DSettings settings, String message) {
    send(player, new AdminSkybox3DOpenPacket(settings, message));
  }

  /**
   * Server-bound submit of the full settings, id 64.
   */
  public static void sendAdminSkybox3DSubmit(Skybox3DSettings settings) {
    sendToServer(new AdminSkybox3DSubmitPacket(settings));
  }

  /**
   * Client-bound sync of the settings, id 65, without a message.
   */
  public static void sendSkybox3DSync(net.minecraft.class_3222 player, Skybox3DSettings settings) {
    send(player, new Skybox3DSyncPacket(settings));
  }

  /**
   * Same three-step pattern as the skybox, at ids 66 to 68.
   */
  public static void sendAdminAurora(net.minecraft.class_3222 player, AuroraSettings settings, String message) {
    send(player, new AdminAuroraOpenPacket(settings, message));
  }

  /**
   * Full AuroraSettings to the server, id 67.
   */
  public static void sendAdminAuroraSubmit(AuroraSettings settings) {
    sendToServer(new AdminAuroraSubmitPacket(settings));
  }

  /**
   * Client-bound aurora sync, id 68.
   */
  public static void sendAuroraSync(net.minecraft.class_3222 player, AuroraSettings settings) {
    send(player, new AuroraSyncPacket(settings));
  }

  /**
   * Two-value form of the director control, id 55. The five-value overload adds selectedIndex, cut
   * and text.
   */
  public static void sendCinemaDirectorControl(int action, int segmentSeconds) {
    sendToServer(new CinemaDirectorControlPacket(action, segmentSeconds));
  }

  /**
   * Mirrors the longer sendAdminCinematicAction but builds CinemaDirectorControlPacket, registered
   * under a different id.
   */
  public static void sendCinemaDirectorControl(int action, int segmentSeconds, int selectedIndex, boolean cut,
      String text) {
    sendToServer(new CinemaDirectorControlPacket(action, segmentSeconds, selectedIndex, cut, text));
  }

  /**
   * Forwards a prebuilt CinematicAdvancedActionPacket, id 62.
   */
  public static void sendCinematicAdvancedAction(CinematicAdvancedActionPacket packet) {
    sendToServer(packet);
  }

  /**
   * Sends chunk coordinates and an active flag to the server as id 57. The client-bound preload,
   * id 58, carries a centre and radius instead.
   */
  public static void sendCinematicChunkCenter(int chunkX, int chunkZ, boolean active) {
    sendToServer(new CinematicChunkCenterPacket(chunkX, chunkZ, active));
  }

  /**
   * centerX, centerZ and radius are ints passed through, with no clamping here.
   */
  public static void sendCinematicPreload(net.minecraft.class_3222 player, boolean active, int centerX, int centerZ, int radius) {
    send(player, new CinematicPreloadPacket(active, centerX, centerZ, radius));
  }

  /**
   * Empty server-bound message, id 59.
   */
  public static void sendCinematicRenderReady() {
    sendToServer(new CinematicRenderReadyPacket());
  }

  /**
   * Sends a long sessionId with the action, time and offset as id 82.
   */
  public static void sendCinematicSession(net.minecraft.class_3222 player, long sessionId, int action,
      long time, long offset) {
    send(player, new CinematicSessionPacket(sessionId, action, time, offset));
  }

  /**
   * The reply repeats sessionId and action, and adds clientTime next to time.
   */
  public static void sendCinematicSessionReply(long sessionId, int action, long time, long clientTime) {
    sendToServer(new CinematicSessionReplyPacket(sessionId, action, time, clientTime));
  }

  /**
   * Splits the frame with a size argument of 256 * 1024 = 262,144 and sends one
   * CinematicPreviewUploadPacket per chunk, in the order split returns them. Each packet copies
   * the chunk's payloadId, chunkIndex and chunkCount next to its data.
   */
  public static void sendCinematicPreviewUpload(byte[] frame) {
    for (FragmentedPayloadTransport.PayloadChunk chunk : FragmentedPayloadTransport.split(frame, 256 * 1024)) {
      sendToServer(new CinematicPreviewUploadPacket(chunk.payloadId(), chunk.chunkIndex(), chunk.chunkCount(),
          chunk.data()));
    }
  }

  /**
   * Repeats the split on every call. Sending one frame to three players splits it three times.
   */
  public static void sendCinematicPreview(net.minecraft.class_3222 player, byte[] frame) {
    for (FragmentedPayloadTransport.PayloadChunk chunk : FragmentedPayloadTransport.split(frame, 256 * 1024)) {
      send(player, new CinematicPreviewPacket(chunk.payloadId(), chunk.chunkIndex(), chunk.chunkCount(),
          chunk.data()));
    }
  }

  /**
   * Overload that passes startGameTime 0L.
   */
  public static void sendCinemaDirectorSync(net.minecraft.class_3222 player, boolean freeMode, boolean playing,
      int segmentSeconds, List<CinematicKeyframeEntry> keyframes, String message, boolean openMenu) {
    sendCinemaDirectorSync(player, freeMode, playing, segmentSeconds, keyframes, message, openMenu, 0L);
  }

  /**
   * Fills in no profiles and profile index 0 named "Principal", the same defaults as
   * sendAdminCinematic.
   */
  public static void sendCinemaDirectorSync(net.minecraft.class_3222 player, boolean freeMode, boolean playing,
      int segmentSeconds, List<CinematicKeyframeEntry> keyframes, String message, boolean openMenu, long startGameTime) {
    sendCinemaDirectorSync(player, freeMode, playing, segmentSeconds, keyframes, List.of(), 0, "Principal", message,
        openMenu, startGameTime);
  }

  /**
   * Adds an empty cue list and recording false.
   */
  public static void sendCinemaDirectorSync(net.minecraft.class_3222 player, boolean freeMode, boolean playing,
      int segmentSeconds, List<CinematicKeyframeEntry> keyframes, List<CinematicProfileEntry> profiles,
      int activeProfileIndex, String activeProfileName, String message, boolean openMenu, long startGameTime) {
    sendCinemaDirectorSync(player, freeMode, playing, segmentSeconds, keyframes, profiles, List.of(), activeProfileIndex,
        activeProfileName, false, message, openMenu, startGameTime);
  }

  /**
   * Sets previewOnly and previewProducer to false, then calls the full form.
   */
  public static void sendCinemaDirectorSync(net.minecraft.class_3222 player, boolean freeMode, boolean playing,
      int segmentSeconds, List<CinematicKeyframeEntry> keyframes, List<CinematicProfileEntry> profiles,
      List<CinematicCueEntry> cues, int activeProfileIndex, String activeProfileName, boolean recording, String message, boolean openMenu,
      long startGameTime) {
    sendCinemaDirectorSync(player, freeMode, playing, segmentSeconds, keyframes, profiles, cues, activeProfileIndex,
        activeProfileName, recording, message, openMenu, startGameTime, false, false);
  }

  /**
   * The full form that all four shorter overloads reach. It is the only one that builds the packet
   * from individual values.
   */
  public static void sendCinemaDirectorSync(net.minecraft.class_3222 player, boolean freeMode, boolean playing,
      int segmentSeconds, List<CinematicKeyframeEntry> keyframes, List<CinematicProfileEntry> profiles,
      List<CinematicCueEntry> cues, int activeProfileIndex, String activeProfileName, boolean recording, String message, boolean openMenu,
      long startGameTime, boolean previewOnly, boolean previewProducer) {
    CinemaDirectorSyncPacket packet = new CinemaDirectorSyncPacket(freeMode, playing, segmentSeconds, keyframes,
        profiles, cues, activeProfileIndex, activeProfileName, recording, message, openMenu, startGameTime, previewOnly,
        previewProducer);
    // fragment decides how many messages one sync becomes, and each is sent to the player in
    // order.
    for (CinemaDirectorSyncPacket fragment : CinemaDirectorSyncPacket.fragment(packet)) {
      send(player, fragment);
    }
  }

  /**
   * Builds the packet through CinemaDirectorSyncPacket.commandLaunch instead of the constructor,
   * then sends it through the same fragment loop as the sync helpers.
   */
  public static void sendCinemaDirectorCommandLaunch(net.minecraft.class_3222 player, long id, boolean rehearsal,
      boolean freeMode, int segmentSeconds, List<CinematicKeyframeEntry> keyframes,
      List<CinematicProfileEntry> profiles, List<CinematicCueEntry> cues, int profileIndex, String profileName) {
    CinemaDirectorSyncPacket packet = CinemaDirectorSyncPacket.commandLaunch(id, rehearsal, freeMode,
        segmentSeconds, keyframes, profiles, cues, profileIndex, profileName);
    for (CinemaDirectorSyncPacket fragment : CinemaDirectorSyncPacket.fragment(packet)) {
      send(player, fragment);
    }
  }

  /**
   * live, the active camera UUID and its name, plus one row per player, sent as id 69.
   */
  public static void sendAdminLiveCamera(net.minecraft.class_3222 player, boolean live,
      java.util.UUID activeCamera, String activeCameraName, List<LiveCameraPlayerEntry> players, String message) {
    send(player, new AdminLiveCameraOpenPacket(live, activeCamera, activeCameraName, players, message));
  }

  /**
   * Int action plus target UUID, id 70.
   */
  public static void sendAdminLiveCameraAction(int action, java.util.UUID targetId) {
    sendToServer(new AdminLiveCameraActionPacket(action, targetId));
  }

  /**
   * viewer, cameraStaff and bypassed describe the receiving player. The cameras list holds
   * LiveCameraRigEntry rows.
   */
  public static void sendLiveCameraState(net.minecraft.class_3222 player, boolean live, boolean viewer,
      boolean cameraStaff, boolean bypassed, java.util.UUID activeCamera, String activeCameraName, List<LiveCameraRigEntry> cameras) {
    send(player, new LiveCameraStatePacket(live, viewer, cameraStaff, bypassed, activeCamera, activeCameraName, cameras));
  }

  /**
   * Sends a position as doubles and yaw, pitch and fov as floats, id 72.
   */
  public static void sendLiveCameraPoseUpdate(double x, double y, double z, float yaw, float pitch, float fov) {
    sendToServer(new LiveCameraPoseUpdatePacket(x, y, z, yaw, pitch, fov));
  }

  /**
   * Routes a prebuilt pose packet to one player, id 73.
   */
  public static void sendLiveCameraPose(net.minecraft.class_3222 player, LiveCameraPosePacket packet) {
    send(player, packet);
  }

  /**
   * Uses the same 262,144 size argument and chunk loop as the cinematic preview upload, but builds
   * LiveCameraPreviewUploadPacket.
   */
  public static void sendLiveCameraPreviewUpload(byte[] frame) {
    for (FragmentedPayloadTransport.PayloadChunk chunk : FragmentedPayloadTransport.split(frame, 256 * 1024)) {
      sendToServer(new LiveCameraPreviewUploadPacket(chunk.payloadId(), chunk.chunkIndex(), chunk.chunkCount(),
          chunk.data()));
    }
  }

  /**
   * Each chunk also carries cameraId, so every piece of the frame names the camera it came from.
   */
  public static void sendLiveCameraPreview(net.minecraft.class_3222 player, java.util.UUID cameraId, byte[] frame) {
    for (FragmentedPayloadTransport.PayloadChunk chunk : FragmentedPayloadTransport.split(frame, 256 * 1024)) {
      send(player, new LiveCameraPreviewPacket(cameraId, chunk.payloadId(), chunk.chunkIndex(), chunk.chunkCount(),
          chunk.data()));
    }
  }

  /**
   * Player rows and group rows travel together in one message, id 76, together with the enabled
   * and groupMode flags.
   */
  public static void sendAdminAntiPvp(net.minecraft.class_3222 player, boolean enabled, boolean groupMode,
      List<AntiPvpPlayerEntry> players, List<AntiPvpGroupEntry> groups, String message) {
    send(player, new AdminAntiPvpOpenPacket(enabled, groupMode, players, groups, message));
  }

  /**
   * groupName is sent next to targetId, so one action type can address a player, a group or both.
   */
  public static void sendAdminAntiPvpAction(int action, java.util.UUID targetId, String groupName) {
    sendToServer(new AdminAntiPvpActionPacket(action, targetId, groupName));
  }

  /**
   * One row of the admin player list; status is free text.
   */
  public record AdminPlayerEntry(java.util.UUID playerId, String name, String status) {
  }

  /**
   * Holds the four fields of a broadcast plus timestamp, so a past broadcast can be shown with its
   * title, message, icon and duration.
   */
  public record BroadcastHistoryEntry(String title, String message, String iconUrl, int durationSeconds,
      String timestamp) {
  }
  /**
   * One row of the chat admin list, with three per-player flags.
   */
  public record ChatUtilsPlayerEntry(java.util.UUID playerId, String name, String status, boolean muted,
      boolean mediaBypass, boolean slowMode) {
  }
  /**
   * Per-player bypass row for the event screen.
   */
  public record EventScreenPlayerEntry(java.util.UUID playerId, String name, boolean bypassed) {
  }
  /**
   * gameMode is carried as a String.
   */
  public record LiveCameraPlayerEntry(java.util.UUID playerId, String name, boolean cameraStaff, boolean bypassed,
      boolean onAir, String gameMode) {
  }
  /**
   * One camera rig in the state sent to players, with an onAir flag.
   */
  public record LiveCameraRigEntry(java.util.UUID playerId, String name, boolean onAir) {
  }
  /**
   * group is a String name that is not linked to AntiPvpGroupEntry by any reference here.
   */
  public record AntiPvpPlayerEntry(java.util.UUID playerId, String name, boolean online, boolean bypassed, String group) {
  }
  /**
   * members is an int count, not the list of members.
   */
  public record AntiPvpGroupEntry(String name, int members) {
  }
  /**
   * A named audio url, as offered in the admin presets.
   */
  public record EventAudioPresetEntry(String name, String url) {
  }
  /**
   * Same fields as EventVideoPlayerStatus but a separate type, so audio and video lists cannot be
   * mixed up at compile time.
   */
  public record EventAudioPlayerStatus(java.util.UUID playerId, String name, int progress, boolean ready, String status) {
  }
  /**
   * A video preset keeps a separate audioUrl, matching the video action fields.
   */
  public record EventVideoPresetEntry(String name, String url, String audioUrl) {
  }
  /**
   * Per-player video loading status, mirroring the audio one.
   */
  public record EventVideoPlayerStatus(java.util.UUID playerId, String name, int progress, boolean ready, String status) {
  }

  /**
   * Option text paired with its vote count.
   */
  public record VoteOptionResult(String option, int votes) {
  }
  /**
   * A profile name with an active flag.
   */
  public record ServerProfileEntry(String name, boolean active) {
  }

  /**
   * Position as doubles, and yaw, pitch, fov and roll as floats. cut is a per-keyframe boolean.
   */
  public record CinematicKeyframeEntry(int index, double x, double y, double z, float yaw, float pitch, int durationSeconds, boolean cut,
                                       float fov, float roll) {
    /**
     * Eight-value form that sets both fov and roll to 0F.
     */
    public CinematicKeyframeEntry(int index, double x, double y, double z, float yaw, float pitch, int durationSeconds, boolean cut) {
      this(index, x, y, z, yaw, pitch, durationSeconds, cut, 0F, 0F);
    }
  }


  /**
   * The letterbox flag comes last; points is an int count.
   */
  public record CinematicProfileEntry(int index, String name, int points, boolean active, boolean letterbox) {
    /**
     * Four-value form with letterbox set to false.
     */
    public CinematicProfileEntry(int index, String name, int points, boolean active) {
      this(index, name, points, active, false);
    }
  }


  /**
   * Bypass row for cinematic playback.
   */
  public record CinematicBypassPlayerEntry(java.util.UUID playerId, String name, boolean bypassed) {
  }


  /**
   * track, type and atTick are ints, payload is free text and value a float.
   */
  public record CinematicCueEntry(int index, int track, int type, int atTick, String name, String payload, float value) {
  }


}
