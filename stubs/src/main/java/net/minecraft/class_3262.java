// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

/** ResourcePack: files by root path or by resource id. */
public interface class_3262 extends AutoCloseable {
    class_7367<InputStream> method_14410(String... segments);

    class_7367<InputStream> method_14405(class_3264 type, class_2960 id);

    void method_14408(class_3264 type, String namespace, String prefix, class_7664 consumer);

    Set<String> method_14406(class_3264 type);

    <T> T method_14407(class_3270<T> metaReader) throws IOException;

    class_9224 method_56926();

    default String method_14409() {
        return method_56926().comp_2329();
    }

    @Override
    void close();

    /** ResultConsumer: one found resource. */
    @FunctionalInterface
    interface class_7664 extends BiConsumer<class_2960, class_7367<InputStream>> {
    }
}
