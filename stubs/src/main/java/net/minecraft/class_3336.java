// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Date;

/** BannedPlayerEntry: who, when, by whom, until when (null = forever) and why. */
public class class_3336 extends class_3330<GameProfile> {
    private final Date created;
    private final String source;
    private final Date expiry;
    private final String reason;

    public class_3336(GameProfile profile, Date created, String source, Date expiry, String reason) {
        super(profile);
        this.created = created == null ? new Date() : created;
        this.source = source == null ? "(Unknown)" : source;
        this.expiry = expiry;
        this.reason = reason == null ? "Banned by an operator." : reason;
    }

    public String method_14503() {
        return reason;
    }

    public String method_14501() {
        return source;
    }

    public Date method_14502() {
        return expiry;
    }
}
