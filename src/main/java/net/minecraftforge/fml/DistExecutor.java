/*
 * Runs code only on a matching side: unsafeRunWhenOn asks Fabric Loader for the current
 * environment and calls the supplier only on a match, so the runnable is never even created on the
 * other side.
 */
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> runnableSupplier) {
        if (matches(dist)) {
            runnableSupplier.get().run();
        }
    }

    private static boolean matches(Dist dist) {
        EnvType environmentType = FabricLoader.getInstance().getEnvironmentType();
        // CLIENT pairs with EnvType.CLIENT and DEDICATED_SERVER with EnvType.SERVER; any other
        // Dist value never matches.
        return (dist == Dist.CLIENT && environmentType == EnvType.CLIENT)
            || (dist == Dist.DEDICATED_SERVER && environmentType == EnvType.SERVER);
    }
}
