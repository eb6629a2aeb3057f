/*
 * Collects a license string, sends it with PlayTimeNetwork.sendLicenseSubmit, and shows the
 * outcome once handleResult receives a result code. submitting, status and statusError are the
 * shared state. submit sets submitting and a connecting message; typing clears an old result while
 * idle; handleResult clears submitting and stores the localized message. updateButtonState
 * recomputes the Activate button's enabled flag after each of these changes. If the result arrives
 * while a different screen is shown, the message goes to the player's chat instead. Closing
 * returns to the parent screen.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.network.PlayTimeNetwork;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class AdminLicenseActivationScreen extends class_437 {
    /**
     * This character limit is applied to the text box through method_1880.
     */
    private static final int MAX_LICENSE_LENGTH = 64;
    private final class_437 parent;
    private class_342 licenseBox;
    private class_4185 activateButton;
    /**
     * An empty status means there is no outcome yet, and method_25394 shows the help text instead.
     */
    private String status = "";
    private boolean statusError;
    /**
     * This flag is true from submit until handleResult. While it is set, repeat submits are
     * blocked and typing does not clear the connecting message.
     */
    private boolean submitting;

    public AdminLicenseActivationScreen(class_437 parent) {
        super(class_2561.method_43471("twooutils.admin.activation.title"));
        this.parent = parent;
    }

    /**
     * The code is localized first, so the same message appears on screen or in chat. If this
     * screen is not current and the player (field_1724) is null, the message is dropped.
     */
    public static void handleResult(boolean valid, String code, String fallbackMessage) {
        class_310 minecraft = class_310.method_1551();
        class_437 current = minecraft.field_1755;
        String message = localizedResult(code, fallbackMessage);
        if (current instanceof AdminLicenseActivationScreen screen) {
            screen.submitting = false;
            screen.statusError = !valid;
            screen.status = message;
            screen.updateButtonState();
            return;
        }
        if (minecraft.field_1724 != null) {
            minecraft.field_1724.method_7353(class_2561.method_43470(message), false);
        }
    }

    @Override
    protected void method_25426() {
        int panelWidth = this.panelWidth();
        int panelHeight = this.panelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        int contentX = panelX + 18;
        int contentWidth = Math.max(20, panelWidth - 36);
        int fieldY = this.fieldY(panelY, panelHeight);
        // method_25426 can run more than once on the same instance, so the typed text is carried
        // from the old box into the new one.
        String previousValue = this.licenseBox == null ? "" : this.licenseBox.method_1882();
        this.licenseBox = new class_342(
                this.field_22793,
                contentX + 7,
                fieldY + 7,
                Math.max(12, contentWidth - 14),
                16,
                class_2561.method_43471("twooutils.admin.activation.field"));
        this.licenseBox.method_1880(MAX_LICENSE_LENGTH);
        this.licenseBox.method_1858(false);
        this.licenseBox.method_1868(-986638);
        this.licenseBox.method_1860(-4538170);
        this.licenseBox.method_1852(previousValue);
        // Editing while no request is pending clears the previous result so the help text returns.
        // During a request the connecting message is kept.
        this.licenseBox.method_1863(value -> {
            if (!this.submitting) {
                this.status = "";
                this.statusError = false;
            }
            this.updateButtonState();
        });
        this.method_37063(this.licenseBox);

        int buttonY = panelY + panelHeight - 38;
        // The two buttons split the content width with an 8 px gap. At the 520 maximum panel
        // width, contentWidth is 484 and each button is 238 wide.
        int buttonWidth = Math.max(12, (contentWidth - 8) / 2);
        this.method_37063(new AdminSimpleButton(
                contentX,
                buttonY,
                buttonWidth,
                24,
                class_2561.method_43471("twooutils.admin.activation.back"),
                button -> this.method_25419(),
                false));
        this.activateButton = this.method_37063(new AdminSimpleButton(
                contentX + buttonWidth + 8,
                buttonY,
                buttonWidth,
                24,
                class_2561.method_43471("twooutils.admin.activation.activate"),
                button -> this.submit(),
                false,
                true));
        // This call must come after both widgets exist, because updateButtonState does nothing
        // while either is null.
        this.updateButtonState();
        this.method_48265(this.licenseBox);
        this.licenseBox.method_25365(true);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int panelWidth = this.panelWidth();
        int panelHeight = this.panelHeight();
        int x = (this.field_22789 - panelWidth) / 2;
        int y = (this.field_22790 - panelHeight) / 2;
        int contentX = x + 18;
        int contentWidth = Math.max(20, panelWidth - 36);
        int fieldY = this.fieldY(y, panelHeight);

        AdminModuleVisuals.renderBackdrop(graphics, this.field_22789, this.field_22790, -6768943, 0);
        AdminModuleVisuals.renderPanel(graphics, x, y, panelWidth, panelHeight, -6768943, 42);
        graphics.method_51439(this.field_22793, this.field_22785, contentX, y + 17, -986638, false);
        String subtitle = class_2561.method_43471("twooutils.admin.activation.subtitle").getString();
        graphics.method_51433(this.field_22793, this.field_22793.method_27523(subtitle, contentWidth), contentX, y + 53, -4538170, false);

        graphics.method_51439(this.field_22793, class_2561.method_43471("twooutils.admin.activation.field"), contentX, fieldY - 13, -986638, false);
        // The field frame colour depends on the box's method_25370 state. The inner fill is then
        // drawn 1 px inset over it.
        graphics.method_25294(contentX, fieldY, contentX + contentWidth, fieldY + 27, this.licenseBox.method_25370() ? -6768943 : 0xFF41464D);
        graphics.method_25294(contentX + 1, fieldY + 1, contentX + contentWidth - 1, fieldY + 26, 0xFF151719);

        // A non-blank status replaces the help text. The help text uses a neutral colour, and a
        // status uses one colour for errors and another for success or a pending request.
        String message = this.status.isBlank() ? class_2561.method_43471("twooutils.admin.activation.help").getString() : this.status;
        int color = this.status.isBlank() ? -4538170 : this.statusError ? -2909542 : -7228518;
        int lineY = fieldY + 38;
        int bottom = y + panelHeight - 46;
        // Wrapped lines are clipped to the area between the field and the buttons. Math.max keeps
        // the rectangle from inverting on a short panel. The loop also stops before a line would
        // cross bottom, with font height plus 3 px between lines.
        graphics.method_44379(contentX, lineY, contentX + contentWidth, Math.max(lineY, bottom));
        for (class_5481 line : this.field_22793.method_1728(class_2561.method_43470(message), contentWidth)) {
            if (lineY + this.field_22793.field_2000 > bottom) {
                break;
            }
            graphics.method_51430(this.field_22793, line, contentX, lineY, color, false);
            lineY += this.field_22793.field_2000 + 3;
        }
        graphics.method_44380();

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void submit() {
        // Repeat clicks while submitting and blank or whitespace-only input are ignored. The
        // untrimmed text is the one sent.
        if (this.submitting || this.licenseBox == null || this.licenseBox.method_1882().trim().isEmpty()) {
            return;
        }
        this.submitting = true;
        this.statusError = false;
        this.status = class_2561.method_43471("twooutils.admin.activation.connecting").getString();
        this.updateButtonState();
        PlayTimeNetwork.sendLicenseSubmit(this.licenseBox.method_1882());
    }

    private void updateButtonState() {
        if (this.activateButton != null && this.licenseBox != null) {
            this.activateButton.field_22763 = !this.submitting && !this.licenseBox.method_1882().trim().isEmpty();
        }
    }

    private int panelWidth() {
        // The width is the window width minus 20, clamped to 60..520.
        return Math.min(520, Math.max(60, this.field_22789 - 20));
    }

    private int panelHeight() {
        // The height is the window height minus 20, clamped to 160..242.
        return Math.min(242, Math.max(160, this.field_22790 - 20));
    }

    private int fieldY(int panelY, int panelHeight) {
        // The field sits 97 px below the panel top, or panelHeight - 88 on shorter panels. At the
        // minimum height of 160 that is 72.
        return panelY + Math.min(97, panelHeight - 88);
    }

    private static String localizedResult(String code, String fallbackMessage) {
        // A null code is treated as empty, which falls through to the default branch.
        String key = switch (code == null ? "" : code) {
            case "activated", "already_activated_here", "already_active" ->
                "twooutils.admin.activation.result.activated";
            case "invalid_license", "missing_fields" ->
                "twooutils.admin.activation.result.invalid";
            case "already_used" ->
                "twooutils.admin.activation.result.used";
            case "disabled", "license_disabled" ->
                "twooutils.admin.activation.result.disabled";
            case "expired" ->
                "twooutils.admin.activation.result.expired";
            case "busy", "registry_busy" ->
                "twooutils.admin.activation.result.busy";
            case "forbidden" ->
                "twooutils.admin.activation.result.forbidden";
            case "connection_failed", "registry_unavailable", "signing_unavailable", "encryption_unavailable" ->
                "twooutils.admin.activation.result.connection";
            case "invalid_response", "registry_error", "invalid_request", "invalid_json", "invalid_instance", "invalid_encrypted_request", "invalid_request_id", "method_not_allowed", "payload_too_large" ->
                "twooutils.admin.activation.result.backend";
            // An unknown code yields an empty key, which makes the method use the fallback
            // message.
            default -> "";
        };
        if (!key.isBlank()) {
            return class_2561.method_43471(key).getString();
        }
        String fallback = fallbackMessage == null ? "" : fallbackMessage.trim();
        // The fallback is the given message trimmed. If it is null or blank, the generic backend
        // error text is shown instead.
        return fallback.isBlank() ? class_2561.method_43471("twooutils.admin.activation.result.backend").getString() : fallback;
    }
}
