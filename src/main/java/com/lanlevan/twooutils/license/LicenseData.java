/*
 * Holds one world's license state: an activation flag, who activated it and when, a license id,
 * panel text, two module policy strings and a remote-validation gate that can block an activation.
 * get fetches the instance from the server's storage through TYPE under DATA_NAME, which is built
 * from the no-argument constructor and load. load reads the same tag keys that method_75 writes.
 * Every mutator, and the constructor, ends with a call to method_80 after changing fields.
 */
package com.lanlevan.twooutils.license;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Estado de licencia de cada mundo.
 */
public class LicenseData extends class_18 {
    /**
     * The same name is passed to TYPE and to get, so the two must stay equal for both to address
     * one stored entry.
     */
    private static final String DATA_NAME = "twoutilsmod_license_v3";
    private static final class_18.class_8645<LicenseData> TYPE =
            TwooSavedDataType.create(DATA_NAME, LicenseData::new, LicenseData::load);

    private boolean activated;
    /**
     * Defaults to true, so a fresh instance is gated only by activated.
     */
    private boolean remoteAllowed = true;
    private String remoteBlockReason = "";
    private String activatedByName = "";
    private String activatedByUuid = "";
    private long activatedAtMillis;
    private String instanceId;
    private String licenseId = "";
    private String panelText = "";
    private String modulePolicy = ModulePolicy.defaultEncoded();
    private String globalModulePolicy = ModulePolicy.defaultEncoded();

    public LicenseData() {
        instanceId = UUID.randomUUID().toString();
        method_80();
    }

    public static LicenseData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static LicenseData load(class_2487 tag, class_7225.class_7874 lookup) {
        LicenseData data = new LicenseData();
        data.activated = tag.method_10577("Activated");
        // A tag without the RemoteAllowed key counts as allowed, matching the field default; only
        // an explicit false blocks.
        data.remoteAllowed = !tag.method_10545("RemoteAllowed") || tag.method_10577("RemoteAllowed");
        data.remoteBlockReason = tag.method_10558("RemoteBlockReason");
        data.activatedByName = tag.method_10558("ActivatedByName");
        data.activatedByUuid = tag.method_10558("ActivatedByUuid");
        data.activatedAtMillis = tag.method_10537("ActivatedAtMillis");
        // The constructor has already made a random id, and a second fresh one is made here when
        // the key is absent, so a saved id is kept only if present.
        data.instanceId = tag.method_10545("InstanceId")
                ? tag.method_10558("InstanceId") : UUID.randomUUID().toString();
        data.licenseId = tag.method_10558("LicenseId");
        data.panelText = tag.method_10558("PanelText");
        // The saved string is re-encoded from its decoded form, so the field always holds
        // ModulePolicy.encode output; a missing key gives the default.
        data.modulePolicy = tag.method_10545("ModulePolicy")
                ? ModulePolicy.encode(ModulePolicy.decode(tag.method_10558("ModulePolicy")))
                : ModulePolicy.defaultEncoded();
        // Falls back to this world's modulePolicy, not the default, so a tag holding only
        // ModulePolicy ends with both policies equal.
        data.globalModulePolicy = tag.method_10545("GlobalModulePolicy")
                ? ModulePolicy.encode(ModulePolicy.decode(tag.method_10558("GlobalModulePolicy")))
                : data.modulePolicy;
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 lookup) {
        // Key names here must match those read in load, or the value reloads as its missing-key
        // fallback.
        tag.method_10556("Activated", activated);
        tag.method_10556("RemoteAllowed", remoteAllowed);
        tag.method_10582("RemoteBlockReason", remoteBlockReason);
        tag.method_10582("ActivatedByName", activatedByName);
        tag.method_10582("ActivatedByUuid", activatedByUuid);
        tag.method_10544("ActivatedAtMillis", activatedAtMillis);
        tag.method_10582("InstanceId", instanceId);
        tag.method_10582("LicenseId", licenseId);
        tag.method_10582("PanelText", panelText);
        tag.method_10582("ModulePolicy", modulePolicy);
        tag.method_10582("GlobalModulePolicy", globalModulePolicy);
        return tag;
    }

    /**
     * Example: activated=true, remoteAllowed=false, licenseId "X" gives false here but true from
     * hasStoredActivation, which ignores remoteAllowed and instead needs a non-blank licenseId.
     */
    public boolean isActivated() {
        return activated && remoteAllowed;
    }

    public boolean hasStoredActivation() {
        return activated && !licenseId.isBlank();
    }

    public String getRemoteBlockReason() {
        return remoteBlockReason;
    }

    public String getActivatedByName() {
        return activatedByName;
    }

    public String getActivatedByUuid() {
        return activatedByUuid;
    }

    public long getActivatedAtMillis() {
        return activatedAtMillis;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getPanelText() {
        return panelText;
    }

    public String getModulePolicy() {
        return modulePolicy;
    }

    public String getGlobalModulePolicy() {
        return globalModulePolicy;
    }

    public void setModulePolicy(String value) {
        modulePolicy = ModulePolicy.encode(ModulePolicy.decode(value));
        method_80();
    }

    public void setGlobalModulePolicy(String value) {
        globalModulePolicy = ModulePolicy.encode(ModulePolicy.decode(value));
        method_80();
    }

    public void setRemoteValidation(boolean allowed, String reason) {
        remoteAllowed = allowed;
        // The reason is kept only when blocked, trimmed and cut to 128 characters; allowing clears
        // it, and a null reason becomes "".
        remoteBlockReason = allowed ? "" : sanitize(reason, 128);
        method_80();
    }

    /**
     * Unlike setRemoteValidation, this also clears activated and panelText, but keeps licenseId
     * and the activator fields; hasStoredActivation turns false through activated.
     */
    public void rejectStoredActivation(String reason) {
        activated = false;
        remoteAllowed = false;
        remoteBlockReason = sanitize(reason, 128);
        panelText = "";
        method_80();
    }

    public void activate(
            String playerName,
            String playerUuid,
            long timestampMillis,
            String license,
            String text,
            String policy,
            String globalPolicy) {
        activated = true;
        remoteAllowed = true;
        remoteBlockReason = "";
        // Player name and uuid are stored as given, while license and text are trimmed and capped
        // at 64 and 48 characters.
        activatedByName = playerName;
        activatedByUuid = playerUuid;
        activatedAtMillis = timestampMillis;
        licenseId = sanitize(license, 64);
        panelText = sanitize(text, 48);
        // Each policy setter calls method_80 itself, so one activate call runs it three times.
        setGlobalModulePolicy(globalPolicy);
        setModulePolicy(policy);
        method_80();
    }

    /**
     * Trims before measuring, so "  abcd " with maxLength 2 becomes "ab"; null yields "".
     */
    private static String sanitize(String value, int maxLength) {
        String stripped = value == null ? "" : value.trim();
        return stripped.length() > maxLength ? stripped.substring(0, maxLength) : stripped;
    }
}
