package com.lanlevan.twooutils.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Emote picker opened from the chat's attachment menu. A channel is typed or picked from the
 * remembered ones, its emotes are listed as a paged grid of tiles, and clicking a tile sends the
 * emote's image URL through the parent chat screen.
 * <p>
 * The emote list comes from the service whose URL template is the system property
 * {@code twooutils.emotes}, with {@code {channel}} standing for the channel name. It answers a
 * JSON array, or an object whose {@code data} array holds it, of emotes with an {@code id} and a
 * {@code name}; images are taken from Twitch's emote CDN by id.
 */
public class TwitchEmotePickerScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("EMOTES DE TWITCH");
    private static final String SERVICE_PROPERTY = "twooutils.emotes";
    private static final String EMOTE_URL = "https://static-cdn.jtvnw.net/emoticons/v2/%s/default/dark/2.0";
    private static final int PANEL_MAX_WIDTH = 520;
    private static final int PANEL_HEIGHT = 340;
    private static final int TILE_SIZE = 40;
    private static final int TILE_STEP = 48;
    private static final int TILE_ROWS = 3;
    private static final int MAX_CHANNEL_BUTTONS = 6;
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(4)).build();

    private final TwooChatScreen parent;
    private class_342 channelBox;
    private String channelText = "";
    private List<Emote> emotes = List.of();
    private int page;
    private String status;
    private int statusColor;
    /**
     * Each search gets a new number; an answer for an older one is dropped.
     */
    private int searchId;

    public TwitchEmotePickerScreen(TwooChatScreen parent) {
        super(TITLE);
        this.parent = parent;
        boolean configured = !serviceTemplate().isEmpty();
        this.status = configured ? "Escribe un canal o elige uno reciente." : "No hay servicio de emotes configurado (" + SERVICE_PROPERTY + ").";
        this.statusColor = configured ? -4673371 : -38022;
    }

    @Override
    protected void method_25426() {
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        // A rebuild keeps the text being typed.
        this.channelText = this.channelBox == null ? this.channelText : this.channelBox.method_1882();
        this.channelBox = new class_342(this.field_22793, panelX + 24, panelY + 66, panelWidth - 148, 20, class_2561.method_43470("Canal de Twitch"));
        this.channelBox.method_1880(64);
        this.channelBox.method_1852(this.channelText);
        this.channelBox.method_47404(class_2561.method_43470("canal de Twitch"));
        method_37063(this.channelBox);
        method_48265(this.channelBox);
        method_37063(new AdminSimpleButton(panelX + panelWidth - 116, panelY + 65, 92, 22,
                class_2561.method_43470("Buscar"), button -> search(this.channelBox.method_1882()), false));

        // Remembered channels, newest first, as many as fit in one row.
        List<String> channels = TwooMultiplayerStyleConfig.getTwitchChannelHistory();
        int buttonWidth = (panelWidth - 48 - (MAX_CHANNEL_BUTTONS - 1) * 6) / MAX_CHANNEL_BUTTONS;
        for (int index = 0; index < Math.min(MAX_CHANNEL_BUTTONS, channels.size()); index++) {
            String channel = channels.get(index);
            method_37063(new AdminSimpleButton(panelX + 24 + index * (buttonWidth + 6), panelY + 92, buttonWidth, 18,
                    class_2561.method_43470(channel), button -> {
                this.channelBox.method_1852(channel);
                search(channel);
            }, false));
        }

        AdminSimpleButton prev = new AdminSimpleButton(panelX + 24, panelY + PANEL_HEIGHT - 38, 76, 22,
                class_2561.method_43470("Anterior"), button -> changePage(-1), false);
        prev.field_22763 = this.page > 0;
        method_37063(prev);
        AdminSimpleButton next = new AdminSimpleButton(panelX + 108, panelY + PANEL_HEIGHT - 38, 76, 22,
                class_2561.method_43470("Siguiente"), button -> changePage(1), false);
        next.field_22763 = this.page < getMaxPage();
        method_37063(next);
        method_37063(new AdminSimpleButton(panelX + panelWidth - 154, panelY + PANEL_HEIGHT - 38, 130, 22,
                class_2561.method_43470("Volver al chat"), button -> this.field_22787.method_1507(this.parent), false));
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, -1442840576);
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = getPanelY();
        renderPanel(guiGraphics, panelX, panelY, panelWidth);
        guiGraphics.method_27534(this.field_22793, TITLE, this.field_22789 / 2, panelY + 18, -462337);
        guiGraphics.method_25300(this.field_22793, "Click en un emote para enviarlo al chat", this.field_22789 / 2, panelY + 40, -15146);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470(this.status), this.field_22789 / 2, panelY + 118, this.statusColor);
        renderTiles(guiGraphics, panelX, panelY, panelWidth, mouseX, mouseY);
        guiGraphics.method_25300(this.field_22793, (this.page + 1) + "/" + (getMaxPage() + 1), this.field_22789 / 2, panelY + PANEL_HEIGHT - 32, -4673371);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Kept empty: method_25394 draws its own backdrop, which the default background would cover.
     */
    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter in the channel box searches.
        if ((keyCode == 257 || keyCode == 335) && this.channelBox != null && this.channelBox.method_25370()) {
            search(this.channelBox.method_1882());
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int index = getTileIndexAt(mouseX, mouseY);
            if (index >= 0) {
                this.parent.sendExternalMediaUrl(this.emotes.get(index).url());
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double delta) {
        if (delta > 0.0D && this.page > 0) {
            changePage(-1);
            return true;
        }
        if (delta < 0.0D && this.page < getMaxPage()) {
            changePage(1);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void search(String rawChannel) {
        // "https://www.twitch.tv/Name" and "Name" both give "name".
        String channel = (rawChannel == null ? "" : rawChannel.trim().toLowerCase(Locale.ROOT))
                .replaceAll("^.*/", "").replaceAll("[^a-z0-9_]", "");
        String template = serviceTemplate();
        if (template.isEmpty()) {
            setStatus("No hay servicio de emotes configurado (" + SERVICE_PROPERTY + ").", -38022);
            return;
        }
        if (channel.isEmpty()) {
            setStatus("Escribe el nombre de un canal.", -38022);
            return;
        }
        int id = ++this.searchId;
        this.emotes = List.of();
        this.page = 0;
        setStatus("Buscando emotes de " + channel + "...", -15146);
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(template.replace("{channel}", URLEncoder.encode(channel, StandardCharsets.UTF_8))))
                    .timeout(Duration.ofSeconds(8))
                    .header("User-Agent", "TwooUtils-Mod")
                    .GET()
                    .build();
        } catch (IllegalArgumentException exception) {
            setStatus("La URL del servicio de emotes no es valida.", -38022);
            return;
        }
        HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() < 200 || response.statusCode() >= 300) {
                        throw new IllegalStateException("HTTP " + response.statusCode());
                    }
                    return parseEmotes(response.body());
                })
                .whenComplete((found, error) -> class_310.method_1551().execute(() -> {
                    if (id != this.searchId) {
                        return;
                    }
                    if (error != null) {
                        setStatus("No se pudieron cargar los emotes de " + channel + ".", -38022);
                        return;
                    }
                    // Only channels that answered are remembered.
                    TwooMultiplayerStyleConfig.addTwitchChannel(channel);
                    this.emotes = found;
                    this.page = 0;
                    setStatus("Emotes encontrados: " + found.size(), -7228518);
                }));
    }

    /**
     * Entries without a plain id are skipped; a missing name shows the id.
     */
    private static List<Emote> parseEmotes(String body) {
        JsonElement root = JsonParser.parseString(body);
        JsonArray list = root.isJsonArray() ? root.getAsJsonArray() : root.getAsJsonObject().getAsJsonArray("data");
        List<Emote> result = new ArrayList<>();
        for (JsonElement element : list) {
            JsonObject emote = element.getAsJsonObject();
            String id = emote.has("id") ? emote.get("id").getAsString() : "";
            if (!id.matches("[A-Za-z0-9_]+")) {
                continue;
            }
            String name = emote.has("name") ? emote.get("name").getAsString() : id;
            result.add(new Emote(name, String.format(Locale.ROOT, EMOTE_URL, id)));
        }
        return List.copyOf(result);
    }

    private void setStatus(String message, int color) {
        this.status = message;
        this.statusColor = color;
        // Rebuilt so the page buttons and remembered channels follow the new state.
        method_37067();
        method_25426();
    }

    private void renderTiles(class_332 guiGraphics, int panelX, int panelY, int panelWidth, int mouseX, int mouseY) {
        int columns = getColumns(panelWidth);
        int startX = panelX + (panelWidth - columns * TILE_STEP + (TILE_STEP - TILE_SIZE)) / 2;
        int startY = panelY + 134;
        int first = this.page * columns * TILE_ROWS;
        int last = Math.min(this.emotes.size(), first + columns * TILE_ROWS);
        for (int index = first; index < last; index++) {
            int local = index - first;
            int x = startX + (local % columns) * TILE_STEP;
            int y = startY + (local / columns) * TILE_STEP;
            boolean hovered = mouseX >= x && mouseX < x + TILE_SIZE && mouseY >= y && mouseY < y + TILE_SIZE;
            guiGraphics.method_25294(x + 2, y + 2, x + TILE_SIZE + 2, y + TILE_SIZE + 2, -1442840576);
            guiGraphics.method_25294(x, y, x + TILE_SIZE, y + TILE_SIZE, hovered ? -30043 : -4606808);
            TwooChatOverlay.renderMediaThumbnail(guiGraphics, this.emotes.get(index).url(), x + 2, y + 2, TILE_SIZE - 4, TILE_SIZE - 4, 1.0F);
            if (hovered) {
                guiGraphics.method_51438(this.field_22793, class_2561.method_43470(this.emotes.get(index).name()), mouseX, mouseY);
            }
        }
    }

    /**
     * Repeats renderTiles' layout, so a click sends the tile that is highlighted. Returns -1 off
     * any tile.
     */
    private int getTileIndexAt(double mouseX, double mouseY) {
        int panelWidth = getPanelWidth();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int columns = getColumns(panelWidth);
        int startX = panelX + (panelWidth - columns * TILE_STEP + (TILE_STEP - TILE_SIZE)) / 2;
        int startY = getPanelY() + 134;
        int first = this.page * columns * TILE_ROWS;
        int last = Math.min(this.emotes.size(), first + columns * TILE_ROWS);
        for (int index = first; index < last; index++) {
            int local = index - first;
            int x = startX + (local % columns) * TILE_STEP;
            int y = startY + (local / columns) * TILE_STEP;
            if (mouseX >= x && mouseX < x + TILE_SIZE && mouseY >= y && mouseY < y + TILE_SIZE) {
                return index;
            }
        }
        return -1;
    }

    private void changePage(int amount) {
        this.page = Math.max(0, Math.min(getMaxPage(), this.page + amount));
        method_37067();
        method_25426();
    }

    private int getMaxPage() {
        int pageSize = getColumns(getPanelWidth()) * TILE_ROWS;
        return this.emotes.isEmpty() ? 0 : (this.emotes.size() - 1) / pageSize;
    }

    private static int getColumns(int panelWidth) {
        return Math.max(5, Math.min(9, (panelWidth - 48) / TILE_STEP));
    }

    private static String serviceTemplate() {
        return System.getProperty(SERVICE_PROPERTY, "").trim();
    }

    private void renderPanel(class_332 guiGraphics, int x, int y, int panelWidth) {
        guiGraphics.method_25294(x + 3, y + 3, x + panelWidth + 3, y + PANEL_HEIGHT + 3, -1442840576);
        guiGraphics.method_25294(x, y, x + panelWidth, y + PANEL_HEIGHT, -30043);
        guiGraphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + PANEL_HEIGHT - 1, -9755589);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + PANEL_HEIGHT - 2, -267120360);
        guiGraphics.method_25294(x + 2, y + 2, x + panelWidth - 2, y + 58, -12905436);
    }

    private int getPanelWidth() {
        return Math.min(PANEL_MAX_WIDTH, Math.max(320, this.field_22789 - 24));
    }

    private int getPanelY() {
        return Math.max(10, (this.field_22790 - PANEL_HEIGHT) / 2);
    }

    private record Emote(String name, String url) {
    }
}
