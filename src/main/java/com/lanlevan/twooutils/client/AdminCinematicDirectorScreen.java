/*
 * Client screen for editing cinematic camera routes in a basic layout. It shows the server-sent
 * profiles and keyframe points, lets the user pick a point and edit its duration, cut flag and the
 * profile name, and sends each button press as a numbered action through PlayTimeNetwork. Server
 * state arrives through open(), which either refreshes the screen already shown or opens whichever
 * of this screen or the advanced screen is preferred. Selection, scrolling, cut toggles and server
 * refreshes end in a widget rebuild via method_41843, which reruns method_25426. Typed text and
 * cut toggles survive these rebuilds in the drafts maps, keyed by profile index and selected
 * point, while static fields carry the selection between screen instances.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.CinematicAdvancedActionPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.network.PlayTimeNetwork.CinematicCueEntry;
import com.lanlevan.twooutils.network.PlayTimeNetwork.CinematicKeyframeEntry;
import com.lanlevan.twooutils.network.PlayTimeNetwork.CinematicProfileEntry;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class AdminCinematicDirectorScreen extends class_437 {
   private static final class_2561 TITLE = class_2561.method_43470("Modo director");
   private static final int PANEL_MAX_WIDTH = 820;
   private static final int PANEL_MAX_HEIGHT = 430;
   /**
    * Static so the selected point and cut flag outlive this instance: a fresh screen built by
    * open() starts from them, clamped to its own keyframe list.
    */
   private static int rememberedSelectedPoint;
   private static boolean rememberedCut;
   /**
    * Fallback duration shown and sent when no point exists or the duration box cannot be parsed;
    * kept at least 1.
    */
   private int initialSegmentSeconds;
   private boolean playing;
   private List<CinematicKeyframeEntry> keyframes;
   private List<CinematicProfileEntry> profiles;
   /**
    * Cues and the recording flag are not read by this screen's own widgets; they are kept so the
    * AVANZADO button can hand the full state to the advanced screen.
    */
   private List<CinematicCueEntry> cues;
   private int activeProfileIndex;
   private String activeProfileName;
   private String message;
   private boolean recording;
   private class_342 durationBox;
   private class_342 profileNameBox;
   /**
    * Position in the keyframes list, not the keyframe's own index(); clampSelectedPoint keeps it
    * in 0..size-1, or 0 when the list is empty.
    */
   private int selectedPoint;
   private boolean selectedCut;
   /**
    * Unsaved text keyed by strings such as "2:profile" or "2:4:duration" (profile index, then
    * point position); entries outlive widget rebuilds and are dropped once the matching save
    * action is sent.
    */
   private final Map<String, String> drafts = new HashMap<>();
   /**
    * Per-point cut toggles not yet saved, keyed by editorKey().
    */
   private final Map<String, Boolean> cutDrafts = new HashMap<>();
   /**
    * Maps each draft key to the text box currently bound to it; cleared and refilled on every init
    * so method_41843 can find the focused box again after a rebuild.
    */
   private final Map<String, class_342> fields = new HashMap<>();
   private int profileScroll;
   private int pointScroll;
   /**
    * Number of point rows visible on one page, set by addPointButtons and used as the paging step;
    * at least 1 so the scroll clamps never use a zero page.
    */
   private int pointRows = 1;

   public AdminCinematicDirectorScreen(
      int segmentSeconds,
      boolean playing,
      List<CinematicKeyframeEntry> keyframes,
      List<CinematicProfileEntry> profiles,
      int activeProfileIndex,
      String activeProfileName,
      String message
   ) {
      // Shorter form used when there are no cues and no recording in progress.
      this(segmentSeconds, playing, keyframes, profiles, List.of(), activeProfileIndex, activeProfileName, false, message);
   }

   public AdminCinematicDirectorScreen(
      int segmentSeconds,
      boolean playing,
      List<CinematicKeyframeEntry> keyframes,
      List<CinematicProfileEntry> profiles,
      List<CinematicCueEntry> cues,
      int activeProfileIndex,
      String activeProfileName,
      boolean recording,
      String message
   ) {
      super(TITLE);
      // Inputs are normalised: segment seconds at least 1, a negative profile index raised to 0, a
      // null or blank profile name shown as "Principal", a null message as empty. Lists are copied
      // so later changes to the caller's lists do not reach this screen.
      this.initialSegmentSeconds = Math.max(1, segmentSeconds);
      this.playing = playing;
      this.keyframes = List.copyOf(keyframes);
      this.profiles = List.copyOf(profiles);
      this.cues = List.copyOf(cues);
      this.activeProfileIndex = Math.max(0, activeProfileIndex);
      this.activeProfileName = activeProfileName != null && !activeProfileName.isBlank() ? activeProfileName : "Principal";
      this.message = message == null ? "" : message;
      this.recording = recording;
      // The remembered point is clamped against the new keyframes, which must already be assigned;
      // with 5 keyframes and a remembered 9 the selection becomes 4. The cut flag comes from that
      // keyframe, or from the remembered flag when the list is empty.
      this.selectedPoint = this.clampSelectedPoint(rememberedSelectedPoint);
      this.selectedCut = this.selectedPoint >= 0 && this.selectedPoint < keyframes.size()
         ? keyframes.get(this.selectedPoint).cut()
         : rememberedCut;
   }

   public static void open(
      int segmentSeconds,
      boolean playing,
      List<CinematicKeyframeEntry> keyframes,
      List<CinematicProfileEntry> profiles,
      List<CinematicCueEntry> cues,
      int activeProfileIndex,
      String activeProfileName,
      boolean recording,
      String message
   ) {
      // When the shown screen already matches the preferred kind it is refreshed in place, so
      // scroll position, drafts and focus survive; otherwise a new screen of the preferred kind
      // replaces whatever is shown.
      class_310 minecraft = class_310.method_1551();
      if (minecraft.field_1755 instanceof AdminCinematicAdvancedScreen advanced && AdminCinematicAdvancedScreen.isPreferred()) {
         advanced.refreshFromServer(segmentSeconds, playing, keyframes, profiles, cues, activeProfileIndex, activeProfileName, recording, message);
      } else if (minecraft.field_1755 instanceof AdminCinematicDirectorScreen basic && !AdminCinematicAdvancedScreen.isPreferred()) {
         basic.refreshFromServer(segmentSeconds, playing, keyframes, profiles, cues, activeProfileIndex, activeProfileName, recording, message);
      } else if (AdminCinematicAdvancedScreen.isPreferred()) {
         class_310.method_1551()
            .method_1507(
               new AdminCinematicAdvancedScreen(segmentSeconds, playing, keyframes, profiles, cues, activeProfileIndex, activeProfileName, recording, message)
            );
      } else {
         class_310.method_1551()
            .method_1507(
               new AdminCinematicDirectorScreen(segmentSeconds, playing, keyframes, profiles, cues, activeProfileIndex, activeProfileName, recording, message)
            );
      }
   }

   protected void method_25426() {
      // fields is refilled below by bindField, so keys from the previous layout do not linger.
      this.fields.clear();
      // A pending cut toggle for this profile and point wins over the saved keyframe value; with
      // no keyframes the flag is false.
      this.selectedCut = this.cutDrafts.getOrDefault(this.editorKey(), !this.keyframes.isEmpty() && this.keyframes.get(this.selectedPoint).cut());
      int panelWidth = this.getPanelWidth();
      int panelHeight = this.getPanelHeight();
      // Worked for a 1000 px wide window: panel width 820, contentWidth 772, leftWidth 158,
      // rightWidth 230, so the center column starts 170 px into the content and is 360 px wide.
      // method_25394 repeats these formulas, so the two must change together.
      int panelX = (this.field_22789 - panelWidth) / 2;
      int panelY = this.getPanelY(panelHeight);
      int contentX = panelX + 24;
      int contentY = panelY + 72;
      int contentWidth = panelWidth - 48;
      int leftWidth = Math.max(120, Math.min(158, contentWidth / 4));
      int rightWidth = Math.max(170, Math.min(230, contentWidth / 3));
      int gap = 12;
      int centerX = contentX + leftWidth + gap;
      int rightX = contentX + contentWidth - rightWidth;
      int centerWidth = Math.max(170, rightX - centerX - gap);
      // The BASICO button is created disabled because this already is the basic screen; it only
      // marks the current mode.
      AdminSimpleButton basicButton = new AdminSimpleButton(panelX + 12, panelY + 10, 66, 18, class_2561.method_43470("BASICO"), button -> {
      }, false);
      basicButton.field_22763 = false;
      this.method_37063(basicButton);
      this.method_37063(
         new AdminSimpleButton(
            panelX + 82,
            panelY + 10,
            78,
            18,
            class_2561.method_43470("AVANZADO"),
            button -> {
               // Setting the preference first means later open() calls from the server update the
               // advanced screen instead of reopening this one.
               AdminCinematicAdvancedScreen.setPreferred(true);
               this.field_22787
                  .method_1507(
                     new AdminCinematicAdvancedScreen(
                        this.initialSegmentSeconds,
                        this.playing,
                        this.keyframes,
                        this.profiles,
                        this.cues,
                        this.activeProfileIndex,
                        this.activeProfileName,
                        this.recording,
                        this.message
                     )
                  );
            },
            false
         )
      );
      // Each action button passes a number to send(); that number and index go to the server
      // together with the current duration, cut flag and profile name.
      this.method_37063(
         new AdminSimpleButton(
            panelX + panelWidth - 142, panelY + 10, 130, 18, class_2561.method_43470("BYPASS JUGADORES"), button -> this.send(12, this.selectedPoint), false
         )
      );
      // The active profile is matched by both index and name; if the server's list holds no such
      // pair, the letterbox button shows OFF and is disabled.
      CinematicProfileEntry currentProfile = this.profiles
         .stream()
         .filter(profile -> profile.index() == this.activeProfileIndex && profile.name().equals(this.activeProfileName))
         .findFirst()
         .orElse(null);
      boolean letterbox = currentProfile != null && currentProfile.letterbox();
      AdminSimpleButton letterboxButton = new AdminSimpleButton(
         panelX + panelWidth - 154,
         panelY + 34,
         142,
         18,
         class_2561.method_43470("Bandas negras: " + (letterbox ? "ON" : "OFF")),
         button -> PlayTimeNetwork.sendCinematicAdvancedAction(
               CinematicAdvancedActionPacket.letterbox(false, this.activeProfileIndex, this.activeProfileName, !letterbox)
            ),
         false,
         letterbox
      );
      // Also disabled while a cinematic is playing.
      letterboxButton.field_22763 = currentProfile != null && !this.playing;
      this.method_37063(letterboxButton);
      this.profileNameBox = new class_342(this.field_22793, rightX, contentY + 18, rightWidth, 18, class_2561.method_43470("Perfil"));
      this.profileNameBox.method_1880(32);
      // The profile name draft is keyed by profile index alone, so it survives switching points
      // but not switching profiles.
      this.bindField(this.activeProfileIndex + ":profile", this.profileNameBox, this.activeProfileName);
      this.method_37063(this.profileNameBox);
      this.durationBox = new class_342(this.field_22793, rightX, contentY + 76, 64, 18, class_2561.method_43470("Segundos"));
      this.durationBox.method_1880(10);
      // The duration draft key includes the selected point, so each point keeps its own unsaved
      // text.
      this.bindField(this.editorKey() + ":duration", this.durationBox, this.selectedDurationText());
      this.method_37063(this.durationBox);
      this.addProfileButtons(contentX, contentY + 18, leftWidth);
      this.addPointButtons(centerX, contentY + 18, centerWidth, contentY + 184);
      this.method_37063(
         new AdminSimpleButton(
            contentX,
            contentY + 218,
            leftWidth,
            20,
            class_2561.method_43470("Nuevo perfil"),
            button -> this.send(9, this.activeProfileIndex),
            false
         )
      );
      this.method_37063(
         new AdminSimpleButton(
            contentX,
            contentY + 244,
            leftWidth,
            20,
            class_2561.method_43470("Renombrar"),
            button -> this.send(10, this.activeProfileIndex),
            false
         )
      );
      this.method_37063(
         new AdminSimpleButton(
            contentX,
            contentY + 270,
            leftWidth,
            20,
            class_2561.method_43470("Borrar perfil"),
            button -> this.send(11, this.activeProfileIndex),
            true
         )
      );
      int actionY = contentY + 206;
      this.method_37063(
         new AdminSimpleButton(centerX, actionY, (centerWidth - 8) / 2, 20, class_2561.method_43470("Anadir punto"), button -> this.send(0, this.selectedPoint), false)
      );
      this.method_37063(
         new AdminSimpleButton(
            centerX + (centerWidth + 8) / 2, actionY, (centerWidth - 8) / 2, 20, class_2561.method_43470("Quitar ultimo"), button -> this.send(1, this.selectedPoint), true
         )
      );
      this.method_37063(
         new AdminSimpleButton(centerX, actionY + 26, centerWidth, 20, class_2561.method_43470("Limpiar ruta"), button -> this.send(2, this.selectedPoint), true)
      );
      this.method_37063(
         new AdminSimpleButton(
            rightX + 74,
            contentY + 75,
            rightWidth - 74,
            20,
            class_2561.method_43470("Corte: " + (this.selectedCut ? "ON" : "OFF")),
            button -> {
               // Toggling only changes local state and the draft; nothing is sent until a save
               // action, and the rebuild is needed to relabel the button.
               this.selectedCut = !this.selectedCut;
               rememberedCut = this.selectedCut;
               this.cutDrafts.put(this.editorKey(), this.selectedCut);
               this.method_41843();
            },
            this.selectedCut
         )
      );
      this.method_37063(
         new AdminSimpleButton(rightX, contentY + 104, rightWidth, 20, class_2561.method_43470("Guardar punto"), button -> this.send(7, this.selectedPoint), false)
      );
      this.method_37063(
         new AdminSimpleButton(
            rightX,
            contentY + 130,
            rightWidth,
            20,
            class_2561.method_43470("Guardar duracion default"),
            button -> this.send(5, this.selectedPoint),
            false
         )
      );
      this.method_37063(
         new AdminSimpleButton(rightX, contentY + 166, rightWidth, 20, class_2561.method_43470("Lanzar perfil"), button -> this.send(3, this.selectedPoint), false)
      );
      this.method_37063(new AdminSimpleButton(rightX, contentY + 192, rightWidth, 20, class_2561.method_43470("Detener"), button -> this.send(4, this.selectedPoint), true));
      this.method_37063(
         new AdminSimpleButton(rightX, contentY + 230, rightWidth, 20, class_2561.method_43470("Cinema ingame"), button -> this.send(6, this.selectedPoint), false)
      );
      int bottomY = panelY + panelHeight - 34;
      // Volver asks the server for action 20 instead of opening a screen locally; Cerrar only
      // closes the screen on the client.
      this.method_37063(
         new AdminSimpleButton(panelX + panelWidth / 2 - 146, bottomY, 138, 22, class_2561.method_43470("Volver"), button -> PlayTimeNetwork.sendAdminPanelAction(20), false)
      );
      this.method_37063(
         new AdminSimpleButton(panelX + panelWidth / 2 + 8, bottomY, 138, 22, class_2561.method_43470("Cerrar"), button -> this.field_22787.method_1507(null), false)
      );
   }

   private void addProfileButtons(int x, int y, int buttonWidth) {
      // At most 7 profiles show at once, 26 px apart; the offset is clamped again because a
      // refresh can shrink the list. With 10 profiles it ranges over 0..3.
      int rows = Math.min(7, this.profiles.size());
      this.profileScroll = Math.max(0, Math.min(this.profileScroll, Math.max(0, this.profiles.size() - rows)));

      for (int i = 0; i < rows; i++) {
         CinematicProfileEntry profile = this.profiles.get(this.profileScroll + i);
         class_2561 label = class_2561.method_43470((profile.active() ? "> " : "") + this.trim(profile.name(), 15) + " (" + profile.points() + ")");
         // Clicking sends action 8 with the profile's own index(), not its row or list position.
         this.method_37063(new AdminSimpleButton(x, y + i * 26, buttonWidth, 20, label, button -> this.send(8, profile.index()), false));
      }

      int half = (buttonWidth - 6) / 2;
      // The arrows sit at y+180, below the seventh row at y+156, and are disabled at either end of
      // the list.
      AdminSimpleButton previous = new AdminSimpleButton(x, y + 180, half, 18, class_2561.method_43470("<"), button -> this.scrollProfiles(-7), false);
      previous.field_22763 = this.profileScroll > 0;
      this.method_37063(previous);
      AdminSimpleButton next = new AdminSimpleButton(
         x + half + 6, y + 180, half, 18, class_2561.method_43470(">"), button -> this.scrollProfiles(7), false
      );
      next.field_22763 = this.profileScroll + rows < this.profiles.size();
      this.method_37063(next);
   }

   private void addPointButtons(int x, int y, int buttonWidth, int maxY) {
      int rowY = y;
      // Rows that fit between y and maxY at 24 px each: for the layout from method_25426 that is
      // (184 - 18) / 24 = 6. pointRows stays at least 1 even with no keyframes, while rows may be
      // 0.
      int rows = Math.min(this.keyframes.size(), Math.max(0, (maxY - rowY) / 24));
      this.pointRows = Math.max(1, rows);
      this.pointScroll = Math.max(0, Math.min(this.pointScroll, Math.max(0, this.keyframes.size() - this.pointRows)));

      for (int i = 0; i < rows; i++) {
         // index is the list position captured by the click handler, which selectPoint clamps
         // again.
         int index = this.pointScroll + i;
         CinematicKeyframeEntry keyframe = this.keyframes.get(index);
         String mode = keyframe.cut() ? "CORTE" : keyframe.durationSeconds() + "s";
         class_2561 label = class_2561.method_43470(
            (this.selectedPoint == index ? "> " : "")
               + keyframe.index()
               + ". "
               + this.shortNumber(keyframe.x())
               + ", "
               + this.shortNumber(keyframe.y())
               + ", "
               + this.shortNumber(keyframe.z())
               + "  "
               + mode
         );
         // Cut points are highlighted and show CORTE instead of a duration.
         this.method_37063(new AdminSimpleButton(x, rowY, buttonWidth, 20, label, button -> this.selectPoint(index), keyframe.cut()));
         rowY += 24;
      }

      int half = (buttonWidth - 6) / 2;
      // Paging moves by a full page of pointRows.
      AdminSimpleButton previous = new AdminSimpleButton(x, maxY, half, 18, class_2561.method_43470("< Anteriores"), button -> this.scrollPoints(-this.pointRows), false);
      previous.field_22763 = this.pointScroll > 0;
      this.method_37063(previous);
      AdminSimpleButton next = new AdminSimpleButton(
         x + half + 6, maxY, half, 18, class_2561.method_43470("Siguientes >"), button -> this.scrollPoints(this.pointRows), false
      );
      next.field_22763 = this.pointScroll + this.pointRows < this.keyframes.size();
      this.method_37063(next);
   }

   /**
    * Nothing changes per tick; the screen only updates on input or a server refresh.
    */
   @Override
   public void method_25393() {
   }

   /**
    * Left empty so no default background is drawn; method_25394 draws its own backdrop first.
    */
   public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
   }

   public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
      // The layout values are recomputed with the same formulas as method_25426 so labels line up
      // with the widgets built there.
      AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -6768943, 10);
      int panelWidth = this.getPanelWidth();
      int panelHeight = this.getPanelHeight();
      int panelX = (this.field_22789 - panelWidth) / 2;
      int panelY = this.getPanelY(panelHeight);
      int contentX = panelX + 24;
      int contentY = panelY + 72;
      int contentWidth = panelWidth - 48;
      int leftWidth = Math.max(120, Math.min(158, contentWidth / 4));
      int rightWidth = Math.max(170, Math.min(230, contentWidth / 3));
      int gap = 12;
      int centerX = contentX + leftWidth + gap;
      int rightX = contentX + contentWidth - rightWidth;
      this.renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
      guiGraphics.method_27534(this.field_22793, TITLE, this.field_22789 / 2, panelY + 14, -986638);
      guiGraphics.method_51433(
         this.field_22793,
         this.field_22793.method_27523("Perfiles, cortes y duracion por punto.", Math.max(0, panelWidth - 194)),
         panelX + 24,
         panelY + 38,
         -6768943,
         false
      );
      guiGraphics.method_51433(this.field_22793, "Perfiles", contentX, contentY + 4, -3754612, false);
      guiGraphics.method_51433(this.field_22793, "Puntos de " + this.trim(this.activeProfileName, 24), centerX, contentY + 4, -3754612, false);
      guiGraphics.method_51433(this.field_22793, "Nombre perfil:", rightX, contentY + 4, -3754612, false);
      guiGraphics.method_51433(this.field_22793, "Punto seleccionado: " + this.selectedPointLabel(), rightX, contentY + 48, -6768943, false);
      guiGraphics.method_51433(this.field_22793, "Duracion al siguiente:", rightX, contentY + 64, -986638, false);
      guiGraphics.method_51433(
         this.field_22793,
         "Estado: " + (this.playing ? "REPRODUCIENDO" : "EN ESPERA"),
         rightX,
         contentY + 256,
         this.playing ? -7228518 : -6768943,
         false
      );
      // See totalSeconds for how the estimate is summed.
      guiGraphics.method_51433(this.field_22793, "Total aprox: " + this.totalSeconds() + "s", rightX, contentY + 270, -6768943, false);
      if (!this.message.isEmpty()) {
         guiGraphics.method_51433(this.field_22793, this.trim(this.message, 74), contentX, panelY + panelHeight - 54, -7228518, false);
      }

      // Widgets are drawn last, on top of the panel and labels.
      super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
   }

   /**
    * Returning false keeps the game running while this screen is open.
    */
   public boolean method_25421() {
      return false;
   }

   /**
    * Selecting a point also stores it in the static fields and takes the cut flag from the
    * keyframe; the rebuild then rebinds the duration box to the new point's draft key.
    */
   private void selectPoint(int index) {
      this.selectedPoint = this.clampSelectedPoint(index);
      rememberedSelectedPoint = this.selectedPoint;
      if (this.selectedPoint >= 0 && this.selectedPoint < this.keyframes.size()) {
         CinematicKeyframeEntry keyframe = this.keyframes.get(this.selectedPoint);
         this.selectedCut = keyframe.cut();
         rememberedCut = this.selectedCut;
      }

      this.method_41843();
   }

   private void send(int action, int selectedIndex) {
      // Negative indices are sent as 0. After actions 8, 9 and 11 (the select, new and delete
      // profile buttons) the remembered point resets to 0 for the next screen; other actions
      // remember the sent index.
      int safeSelectedIndex = Math.max(0, selectedIndex);
      rememberedSelectedPoint = action != 8 && action != 9 && action != 11 ? safeSelectedIndex : 0;
      // Every action carries the parsed duration, the cut flag and the profile box text,
      // regardless of which button sent it.
      PlayTimeNetwork.sendAdminCinematicAction(
         action, this.parseDuration(), safeSelectedIndex, this.selectedCut, this.profileNameBox == null ? "" : this.profileNameBox.method_1882()
      );
      // After save point (7) or save default duration (5) the point's drafts are dropped, so the
      // next rebuild reads the keyframe values again.
      if (action == 7 || action == 5) {
         this.drafts.remove(this.editorKey() + ":duration");
         this.cutDrafts.remove(this.editorKey());
      }

      // Likewise the name draft is dropped after new profile (9) or rename (10).
      if (action == 10 || action == 9) {
         this.drafts.remove(this.activeProfileIndex + ":profile");
      }
   }

   private int parseDuration() {
      try {
         // Commas count as decimal points, then the value must be a whole number and is clamped to
         // 1..600: "2,0" gives 2, "0" gives 1, "900" gives 600. "2.5", an empty box or any other
         // text throws, and the catch falls back.
         return Math.max(1, Math.min(600, new BigDecimal(this.durationBox.method_1882().trim().replace(',', '.')).intValueExact()));
      } catch (RuntimeException exception) {
         // The fallback is the selected keyframe's stored duration, or the default segment length
         // when there are no keyframes.
         return this.keyframes.isEmpty() ? this.initialSegmentSeconds : this.keyframes.get(this.selectedPoint).durationSeconds();
      }
   }

   /**
    * Returns 0 for an empty list even though no point exists, so callers check isEmpty or the size
    * before indexing.
    */
   private int clampSelectedPoint(int index) {
      if (this.keyframes.isEmpty()) {
         return 0;
      } else {
         return Math.max(0, Math.min(index, this.keyframes.size() - 1));
      }
   }

   /**
    * Initial text for the duration box when no draft exists.
    */
   private String selectedDurationText() {
      return this.selectedPoint >= 0 && this.selectedPoint < this.keyframes.size()
         ? String.valueOf(this.keyframes.get(this.selectedPoint).durationSeconds())
         : String.valueOf(this.initialSegmentSeconds);
   }

   /**
    * Shows the keyframe's own index() field, or "ninguno" when the profile has no points.
    */
   private String selectedPointLabel() {
      return this.keyframes.isEmpty() ? "ninguno" : String.valueOf(this.keyframes.get(this.selectedPoint).index());
   }

   private void refreshFromServer(
      int segmentSeconds,
      boolean playing,
      List<CinematicKeyframeEntry> keyframes,
      List<CinematicProfileEntry> profiles,
      List<CinematicCueEntry> cues,
      int activeProfileIndex,
      String activeProfileName,
      boolean recording,
      String message
   ) {
      // A profile change is detected by index only, before the fields are overwritten; it resets
      // the selection and the point scroll to the start.
      boolean profileChanged = this.activeProfileIndex != activeProfileIndex;
      this.initialSegmentSeconds = Math.max(1, segmentSeconds);
      this.playing = playing;
      this.keyframes = List.copyOf(keyframes);
      this.profiles = List.copyOf(profiles);
      this.cues = List.copyOf(cues);
      this.activeProfileIndex = Math.max(0, activeProfileIndex);
      this.activeProfileName = activeProfileName != null && !activeProfileName.isBlank() ? activeProfileName : "Principal";
      this.recording = recording;
      this.message = message == null ? "" : message;
      // Otherwise the current selection is kept and clamped, so position 6 becomes 3 if only 4
      // keyframes came back.
      this.selectedPoint = this.clampSelectedPoint(profileChanged ? 0 : this.selectedPoint);
      rememberedSelectedPoint = this.selectedPoint;
      if (profileChanged) {
         this.pointScroll = 0;
      }

      // selectedCut is not set here; the rebuild reruns method_25426, which takes it from
      // cutDrafts or the keyframe.
      this.method_41843();
   }

   private String editorKey() {
      // Identifies the profile and point being edited, such as "2:4" for position 4 in profile 2;
      // used for the duration and cut drafts.
      return this.activeProfileIndex + ":" + this.selectedPoint;
   }

   private void bindField(String key, class_342 box, String initialValue) {
      // The text is set before the listener is registered, so showing the initial value does not
      // create a draft; after that every change is stored under key.
      box.method_1852(this.drafts.getOrDefault(key, initialValue));
      box.method_1863(value -> this.drafts.put(key, value));
      this.fields.put(key, box);
   }

   // Rebuilds the widgets while keeping focus and cursor position on the same text field.
   @Override
   protected void method_41843() {
      String focusedKey = null;
      int cursor = 0;

      // The focused box is found by identity among the current boxes; only its key is carried
      // across, because init creates new boxes.
      for (Map.Entry<String, class_342> entry : this.fields.entrySet()) {
         if (entry.getValue() == this.method_25399()) {
            focusedKey = entry.getKey();
            cursor = entry.getValue().method_1881();
            break;
         }
      }

      super.method_41843();
      // fields now holds the new boxes under the same keys, and a null key finds nothing. The
      // cursor is clamped in case the new text is shorter.
      class_342 focused = this.fields.get(focusedKey);
      if (focused != null) {
         this.method_25395(focused);
         focused.method_1875(Math.min(cursor, focused.method_1882().length()));
         focused.method_1884(focused.method_1881());
      }
   }

   private void scrollProfiles(int amount) {
      // Pages by 7 and clamps so the last page is full: with 10 profiles, scrolling forward from 0
      // stops at 3.
      this.profileScroll = Math.max(0, Math.min(this.profileScroll + amount, Math.max(0, this.profiles.size() - 7)));
      this.method_41843();
   }

   private void scrollPoints(int amount) {
      // Same clamp for points, using the page size set by the last addPointButtons call.
      this.pointScroll = Math.max(0, Math.min(this.pointScroll + amount, Math.max(0, this.keyframes.size() - this.pointRows)));
      this.method_41843();
   }

   /**
    * Sums the durations leading out of every point except the last, skipping cut points and
    * counting each as at least 1 second: durations 5, (cut), 0, 9 give 5 + 1 = 6.
    */
   private int totalSeconds() {
      int total = 0;

      for (int i = 0; i < this.keyframes.size() - 1; i++) {
         if (!this.keyframes.get(i).cut()) {
            total += Math.max(1, this.keyframes.get(i).durationSeconds());
         }
      }

      return total;
   }

   private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
      AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, panelHeight, -6768943, 58);
   }

   /**
    * The panel is 24 px narrower than the window, clamped to 320..820; on a 300 px window it stays
    * 320 wide and panelX becomes -10.
    */
   private int getPanelWidth() {
      return Math.max(320, Math.min(820, this.field_22789 - 24));
   }

   /**
    * Same for height with a 16 px margin, clamped to 320..430.
    */
   private int getPanelHeight() {
      return Math.max(320, Math.min(430, this.field_22790 - 16));
   }

   /**
    * Centered vertically but never above 8 px; a 400 px tall window gives a 384 px panel at y 8.
    */
   private int getPanelY(int panelHeight) {
      return Math.max(8, (this.field_22790 - panelHeight) / 2);
   }

   /**
    * Locale.ROOT keeps '.' as the decimal separator in any locale; 12.345 becomes "12.3".
    */
   private String shortNumber(double value) {
      return String.format(Locale.ROOT, "%.1f", value);
   }

   /**
    * Long text keeps maxChars - 3 characters plus "...", so for the limits used here the result is
    * exactly maxChars long: a 17 character name with a limit of 15 becomes 12 characters and
    * "...". Null becomes empty.
    */
   private String trim(String text, int maxChars) {
      String value = text == null ? "" : text;
      if (value.length() <= maxChars) {
         return value;
      } else {
         return value.substring(0, Math.max(0, maxChars - 3)) + "...";
      }
   }
}
