/*
 * Holds the event screen settings as saved world data: an on/off flag, image URLs, a target player
 * count, sound and animation switches, and a set of player UUIDs left out of the count. Values
 * come in through load, which reads a tag, or through updateSettings and toggleCountBypass. Both
 * paths run URLs and the target through the same sanitizers, so stored values stay within their
 * limits. method_75 writes every field back under the same keys that load reads, and each mutator
 * calls method_80 after changing state.
 */
package com.lanlevan.twooutils.eventscreen;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class EventScreenData extends class_18 {
  private static final String DATA_NAME = "twoutilsmod_event_screen";
  /**
   * Supplies the factories that get falls back on: the no-argument constructor for a fresh
   * instance and load for one read from a stored tag; the name repeats DATA_NAME.
   */
  private static final class_18.class_8645<EventScreenData> TYPE = TwooSavedDataType.create(
    "twoutilsmod_event_screen",
    EventScreenData::new,
    EventScreenData::load
  );

  private static final int MAX_URL_LENGTH = 2048;
  /**
   * Used both as the field's starting value and by load when the tag has no TargetPlayers key.
   */
  private static final int DEFAULT_TARGET_PLAYERS = 80;

  private boolean active;
  private String eventLogoUrl = "";
  private int targetPlayers = DEFAULT_TARGET_PLAYERS;
  private String bottomLogo1Url = "";
  private String bottomLogo2Url = "";
  private String bottomLogo3Url = "";
  private String backgroundUrl = "";
  private boolean soundEnabled = true;
  private boolean animationEnabled = true;
  /**
   * UUIDs of players excluded from the player count; isCountBypassed treats a null id as never
   * present.
   */
  private final Set<UUID> countBypass = new HashSet<>();

  /**
   * Resolves the instance through the server's data storage by TYPE and DATA_NAME, whose factories
   * build it when nothing is stored yet.
   */
  public static EventScreenData get(MinecraftServer server) {
    return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
  }

  public static EventScreenData load(class_2487 tag, class_7225.class_7874 provider) {
    EventScreenData data = new EventScreenData();

    data.active = tag.method_10577("Active");
    data.eventLogoUrl = sanitizeUrl(tag.method_10558("EventLogoUrl"));
    // A missing key falls back to 80, while a stored 0 becomes 1 and 12000 becomes 9999 through
    // sanitizeTarget.
    data.targetPlayers = sanitizeTarget(tag.method_10545("TargetPlayers")
      ? tag.method_10550("TargetPlayers")
      : DEFAULT_TARGET_PLAYERS);
    data.bottomLogo1Url = sanitizeUrl(tag.method_10558("BottomLogo1Url"));
    data.bottomLogo2Url = sanitizeUrl(tag.method_10558("BottomLogo2Url"));
    data.bottomLogo3Url = sanitizeUrl(tag.method_10558("BottomLogo3Url"));
    data.backgroundUrl = sanitizeUrl(tag.method_10558("BackgroundUrl"));
    // An absent key reads as enabled, so tags written without these flags keep sound and animation
    // on.
    data.soundEnabled = !tag.method_10545("SoundEnabled") || tag.method_10577("SoundEnabled");
    data.animationEnabled = !tag.method_10545("AnimationEnabled") || tag.method_10577("AnimationEnabled");
    // Type 8 selects string entries; any entry that is not valid UUID text is skipped on its own
    // instead of failing the whole load.
    class_2499 bypassList = tag.method_10554("CountBypass", 8);
    for (int i = 0; i < bypassList.size(); i++) {
      try {
        data.countBypass.add(UUID.fromString(bypassList.method_10608(i)));
      } catch (IllegalArgumentException ignored) {}
    }

    return data;
  }

  public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
    tag.method_10556("Active", this.active);
    tag.method_10582("EventLogoUrl", this.eventLogoUrl);
    tag.method_10569("TargetPlayers", this.targetPlayers);
    tag.method_10582("BottomLogo1Url", this.bottomLogo1Url);
    tag.method_10582("BottomLogo2Url", this.bottomLogo2Url);
    tag.method_10582("BottomLogo3Url", this.bottomLogo3Url);
    tag.method_10582("BackgroundUrl", this.backgroundUrl);
    tag.method_10556("SoundEnabled", this.soundEnabled);
    tag.method_10556("AnimationEnabled", this.animationEnabled);
    class_2499 bypassList = new class_2499();
    // Sorting the UUID strings gives the same list order on every save, whatever order the HashSet
    // iterates in.
    this.countBypass.stream()
      .map(UUID::toString)
      .sorted()
      .forEach(value -> bypassList.add(class_2519.method_23256(value)));
    tag.method_10566("CountBypass", bypassList);
    return tag;
  }

  public void updateSettings(
    boolean active,
    String eventLogoUrl,
    int targetPlayers,
    String bottomLogo1Url,
    String bottomLogo2Url,
    String bottomLogo3Url,
    String backgroundUrl,
    boolean soundEnabled,
    boolean animationEnabled
  ) {
    this.active = active;
    this.eventLogoUrl = sanitizeUrl(eventLogoUrl);
    this.targetPlayers = sanitizeTarget(targetPlayers);
    this.bottomLogo1Url = sanitizeUrl(bottomLogo1Url);
    this.bottomLogo2Url = sanitizeUrl(bottomLogo2Url);
    this.bottomLogo3Url = sanitizeUrl(bottomLogo3Url);
    this.backgroundUrl = sanitizeUrl(backgroundUrl);
    this.soundEnabled = soundEnabled;
    this.animationEnabled = animationEnabled;
    // A single call after all nine assignments covers the whole batch of changes.
    this.method_80();
  }

  public boolean isActive() {
    return this.active;
  }

  public String getEventLogoUrl() {
    return this.eventLogoUrl;
  }

  public int getTargetPlayers() {
    return this.targetPlayers;
  }

  public String getBottomLogo1Url() {
    return this.bottomLogo1Url;
  }

  public String getBottomLogo2Url() {
    return this.bottomLogo2Url;
  }

  public String getBottomLogo3Url() {
    return this.bottomLogo3Url;
  }

  public String getBackgroundUrl() {
    return this.backgroundUrl;
  }

  public boolean isSoundEnabled() {
    return this.soundEnabled;
  }

  public boolean isAnimationEnabled() {
    return this.animationEnabled;
  }

  public boolean isCountBypassed(UUID playerId) {
    return playerId != null && this.countBypass.contains(playerId);
  }

  public boolean toggleCountBypass(UUID playerId) {
    if (playerId == null) {
      return false;
    }

    boolean bypassed;
    // remove returns true only when the UUID was present, so one lookup picks the direction: a
    // present id is removed and false returned, an absent one is added and true returned.
    if (this.countBypass.remove(playerId)) {
      bypassed = false;
    } else {
      this.countBypass.add(playerId);
      bypassed = true;
    }

    this.method_80();
    return bypassed;
  }

  private static String sanitizeUrl(String value) {
    String trimmed = value == null ? "" : value.trim();
    if (trimmed.isEmpty()) {
      return "";
    }

    if (!trimmed.startsWith("https://") && !trimmed.startsWith("http://")) {
      return "";
    }

    return trimmed.length() > MAX_URL_LENGTH ? trimmed.substring(0, MAX_URL_LENGTH) : trimmed;
  }

  private static int sanitizeTarget(int value) {
    return Math.max(1, Math.min(9999, value));
  }
}
