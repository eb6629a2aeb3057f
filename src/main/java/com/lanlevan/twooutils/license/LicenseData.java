package com.lanlevan.twooutils.license;

import com.lanlevan.twooutils.util.TwooSavedDataType;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Estado de licencia de cada mundo.
 */
public class LicenseData extends SavedData {
    /**
     * Key under which this record lives in the overworld data storage. Changing it makes existing
     * worlds load a fresh record with a new instance id.
     */
    private static final String DATA_NAME = "twoutilsmod_license_v3";
    private static final SavedData.Factory<LicenseData> TYPE =
            TwooSavedDataType.create(DATA_NAME, LicenseData::new, LicenseData::load);

    private boolean activated;
    /**
     * Defaults to true so that a world saved without a RemoteAllowed entry is not blocked. load
     * applies the same rule.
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

    /**
     * Marks the record dirty so a newly created instance id gets written. load also goes through
     * here, so every loaded record is dirty as well and is saved again.
     */
    public LicenseData() {
        instanceId = UUID.randomUUID().toString();
        setDirty();
    }

    public static LicenseData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE, DATA_NAME);
    }

    public static LicenseData load(CompoundTag tag, HolderLookup.Provider lookup) {
        LicenseData data = new LicenseData();
        data.activated = tag.getBoolean("Activated");
        data.remoteAllowed = !tag.contains("RemoteAllowed") || tag.getBoolean("RemoteAllowed");
        data.remoteBlockReason = tag.getString("RemoteBlockReason");
        data.activatedByName = tag.getString("ActivatedByName");
        data.activatedByUuid = tag.getString("ActivatedByUuid");
        data.activatedAtMillis = tag.getLong("ActivatedAtMillis");
        // The instance id must stay stable across restarts. Only a record missing it gets a new
        // random id, which is then persisted because the record is dirty.
        data.instanceId = tag.contains("InstanceId")
                ? tag.getString("InstanceId") : UUID.randomUUID().toString();
        data.licenseId = tag.getString("LicenseId");
        data.panelText = tag.getString("PanelText");
        // The decode/encode round trip stores the policy in normalized form rather than the raw
        // text.
        data.modulePolicy = tag.contains("ModulePolicy")
                ? ModulePolicy.encode(ModulePolicy.decode(tag.getString("ModulePolicy")))
                : ModulePolicy.defaultEncoded();
        // A record without a global policy falls back to this world's module policy, not to the
        // default.
        data.globalModulePolicy = tag.contains("GlobalModulePolicy")
                ? ModulePolicy.encode(ModulePolicy.decode(tag.getString("GlobalModulePolicy")))
                : data.modulePolicy;
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putBoolean("Activated", activated);
        tag.putBoolean("RemoteAllowed", remoteAllowed);
        tag.putString("RemoteBlockReason", remoteBlockReason);
        tag.putString("ActivatedByName", activatedByName);
        tag.putString("ActivatedByUuid", activatedByUuid);
        tag.putLong("ActivatedAtMillis", activatedAtMillis);
        tag.putString("InstanceId", instanceId);
        tag.putString("LicenseId", licenseId);
        tag.putString("PanelText", panelText);
        tag.putString("ModulePolicy", modulePolicy);
        tag.putString("GlobalModulePolicy", globalModulePolicy);
        return tag;
    }

    public boolean isActivated() {
        // A stored activation counts only while remote validation allows it. Blocking suspends it
        // without erasing the license data.
        return activated && remoteAllowed;
    }

    public boolean hasStoredActivation() {
        // Ignores remoteAllowed, so a remotely blocked license still counts here.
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
        setDirty();
    }

    public void setGlobalModulePolicy(String value) {
        globalModulePolicy = ModulePolicy.encode(ModulePolicy.decode(value));
        setDirty();
    }

    public void setRemoteValidation(boolean allowed, String reason) {
        remoteAllowed = allowed;
        // The reason is cleared whenever access is allowed.
        remoteBlockReason = allowed ? "" : sanitize(reason, 128);
        setDirty();
    }

    /**
     * Keeps licenseId and the activating player's details. Because activated becomes false,
     * hasStoredActivation also turns false.
     */
    public void rejectStoredActivation(String reason) {
        activated = false;
        remoteAllowed = false;
        remoteBlockReason = sanitize(reason, 128);
        panelText = "";
        setDirty();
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
        activatedByName = playerName;
        activatedByUuid = playerUuid;
        activatedAtMillis = timestampMillis;
        licenseId = sanitize(license, 64);
        panelText = sanitize(text, 48);
        setGlobalModulePolicy(globalPolicy);
        setModulePolicy(policy);
        setDirty();
    }

    /**
     * Null becomes empty, and the value is trimmed before it is cut. For example, "  abcdef " with
     * max 4 gives "abcd".
     */
    private static String sanitize(String value, int maxLength) {
        String stripped = value == null ? "" : value.trim();
        return stripped.length() > maxLength ? stripped.substring(0, maxLength) : stripped;
    }
}
