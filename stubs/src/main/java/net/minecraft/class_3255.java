// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** AbstractFileResourcePack: metadata comes from the pack's pack.mcmeta. */
public abstract class class_3255 implements class_3262 {
    private final class_9224 info;

    protected class_3255(class_9224 info) {
        this.info = info;
    }

    @Override
    public <T> T method_14407(class_3270<T> metaReader) throws IOException {
        class_7367<InputStream> supplier = method_14410("pack.mcmeta");
        if (supplier == null) {
            return null;
        }
        try (InputStream in = supplier.get()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return json.has(metaReader.method_14420()) ? metaReader.method_14421(json.getAsJsonObject(metaReader.method_14420())) : null;
        } catch (RuntimeException e) {
            // Malformed JSON or a failing section reader throws IOException here; the game logs
            // such metadata errors and returns null.
            throw new IOException("Invalid pack.mcmeta in " + info.comp_2329(), e);
        }
    }

    @Override
    public class_9224 method_56926() {
        return info;
    }
}
