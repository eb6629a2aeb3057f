// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.google.gson.JsonObject;
import java.io.IOException;

/** ResourcePackProfile: a pack that can be opened, with its title and description. */
public class class_3288 {
    private static final class_3270<JsonObject> PACK_SECTION = new class_3270<>() {
        @Override
        public String method_14420() {
            return "pack";
        }

        @Override
        public JsonObject method_14421(JsonObject json) {
            return json;
        }
    };

    private final class_9224 info;
    private final class_7680 packFactory;
    private final class_7679 metaData;
    private final class_9225 position;

    public class_3288(class_9224 info, class_7680 packFactory, class_7679 metaData, class_9225 position) {
        this.info = info;
        this.packFactory = packFactory;
        this.metaData = metaData;
        this.position = position;
    }

    /** create: null when the pack has no readable "pack" section in pack.mcmeta. */
    public static class_3288 method_45275(class_9224 info, class_7680 packFactory, class_3264 type, class_9225 position) {
        try (class_3262 pack = packFactory.method_52424(info)) {
            JsonObject section = pack.method_14407(PACK_SECTION);
            if (section == null) {
                return null;
            }
            // The description is read as a plain string, so a JSON text object makes create return
            // null; the game parses it as text.
            String description = section.has("description") ? section.get("description").getAsString() : "";
            // A missing pack_format becomes 0 here, though the game requires it, and no
            // compatibility check is made.
            int format = section.has("pack_format") ? section.get("pack_format").getAsInt() : 0;
            return new class_3288(info, packFactory, new class_7679(class_2561.method_43470(description), format), position);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public String method_14463() {
        return info.comp_2329();
    }

    public class_9224 method_56933() {
        return info;
    }

    public class_2561 method_14457() {
        return info.comp_2330();
    }

    public class_2561 method_14459() {
        return metaData.comp_1580();
    }

    public class_9225 method_56934() {
        return position;
    }

    public class_3262 method_14458() {
        return packFactory.method_52425(info, metaData);
    }

    /** InsertionPosition. */
    public enum class_3289 {
        field_14280,
        field_14281
    }

    /** Metadata: description and pack format of pack.mcmeta. */
    public record class_7679(class_2561 comp_1580, int comp_1581) {
    }

    /** PackFactory. */
    public interface class_7680 {
        class_3262 method_52424(class_9224 info);

        class_3262 method_52425(class_9224 info, class_7679 metadata);
    }
}
