package com.lanlevan.twooutils.util;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

public final class TwooSavedDataType {
    private TwooSavedDataType() {
    }

    /**
     * The name is not part of the 1.21.1 type; callers pass it again to method_17924. No data fixer
     * type is given.
     */
    public static <T extends class_18> class_18.class_8645<T> create(String name, Supplier<T> constructor,
            BiFunction<class_2487, class_7225.class_7874, T> loader) {
        return new class_18.class_8645<>(constructor, loader, null);
    }
}
