package com.lanlevan.twooutils;

import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.host.StandInNetwork;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_339;

/** Test support: pressing widgets by exact label, clicking drawn text, reading what was drawn and sent. */
public final class Ui {
    private Ui() {
    }

    /**
     * As the admin does: /twooutils admin, then the card with this title (paging from the first page). The panel keeps
     * its page between openings, so it is left on its first page for other tests.
     */
    public static void card(ExampleHost host, String title) throws Exception {
        host.run("/twooutils admin");
        host.tick(2);
        while (press("<")) {
        }
        for (int page = 0; !press(title); page++) {
            if (page == 6) throw new AssertionError("no card " + title);
            press(">");
        }
        while (press("<")) {
        }
        host.tick(2);
    }

    /** Clicks the middle of the nth visible, active widget whose label is exactly this text. */
    public static boolean press(String label, int nth) {
        for (class_339 w : ClientHost.widgets()) {
            if (w.field_22764 && w.field_22763 && w.method_25369() != null && w.method_25369().getString().equals(label) && nth-- == 0) {
                ClientHost.click(w.method_46426() + w.method_25368() / 2.0, w.method_46427() + w.method_25364() / 2.0);
                return true;
            }
        }
        return false;
    }

    public static boolean press(String label) {
        return press(label, 0);
    }

    /** Clicks where the open screen draws this exact text (its last occurrence). */
    public static boolean clickText(String text) {
        List<class_332.DrawnText> hits = ClientHost.render(null).texts().stream().filter(t -> t.text().equals(text)).toList();
        if (hits.isEmpty()) return false;
        class_332.DrawnText hit = hits.get(hits.size() - 1);
        return ClientHost.click(hit.x() + Math.max(1, hit.width()) / 2.0, hit.y() + 4);
    }

    /** Every text drawn in one frame (HUD, then the open screen), one per line. */
    public static String drawn(ExampleHost host) {
        return String.join("\n", ClientHost.render(host.hud()).texts().stream().map(class_332.DrawnText::text).toList());
    }

    /** The decoded messages of this type the server sent to a player without a client. */
    public static <T> List<T> sentTo(String player, Class<T> type) {
        return StandInNetwork.remoteDeliveries().stream().filter(d -> d.player().method_7334().getName().equals(player))
                .map(d -> read(d.payload(), "packet")).filter(type::isInstance).map(type::cast).toList();
    }

    /** A field of a decoded message, as the receiving side reads it. */
    @SuppressWarnings("unchecked")
    public static <T> T read(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
