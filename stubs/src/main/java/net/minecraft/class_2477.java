// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Language: translations read from the mod's lang JSON on the classpath
 * (assets/twoutilsmod/lang/&lt;code&gt;.json), the chosen language over en_us; a missing key
 * translates to itself. Stand-in: {@link #setLanguage(String)} picks the language (default en_us).
 */
public class class_2477 {
    private static volatile class_2477 instance = new class_2477("en_us");

    private final String code;
    private final Map<String, String> translations = new HashMap<>();

    private class_2477(String code) {
        this.code = code;
        load("en_us");
        if (!"en_us".equals(code)) {
            load(code);
        }
    }

    private void load(String lang) {
        String path = "assets/twoutilsmod/lang/" + lang + ".json";
        ClassLoader loader = class_2477.class.getClassLoader();
        try (InputStream in = loader == null ? null : loader.getResourceAsStream(path)) {
            if (in == null) {
                return;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                translations.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            System.err.println("[stand-in] cannot read " + path + ": " + e);
        }
    }

    public static class_2477 method_10517() {
        return instance;
    }

    /** Stand-in: switches the language all texts translate to. */
    public static void setLanguage(String code) {
        String lang = code == null || code.isBlank() ? "en_us" : code.toLowerCase(Locale.ROOT);
        if (!lang.equals(instance.code)) {
            instance = new class_2477(lang);
        }
    }

    /** Stand-in: the current language code. */
    public String getCode() {
        return code;
    }

    public String method_48307(String key) {
        return method_4679(key, key);
    }

    public String method_4679(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    public boolean method_4678(String key) {
        return translations.containsKey(key);
    }
}
