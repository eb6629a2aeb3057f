/*
 * Shows an editor for 3D skybox settings, split into five pages chosen from tabs in a left rail.
 * The constructor copies a Skybox3DSettings into mutable fields. Each page's buttons, sliders and
 * hex text boxes write into those fields, and discrete choices go through refresh so typed colour
 * text is kept when the widgets are built again. Saving sends a new Skybox3DSettings through
 * PlayTimeNetwork, with the aurora values passed through unchanged from the settings the screen
 * was opened with. Panel size and the compact layout both follow from the current screen width and
 * height.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;
import com.lanlevan.twooutils.skybox.Skybox3DData;
import com.lanlevan.twooutils.skybox.Skybox3DSettings;

import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_357;
import net.minecraft.class_437;

/**
 * Holds a working copy of the settings. Nothing leaves the screen until submit builds and sends a
 * new settings object, so closing or going back discards every edit.
 */
public class AdminSkybox3DScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Skybox");
    /**
     * The array index is the page number. The length of this array sets how many tabs are built,
     * so it must stay aligned with PAGE_DESCRIPTIONS and with the page switch in method_25426.
     */
    private static final String[] PAGE_NAMES = { "ENTORNO", "COLOR", "NUCLEO", "PARTICULAS", "ESTRELLAS" };
    private static final String[] PAGE_DESCRIPTIONS = {
            "Estructura global, movimiento y profundidad",
            "Paleta atmosferica y transicion cinematografica",
            "Posicion, escala, luz y pulso del nucleo",
            "Materia flotante independiente del entorno",
            "Lluvia direccional de estrellas"
    };
    /**
     * Upper bounds only. getPanelWidth and getPanelHeight shrink the panel below these on small
     * screens.
     */
    private static final int PANEL_MAX_WIDTH = 820;
    private static final int PANEL_MAX_HEIGHT = 430;

    private boolean active;
    private int preset;
    private boolean cloudsEnabled;
    private boolean animated;
    private int shape;
    private int quantity;
    private int speed;
    private int depth;
    private int parallax;
    private int fog;
    private int quality;
    private String baseHex;
    private String accentHex;
    private int coreHorizontal;
    private int coreVertical;
    private int coreSize;
    private int coreBrightness;
    private int corePulse;
    private boolean particlesEnabled;
    private int particleAmount;
    private int particleSize;
    private int particleSpeed;
    private boolean starRainEnabled;
    private int starDirection;
    private int starAmount;
    private int starSpeed;
    /**
     * Kept so submit can pass the aurora values through, since this screen has no controls for
     * them.
     */
    private final Skybox3DSettings originalSettings;
    private final String message;
    /**
     * Survives each widget rebuild, so the chosen tab stays selected after refresh.
     */
    private int page;
    /**
     * Null until initColorPage first runs. captureColorValues skips a null box, so the stored hex
     * strings remain as they were.
     */
    private class_342 baseColorBox;
    private class_342 accentColorBox;

    /**
     * A null message is stored as an empty string, so the blank check in method_25394 hides it
     * instead of failing.
     */
    public AdminSkybox3DScreen(Skybox3DSettings settings, String message) {
        super(TITLE);
        this.active = settings.active();
        this.preset = settings.preset();
        this.cloudsEnabled = settings.cloudsEnabled();
        this.animated = settings.animated();
        this.shape = settings.shape();
        this.quantity = settings.quantity();
        this.speed = settings.speed();
        this.depth = settings.depth();
        this.parallax = settings.parallax();
        this.fog = settings.fog();
        this.quality = settings.quality();
        this.baseHex = settings.baseHex();
        this.accentHex = settings.accentHex();
        this.coreHorizontal = settings.coreHorizontal();
        this.coreVertical = settings.coreVertical();
        this.coreSize = settings.coreSize();
        this.coreBrightness = settings.coreBrightness();
        this.corePulse = settings.corePulse();
        this.particlesEnabled = settings.particlesEnabled();
        this.particleAmount = settings.particleAmount();
        this.particleSize = settings.particleSize();
        this.particleSpeed = settings.particleSpeed();
        this.starRainEnabled = settings.starRainEnabled();
        this.starDirection = settings.starDirection();
        this.starAmount = settings.starAmount();
        this.starSpeed = settings.starSpeed();
        this.originalSettings = settings;
        this.message = message == null ? "" : message;
    }

    /**
     * Builds the screen from the given settings and message and hands it to method_1507 on the
     * class_310.method_1551() instance.
     */
    public static void open(Skybox3DSettings settings, String message) {
        class_310.method_1551().method_1507(new AdminSkybox3DScreen(settings, message));
    }

    @Override
    protected void method_25426() {
        // The same geometry is worked out again in method_25394, so both methods must change
        // together. Example: panelWidth 820 with the wide rail of 148 gives a content area 640
        // wide, starting 164 right of panelX.
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        boolean compact = isCompact();
        int railWidth = compact ? 104 : 148;
        int contentX = panelX + railWidth + 16;
        int contentWidth = panelWidth - railWidth - 32;
        int tabsY = panelY + (compact ? 47 : 105);
        int tabGap = compact ? 3 : 7;
        int tabWidth = railWidth - 24;

        // One tab per page name, stacked vertically. The wide layout steps by 22 + 7 = 29, so tab
        // 3 sits at tabsY + 87.
        for (int i = 0; i < PAGE_NAMES.length; i++) {
            // Copied into its own variable because the lambda cannot capture the changing loop
            // counter i.
            int tab = i;
            method_37063(new AdminSimpleButton(
                    panelX + 12,
                    tabsY + i * ((compact ? 19 : 22) + tabGap),
                    tabWidth,
                    compact ? 19 : 22,
                    class_2561.method_43470(PAGE_NAMES[i]),
                    button -> refresh(() -> this.page = tab),
                    false,
                    this.page == i));
        }

        // Any page value other than 1 to 4 falls to the environment page. Each init method
        // receives the content x and width in place of the panel ones, so their "centred" widgets
        // are centred within the content area.
        switch (this.page) {
            case 1 -> initColorPage(contentX, panelY, contentWidth, contentX, contentWidth);
            case 2 -> initCorePage(contentX, panelY, contentWidth, contentX, contentWidth);
            case 3 -> initParticlePage(contentX, panelY, contentWidth, contentX, contentWidth);
            case 4 -> initStarPage(contentX, panelY, contentWidth, contentX, contentWidth);
            default -> initEnvironmentPage(contentX, panelY, contentWidth, contentX, contentWidth);
        }

        int footerY = panelY + panelHeight - 30;
        // Width is (contentWidth - 16) / 3, clamped to 78..118. With contentWidth 640 this gives
        // 208, clamped to 118. The gap becomes (640 - 354) / 2 = 143, so the third button ends
        // exactly at the right edge of the content area.
        int footerWidth = Math.max(78, Math.min(118, (contentWidth - 16) / 3));
        int footerGap = Math.max(4, (contentWidth - footerWidth * 3) / 2);
        method_37063(new AdminSimpleButton(contentX, footerY, footerWidth, 21,
                class_2561.method_43470("Guardar"), button -> submit(), false, true));
        method_37063(new AdminSimpleButton(contentX + footerWidth + footerGap, footerY, footerWidth, 21,
                class_2561.method_43470("Volver"), button -> PlayTimeNetwork.sendAdminPanelAction(20), false));
        method_37063(new AdminSimpleButton(contentX + (footerWidth + footerGap) * 2, footerY, footerWidth, 21,
                class_2561.method_43470("Cerrar"), button -> this.field_22787.method_1507(null), false));
    }

    /**
     * Builds the top row of three toggles, a row of four shape choices (ids 0 to 3), two rows of
     * paired percent sliders and a centred row of three quality choices. Vertical offsets differ
     * between the compact and wide layouts.
     */
    private void initEnvironmentPage(int panelX, int panelY, int panelWidth, int contentX, int contentWidth) {
        boolean compact = isCompact();
        int y = panelY + (compact ? 67 : 100);
        int gap = 6;
        // Three equal toggles with two 6-pixel gaps. Integer division can leave up to 2 pixels
        // unused on the right.
        int toggleWidth = (contentWidth - gap * 2) / 3;
        method_37063(new AdminSimpleButton(contentX, y, toggleWidth, compact ? 20 : 23,
                class_2561.method_43470(this.active ? "Skybox: ON" : "Skybox: OFF"),
                button -> refresh(() -> this.active = !this.active), false, this.active));
        method_37063(new AdminSimpleButton(contentX + toggleWidth + gap, y, toggleWidth, compact ? 20 : 23,
                class_2561.method_43470(this.cloudsEnabled ? "Nubes: ON" : "Nubes: OFF"),
                button -> refresh(() -> this.cloudsEnabled = !this.cloudsEnabled), false, this.cloudsEnabled));
        method_37063(new AdminSimpleButton(contentX + (toggleWidth + gap) * 2, y, toggleWidth, compact ? 20 : 23,
                class_2561.method_43470(this.animated ? "Movimiento: ON" : "Movimiento: OFF"),
                button -> refresh(() -> this.animated = !this.animated), false, this.animated));

        int shapeY = y + (compact ? 27 : 42);
        int shapeWidth = (contentWidth - gap * 3) / 4;
        addShapeButton(contentX, shapeY, shapeWidth, 0, "Caos");
        addShapeButton(contentX + shapeWidth + gap, shapeY, shapeWidth, 1, "Tunel");
        addShapeButton(contentX + (shapeWidth + gap) * 2, shapeY, shapeWidth, 2, "Anillos");
        addShapeButton(contentX + (shapeWidth + gap) * 3, shapeY, shapeWidth, 3, "Ciudadela");

        int sliderY = shapeY + (compact ? 27 : 40);
        int sliderGap = 10;
        int sliderWidth = (contentWidth - sliderGap) / 2;
        method_37063(new PercentSlider(contentX, sliderY, sliderWidth, "Cantidad", this.quantity, value -> this.quantity = value));
        method_37063(new PercentSlider(contentX + sliderWidth + sliderGap, sliderY, sliderWidth, "Velocidad", this.speed, value -> this.speed = value));

        int secondRowY = sliderY + (compact ? 26 : 32);
        method_37063(new PercentSlider(contentX, secondRowY, sliderWidth, "Profundidad", this.depth, value -> this.depth = value));
        method_37063(new PercentSlider(contentX + sliderWidth + sliderGap, secondRowY, sliderWidth, "Paralaje", this.parallax, value -> this.parallax = value));

        int qualityY = secondRowY + (compact ? 26 : 38);
        int qualityWidth = Math.min(142, (contentWidth - 12) / 3);
        // Centres the three quality buttons plus their two 6-pixel gaps. Here panelX and
        // panelWidth are the content values.
        int qualitiesX = panelX + (panelWidth - qualityWidth * 3 - 12) / 2;
        addQualityButton(qualitiesX, qualityY, qualityWidth, 0, "Baja");
        addQualityButton(qualitiesX + qualityWidth + 6, qualityY, qualityWidth, 1, "Media");
        addQualityButton(qualitiesX + (qualityWidth + 6) * 2, qualityY, qualityWidth, 2, "Alta");
    }

    /**
     * Shows four presets, two hex text boxes side by side and a centred fog slider. The boxes are
     * created fresh from baseHex and accentHex each time this page is built.
     */
    private void initColorPage(int panelX, int panelY, int panelWidth, int contentX, int contentWidth) {
        boolean compact = isCompact();
        int y = panelY + (compact ? 68 : 104);
        int gap = 6;
        int presetWidth = (contentWidth - gap * 3) / 4;
        addPresetButton(contentX, y, presetWidth, 0, "Grieta");
        addPresetButton(contentX + presetWidth + gap, y, presetWidth, 1, "Azur");
        addPresetButton(contentX + (presetWidth + gap) * 2, y, presetWidth, 2, "Carmesi");
        addPresetButton(contentX + (presetWidth + gap) * 3, y, presetWidth, 3, "Esmeralda");

        int colorY = y + (compact ? 29 : 50);
        int colorWidth = (contentWidth - 12) / 2;
        this.baseColorBox = new class_342(this.field_22793, contentX, colorY, colorWidth, 20, class_2561.method_43470("Color base"));
        // Caps box input at 16 characters. The text is not checked here; parseHex only uses it for
        // the preview, and submit sends it as typed.
        this.baseColorBox.method_1880(16);
        this.baseColorBox.method_1852(this.baseHex);
        method_37063(this.baseColorBox);
        this.accentColorBox = new class_342(this.field_22793, contentX + colorWidth + 12, colorY, colorWidth, 20,
                class_2561.method_43470("Color de energia"));
        this.accentColorBox.method_1880(16);
        this.accentColorBox.method_1852(this.accentHex);
        method_37063(this.accentColorBox);

        int fogY = colorY + (compact ? 28 : 58);
        int sliderWidth = Math.min(360, contentWidth);
        // The slider is at most 360 wide and is centred in the content area.
        method_37063(new PercentSlider(panelX + (panelWidth - sliderWidth) / 2, fogY, sliderWidth, "Niebla", this.fog,
                value -> this.fog = value));
    }

    private void initCorePage(int panelX, int panelY, int panelWidth, int contentX, int contentWidth) {
        boolean compact = isCompact();
        int y = panelY + (compact ? 70 : 112);
        int gap = 10;
        int sliderWidth = (contentWidth - gap) / 2;
        method_37063(new PercentSlider(contentX, y, sliderWidth, "Posicion horizontal", this.coreHorizontal,
                value -> this.coreHorizontal = value));
        method_37063(new PercentSlider(contentX + sliderWidth + gap, y, sliderWidth, "Posicion vertical", this.coreVertical,
                value -> this.coreVertical = value));
        int secondY = y + (compact ? 29 : 40);
        method_37063(new PercentSlider(contentX, secondY, sliderWidth, "Tamano", this.coreSize,
                value -> this.coreSize = value));
        method_37063(new PercentSlider(contentX + sliderWidth + gap, secondY, sliderWidth, "Brillo", this.coreBrightness,
                value -> this.coreBrightness = value));
        int thirdY = secondY + (compact ? 29 : 40);
        int centeredWidth = Math.min(360, contentWidth);
        method_37063(new PercentSlider(panelX + (panelWidth - centeredWidth) / 2, thirdY, centeredWidth, "Pulsacion",
                this.corePulse, value -> this.corePulse = value));
    }

    private void initParticlePage(int panelX, int panelY, int panelWidth, int contentX, int contentWidth) {
        boolean compact = isCompact();
        int y = panelY + (compact ? 70 : 108);
        // The toggle is capped at 300 wide and centred. Its label and highlight follow
        // particlesEnabled as it was when the page was built.
        int toggleWidth = Math.min(300, contentWidth);
        method_37063(new AdminSimpleButton(panelX + (panelWidth - toggleWidth) / 2, y, toggleWidth, 23,
                class_2561.method_43470(this.particlesEnabled ? "Particulas: ACTIVADAS" : "Particulas: DESACTIVADAS"),
                button -> refresh(() -> this.particlesEnabled = !this.particlesEnabled), false, this.particlesEnabled));
        int sliderY = y + (compact ? 30 : 48);
        int gap = 10;
        int sliderWidth = (contentWidth - gap) / 2;
        method_37063(new PercentSlider(contentX, sliderY, sliderWidth, "Cantidad", this.particleAmount,
                value -> this.particleAmount = value));
        method_37063(new PercentSlider(contentX + sliderWidth + gap, sliderY, sliderWidth, "Tamano", this.particleSize,
                value -> this.particleSize = value));
        int speedY = sliderY + (compact ? 30 : 42);
        int centeredWidth = Math.min(360, contentWidth);
        method_37063(new PercentSlider(panelX + (panelWidth - centeredWidth) / 2, speedY, centeredWidth, "Velocidad",
                this.particleSpeed, value -> this.particleSpeed = value));
    }

    /**
     * Shows the star-rain toggle, four direction choices (ids 0 to 3, down/up/left/right by label)
     * and the amount and speed sliders.
     */
    private void initStarPage(int panelX, int panelY, int panelWidth, int contentX, int contentWidth) {
        boolean compact = isCompact();
        int y = panelY + (compact ? 68 : 104);
        int toggleWidth = Math.min(300, contentWidth);
        method_37063(new AdminSimpleButton(panelX + (panelWidth - toggleWidth) / 2, y, toggleWidth, 23,
                class_2561.method_43470(this.starRainEnabled ? "Lluvia estelar: ACTIVADA" : "Lluvia estelar: DESACTIVADA"),
                button -> refresh(() -> this.starRainEnabled = !this.starRainEnabled), false, this.starRainEnabled));
        int directionsY = y + (compact ? 29 : 46);
        int gap = 6;
        int directionWidth = (contentWidth - gap * 3) / 4;
        addDirectionButton(contentX, directionsY, directionWidth, 0, "Abajo");
        addDirectionButton(contentX + directionWidth + gap, directionsY, directionWidth, 1, "Arriba");
        addDirectionButton(contentX + (directionWidth + gap) * 2, directionsY, directionWidth, 2, "Izquierda");
        addDirectionButton(contentX + (directionWidth + gap) * 3, directionsY, directionWidth, 3, "Derecha");
        int sliderY = directionsY + (compact ? 29 : 46);
        int sliderGap = 10;
        int sliderWidth = (contentWidth - sliderGap) / 2;
        method_37063(new PercentSlider(contentX, sliderY, sliderWidth, "Cantidad", this.starAmount,
                value -> this.starAmount = value));
        method_37063(new PercentSlider(contentX + sliderWidth + sliderGap, sliderY, sliderWidth, "Velocidad",
                this.starSpeed, value -> this.starSpeed = value));
    }

    @Override
    public void method_25393() {
        if (this.baseColorBox != null) {
        }
        if (this.accentColorBox != null) {
        }
    }

    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws the backdrop, panel, rail and workspace section first. The super call comes last,
        // so whatever it draws lands on top of this background.
        AdminModuleVisuals.renderBackdrop(guiGraphics, this.field_22789, this.field_22790, -6768943, 17);
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        boolean compact = isCompact();
        int railWidth = compact ? 104 : 148;
        int workspaceX = panelX + railWidth + 16;
        int workspaceWidth = panelWidth - railWidth - 32;
        renderPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        renderSkyboxRail(guiGraphics, panelX, panelY, railWidth, panelHeight);
        AdminModuleVisuals.renderSection(guiGraphics, workspaceX - 8, panelY + (compact ? 36 : 62),
                workspaceWidth + 16, panelHeight - (compact ? 72 : 114), -6768943);
        guiGraphics.method_27534(this.field_22793, TITLE, workspaceX + workspaceWidth / 2, panelY + 13, -986638);
        // The page description is hidden in compact mode because the workspace section starts
        // higher there (36 instead of 62).
        if (!compact) {
            guiGraphics.method_25300(this.field_22793, PAGE_DESCRIPTIONS[this.page], workspaceX + workspaceWidth / 2, panelY + 34,
                    -6768943);
        }
        renderSectionLabels(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        // The message is shortened to 72 characters. Its colour depends only on whether the text
        // starts with "No ".
        if (!this.message.isBlank()) {
            guiGraphics.method_25300(this.field_22793, trim(this.message, 72), workspaceX + workspaceWidth / 2,
                    panelY + panelHeight - 43,
                    this.message.startsWith("No ") ? -2909542 : -7228518);
        }
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws fixed captions only in the wide layout. Their y offsets are hard-coded to match that
     * layout's rows; for example, on page 0 the shape row is at panelY + 142 and its caption at
     * panelY + 132.
     */
    private void renderSectionLabels(class_332 guiGraphics, int panelX, int panelY, int panelWidth, int panelHeight) {
        if (isCompact()) {
            return;
        }
        int railWidth = isCompact() ? 104 : 148;
        int contentX = panelX + railWidth + 16;
        int contentWidth = panelWidth - railWidth - 32;
        int workspaceCenter = contentX + contentWidth / 2;
        switch (this.page) {
            case 0 -> {
                guiGraphics.method_51433(this.field_22793, "Forma del entorno", contentX, panelY + 132, -3754612, false);
                guiGraphics.method_25300(this.field_22793, "Calidad geometrica", workspaceCenter, panelY + 238, -6768943);
            }
            case 1 -> {
                guiGraphics.method_51433(this.field_22793, "Presets con transicion epica de 3.4 segundos", contentX, panelY + 88,
                        -3754612, false);
                guiGraphics.method_51433(this.field_22793, "Color base", contentX, panelY + 142, -6768943, false);
                guiGraphics.method_51433(this.field_22793, "Energia", contentX + (contentWidth - 12) / 2 + 12, panelY + 142,
                        -6768943, false);
                renderPalettePreview(guiGraphics, contentX, panelY + 202, contentWidth);
            }
            case 2 -> guiGraphics.method_25300(this.field_22793, "La posicion se distribuye alrededor de toda la esfera 3D", workspaceCenter,
                    panelY + 242, -4538170);
            // On the particles page the hint text and its colour follow particlesEnabled.
            case 3 -> guiGraphics.method_25300(this.field_22793, this.particlesEnabled
                    ? "Las particulas conservan profundidad y paralaje propios"
                    : "Activa las particulas para incorporarlas al entorno", workspaceCenter, panelY + 238,
                    this.particlesEnabled ? -7228518 : -4538170);
            case 4 -> guiGraphics.method_25300(this.field_22793, "Direccion global sincronizada para todos los jugadores",
                    workspaceCenter, panelY + 238, -4538170);
            default -> {
            }
        }
    }

    public boolean method_25421() {
        return false;
    }

    /**
     * Does not use refresh. Typed colours are captured first and then overwritten by the preset's
     * defaults. If the capture came later, the old box text would replace the new defaults again.
     */
    private void addPresetButton(int x, int y, int buttonWidth, int id, String label) {
        method_37063(new AdminSimpleButton(x, y, buttonWidth, 23,
                class_2561.method_43470(this.preset == id ? "> " + label : label), button -> {
                    captureColorValues();
                    this.preset = id;
                    this.baseHex = Skybox3DData.defaultBaseHex(id);
                    this.accentHex = Skybox3DData.defaultAccentHex(id);
                    method_41843();
                }, false, this.preset == id));
    }

    /**
     * Shape, quality and direction buttons share one pattern. The current choice gets a "> "
     * prefix and the selected flag, and a click sets the id through refresh.
     */
    private void addShapeButton(int x, int y, int buttonWidth, int id, String label) {
        method_37063(new AdminSimpleButton(x, y, buttonWidth, 22,
                class_2561.method_43470(this.shape == id ? "> " + label : label),
                button -> refresh(() -> this.shape = id), false, this.shape == id));
    }

    private void addQualityButton(int x, int y, int buttonWidth, int id, String label) {
        method_37063(new AdminSimpleButton(x, y, buttonWidth, 22,
                class_2561.method_43470(this.quality == id ? "> " + label : label),
                button -> refresh(() -> this.quality = id), false, this.quality == id));
    }

    private void addDirectionButton(int x, int y, int buttonWidth, int id, String label) {
        method_37063(new AdminSimpleButton(x, y, buttonWidth, 22,
                class_2561.method_43470(this.starDirection == id ? "> " + label : label),
                button -> refresh(() -> this.starDirection = id), false, this.starDirection == id));
    }

    /**
     * Captures typed colour text before applying the change, then calls method_41843. Because
     * initColorPage builds new boxes from baseHex and accentHex, text that was never captured
     * would be lost.
     */
    private void refresh(Runnable change) {
        captureColorValues();
        change.run();
        method_41843();
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // Captures the typed hex text before the superclass handles the new width and height, so
        // that text is used if the colour boxes are built again.
        captureColorValues();
        super.method_25410(client, width, height);
    }

    /**
     * Copies the current text of any colour box that exists into baseHex or accentHex. A box from
     * an earlier visit to the colour page is still read after switching tabs.
     */
    private void captureColorValues() {
        if (this.baseColorBox != null) {
            this.baseHex = this.baseColorBox.method_1882();
        }
        if (this.accentColorBox != null) {
            this.accentHex = this.accentColorBox.method_1882();
        }
    }

    /**
     * Captures the colour boxes first so text typed but not yet captured is included. The
     * arguments must follow the constructor order of Skybox3DSettings: the 26 edited values first,
     * then the ten aurora values copied from originalSettings.
     */
    private void submit() {
        captureColorValues();
        PlayTimeNetwork.sendAdminSkybox3DSubmit(new Skybox3DSettings(this.active, this.preset, this.cloudsEnabled,
                this.animated, this.shape, this.quantity, this.speed, this.depth, this.parallax, this.fog, this.quality,
                this.baseHex, this.accentHex, this.coreHorizontal, this.coreVertical, this.coreSize, this.coreBrightness,
                this.corePulse, this.particlesEnabled, this.particleAmount, this.particleSize, this.particleSpeed,
                this.starRainEnabled, this.starDirection, this.starAmount, this.starSpeed,
                this.originalSettings.auroraEnabled(), this.originalSettings.auroraIntensity(),
                this.originalSettings.auroraCoverage(), this.originalSettings.auroraHeight(), this.originalSettings.auroraSpeed(),
                this.originalSettings.auroraWaviness(), this.originalSettings.auroraGlow(),
                this.originalSettings.auroraDirection(), this.originalSettings.auroraPrimaryHex(),
                this.originalSettings.auroraSecondaryHex()));
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth, int panelHeight) {
        AdminModuleVisuals.renderPanel(guiGraphics, x, y, panelWidth, panelHeight,
                -6768943, isCompact() ? 36 : 52);
        int railWidth = isCompact() ? 104 : 148;
        // A 1-pixel vertical divider at the rail's right edge, inset 2 pixels top and bottom.
        guiGraphics.method_25294(x + railWidth, y + 2, x + railWidth + 1, y + panelHeight - 2, 0xFF41464D);
    }

    private void renderSkyboxRail(class_332 graphics, int panelX, int panelY, int railWidth, int panelHeight) {
        // Quality is shown as its raw id (0 to 2), not by its button label.
        int centerX = panelX + railWidth / 2;
        graphics.method_25300(this.field_22793, "Skybox", centerX, panelY + 19, -986638);
        graphics.method_25300(this.field_22793, this.active ? "Activado" : "Desactivado", centerX, panelY + 35,
                this.active ? -7228518 : -4538170);
        if (!isCompact()) {
            graphics.method_25300(this.field_22793, "Calidad " + this.quality, centerX, panelY + panelHeight - 45,
                    -4538170);
            graphics.method_25300(this.field_22793, this.animated ? "Movimiento activo" : "Estatico", centerX,
                    panelY + panelHeight - 29, -4538170);
        }
    }

    /**
     * Draws a base-colour bar with stacked accent bands and a solid accent line along the bottom.
     * Unparseable hex text falls back to the built-in colours instead of failing.
     */
    private void renderPalettePreview(class_332 guiGraphics, int x, int y, int previewWidth) {
        int baseColor = parseHex(this.baseHex, 0x13092E);
        int accentColor = parseHex(this.accentHex, 0xB34CFF);
        int previewHeight = 32;
        guiGraphics.method_25294(x, y, x + previewWidth, y + previewHeight, 0xFF000000 | baseColor);
        int center = x + previewWidth / 2;
        // Bands are drawn widest first. Half-widths run 105, 84, 63, 42, 21 with alpha 20, 40, 60,
        // 80, 100, so the narrower, more opaque bands pile up toward the centre.
        for (int i = 5; i >= 1; i--) {
            int half = i * 21;
            int alpha = 20 + (5 - i) * 20;
            guiGraphics.method_25294(center - half, y + 3, center + half, y + previewHeight - 3, (alpha << 24) | accentColor);
        }
        guiGraphics.method_25294(x, y + previewHeight - 2, x + previewWidth, y + previewHeight, 0xFF000000 | accentColor);
    }

    /**
     * Trims the text, drops one leading "#", parses base 16 and keeps the low 24 bits. For
     * example, "#FF8800" gives 0xFF8800 and "1FFFFFF" gives 0xFFFFFF. Empty, malformed or
     * int-overflowing text such as "FFFFFFFF" throws inside the try and returns fallback.
     */
    private int parseHex(String value, int fallback) {
        try {
            String cleaned = value == null ? "" : value.trim();
            return Integer.parseInt(cleaned.startsWith("#") ? cleaned.substring(1) : cleaned, 16) & 0xFFFFFF;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Leaves an 8-pixel margin on each side. Example: field_22789 = 640 gives 624. The Math.max
     * keeps the result at least 1 on tiny screens.
     */
    private int getPanelWidth() {
        return Math.min(PANEL_MAX_WIDTH, Math.max(1, this.field_22789 - 16));
    }

    private int getPanelHeight() {
        return Math.min(PANEL_MAX_HEIGHT, Math.max(1, this.field_22790 - 10));
    }

    /**
     * Compact whenever the usable height is under 300. Example: field_22790 = 280 gives a panel
     * height of 270, which is compact; 480 gives 430, which is not.
     */
    private boolean isCompact() {
        return getPanelHeight() < 300;
    }

    /**
     * Longer text is cut to maxChars - 3 characters plus "...", so 72 yields at most 72
     * characters. The Math.max guards against maxChars below 3.
     */
    private String trim(String value, int maxChars) {
        return value.length() <= maxChars ? value : value.substring(0, Math.max(0, maxChars - 3)) + "...";
    }

    /**
     * Maps an int percentage from 0 to 100 onto field_22753 between 0 and 1. The setter writes
     * back into the screen's fields, and the next rebuild reads them as the initial value.
     */
    private static class PercentSlider extends class_357 {
        private final String label;
        private final IntConsumer setter;

        PercentSlider(int x, int y, int width, String label, int initialValue, IntConsumer setter) {
            // The initial value is clamped before scaling. For example, 150 becomes 100 and then
            // 1.0.
            super(x, y, width, 22, class_2561.method_43473(), class_3532.method_15340(initialValue, 0, 100) / 100.0D);
            this.label = label;
            this.setter = setter;
            // Called here because the superclass was given empty text. This sets the real "label:
            // N%" text before the slider is first drawn.
            method_25346();
        }

        @Override
        protected void method_25346() {
            // Example: field_22753 = 0.374 shows "Cantidad: 37%".
            method_25355(class_2561.method_43470(this.label + ": " + Math.round(this.field_22753 * 100.0D) + "%"));
        }

        @Override
        protected void method_25344() {
            // Rounds the same way as the label, so the stored value always matches the percentage
            // shown, clamped to 0..100.
            this.setter.accept(class_3532.method_15340((int) Math.round(this.field_22753 * 100.0D), 0, 100));
        }
    }
}
