package com.lanlevan.twooutils.cinematic;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Marcador del Director: clic en un bloque marca posiciones del plan de la cinematica guardada en
 * el item, Shift + clic marca la posicion del jugador y clic al aire abre el menu.
 */
public class DirectorMarkerItem extends class_1792 {
    /**
     * The selection travels in the stack's custom data, which the client also receives, so the
     * overlay renderer reads the same profile as the server.
     */
    private static final String TAG = "TwooDirectorMarker";

    public DirectorMarkerItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * A stack without a stored selection, or with an unknown mode, reads as no profile, FREE and
     * single seats. An unknown profile makes mark reopen the menu.
     */
    public static Selection selection(class_1799 stack) {
        class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461().method_10562(TAG);
        DirectorPlacementData.Mode mode = DirectorPlacementData.Mode.FREE;
        for (DirectorPlacementData.Mode candidate : DirectorPlacementData.Mode.values()) {
            if (candidate.name().equals(tag.method_10558("Mode"))) {
                mode = candidate;
            }
        }
        return new Selection(tag.method_10558("Profile"), mode, tag.method_10577("AllSeats"));
    }

    /**
     * Other custom data on the stack is kept; only this item's entry is replaced.
     */
    public static void configure(class_1799 stack, Selection selection) {
        class_2487 tag = new class_2487();
        tag.method_10582("Profile", selection.profile());
        tag.method_10582("Mode", selection.mode().name());
        tag.method_10556("AllSeats", selection.allSeats());
        class_9279.method_57452(class_9334.field_49628, stack, data -> data.method_10566(TAG, tag));
    }

    /**
     * The server marks; both sides report success so the client does not go on to use the item
     * in the air, which would open the menu as well.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        if (context.method_8036() instanceof class_3222 player) {
            DirectorPlacementEditor.mark(player, context.method_8041(), context.method_8037(),
                context.method_17698(), player.method_5715());
        }
        return class_1269.method_29236(context.method_8045().method_8608());
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (user instanceof class_3222 player) {
            DirectorPlacementEditor.open(player, selection(stack).profile());
        }
        return class_1271.method_29237(stack, world.method_8608());
    }

    public record Selection(String profile, DirectorPlacementData.Mode mode, boolean allSeats) {
    }
}
