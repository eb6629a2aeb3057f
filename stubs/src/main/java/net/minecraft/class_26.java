// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PersistentStateManager: saved data by name, read from and written to
 * &lt;dataDir&gt;/&lt;name&gt;.dat. The file is the stand-in's own binary NBT form: a compound
 * {"data": state, "DataVersion": 3955} (see class_2520.write).
 */
public class class_26 {
    private final Path dataDir;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path dataDir) {
        this.dataDir = dataDir;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            class_2487 tag = readFile(id);
            // The saved DataVersion is never read and no data fixing runs here, unlike the game,
            // which upgrades older saved data before deserializing. The registry lookup passed is
            // always empty, where the game passes its own registries.
            state = tag != null ? type.deserializer().apply(tag.method_10562("data"), class_7225.class_7874.EMPTY) : type.constructor().get();
            loaded.put(id, state);
        }
        return (T) state;
    }

    public <T extends class_18> T method_20786(class_18.class_8645<T> type, String id) {
        return loaded.containsKey(id) || Files.exists(file(id)) ? method_17924(type, id) : null;
    }

    public void method_123(String id, class_18 state) {
        loaded.put(id, state);
    }

    private Path file(String id) {
        return dataDir.resolve(id + ".dat");
    }

    private class_2487 readFile(String id) {
        Path path = file(id);
        if (!Files.exists(path)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(path); DataInputStream data = new DataInputStream(new BufferedInputStream(in))) {
            if (data.readByte() != 10) {
                throw new IOException("not a compound");
            }
            return (class_2487) class_2520.read((byte) 10, data);
        } catch (IOException e) {
            System.err.println("[stand-in] cannot read saved data " + path + ": " + e);
            return null;
        }
    }

    /** save: writes every dirty state and marks it clean. */
    public void method_125() {
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            class_18 state = e.getValue();
            if (!state.method_79()) {
                continue;
            }
            class_2487 root = new class_2487();
            root.method_10566("data", state.method_75(new class_2487(), class_7225.class_7874.EMPTY));
            root.method_10569("DataVersion", 3955);
            Path path = file(e.getKey());
            try {
                Files.createDirectories(dataDir);
                Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
                try (OutputStream out = Files.newOutputStream(tmp); DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out))) {
                    data.writeByte(10);
                    root.write(data);
                }
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
                state.method_78(false);
            } catch (IOException ex) {
                System.err.println("[stand-in] cannot save saved data " + path + ": " + ex);
            }
        }
    }
}
