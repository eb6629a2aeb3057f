/*
 * Tests the cinematic director: the editor opened from the admin card, JSON export and import,
 * player bypass, free mode, local and global playback, audio preloading and the placement plan.
 * The remote service check is expected to refuse here with NO_SERVICE. Where a test needs what
 * runs after that check passes, it calls CinematicDirectorManager directly, or one of its private
 * methods by reflection. Playback follows wall time, so waits go through waitFor, and the camera
 * state is read from CinematicDirectorClient.currentCameraFrame.
 */
package com.lanlevan.twooutils.cinematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.AdminDirectorPlacementScreen;
import com.lanlevan.twooutils.client.CinemaDirectorScreen;
import com.lanlevan.twooutils.client.CinematicDirectorClient;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.host.StandInNetwork;
import com.lanlevan.twooutils.network.CinemaDirectorControlPacket;
import com.lanlevan.twooutils.network.EventAudioClientPacket;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1268;
import net.minecraft.class_1838;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_5218;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CinematicDirectorJobsTest {
    /**
     * The refusal each gated request must send; tests count its copies to tell a second refusal
     * from the first.
     */
    static final String NO_SERVICE = "A connection to the TwooUtils service is required to use this module.";
    private ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void editorKeepsPointsLetterboxJsonProfilesAndBypassAcrossRestart() throws Exception {
        host.run("join Bob");
        UUID bob = host.player("Bob").method_5667();
        openEditorWithTwoPoints();
        // The profile row shows the name and the point count, two here.
        assertTrue(hasWidget("> Principal (2)"));
        press("Bandas negras: OFF", 0);
        assertTrue(hasWidget("Bandas negras: ON"));
        press("AVANZADO", 0);
        press("JSON", 0);
        press("Exportar JSON", 0);
        // Export writes Principal.json under twooutils/cinematics in the folder the server
        // resolves for class_5218.field_24188.
        assertTrue(Files.isRegularFile(host.server().method_27050(class_5218.field_24188).resolve("twooutils/cinematics/Principal.json")));
        // Import reads that file back as a second profile; after restart it must hold the same
        // keyframes and the letterbox flag turned on just before.
        press("Importar JSON", 0);
        press("BYPASS JUGADORES", 0);
        // The second BYPASS: NO button, index 1, is toggled, and after restart the bypass must be
        // recorded for Bob.
        press("BYPASS: NO", 1);
        assertTrue(hasWidget("BYPASS: ACTIVO"));

        // Everything checked below is read from the restarted server, so it shows what was saved.
        host = TestHost.restart(host);
        CinematicDirectorData data = CinematicDirectorData.get(host.server());
        assertEquals(2, data.getProfileNames().size());
        CinematicDirectorData.Profile original = data.getProfileSnapshot(0);
        CinematicDirectorData.Profile imported = data.getProfileSnapshot(1);
        assertEquals(2, imported.keyframes().size());
        assertEquals(original.keyframes(), imported.keyframes());
        assertTrue(imported.letterbox());
        assertTrue(data.isBypassed(bob));
    }

    @Test
    void cinemaKeyWaitsForTheServiceWhichRefuses() throws Exception {
        TestHost.grantModules(host.server(), "cinematic_director");
        class_3222 admin = host.player("Admin");
        // X is the cinema key; the refusal leaves the admin without the director screen and still
        // in class_1934.field_9215.
        host.run("key X");
        // 400 ticks, each with a 3 ms sleep, allow at least 1.2 s of wall time for the service
        // answer.
        assertTrue(waitFor(() -> TestHost.messages(admin).contains(NO_SERVICE), 400));
        assertFalse(TestHost.screen() instanceof CinemaDirectorScreen);
        assertEquals(class_1934.field_9215, admin.field_13974.method_14257());

        // The editor's "Cinema ingame" enters free mode without the remote check and asks for the key;
        // the key's request goes through the check again.
        openEditorWithTwoPoints();
        press("Cinema ingame", 0);
        // The editor button switches to class_1934.field_9219 with no service check, so no second
        // refusal comes from it.
        assertEquals(class_1934.field_9219, admin.field_13974.method_14257());
        press("Cerrar", 0);
        host.run("key X");
        // Count 2 means the first key press's refusal plus this one, none from the editor button.
        assertTrue(waitFor(() -> TestHost.messages(admin).stream().filter(NO_SERVICE::equals).count() == 2, 400));
        assertFalse(TestHost.screen() instanceof CinemaDirectorScreen);
    }

    @Test
    void cinemaIngameBehindTheCheckTogglesFreeModeAddsPointsAndPlaysLocally() throws Exception {
        TestHost.grantModules(host.server(), "cinematic_director");
        class_3222 admin = host.player("Admin");
        // Saved so the end of the test can show STOP_FREE_MODE returns the admin exactly here.
        class_243 origin = admin.method_19538();
        // What CinemaDirectorControlPacket.handle runs once the policy refresh passes.
        CinematicDirectorManager.handleCinemaAction(admin, CinemaDirectorControlPacket.START_FREE_MODE, 1, 0, false, "");
        host.tick(2);
        assertEquals(class_1934.field_9219, admin.field_13974.method_14257());
        assertInstanceOf(CinemaDirectorScreen.class, TestHost.screen());
        // One point is added at the origin, then the admin is moved 5 blocks along x with
        // method_48105 and a second is added, giving two distinct points.
        CinematicDirectorManager.handleCinemaAction(admin, CinemaDirectorControlPacket.ADD_CURRENT, 1, 0, false, "");
        admin.method_48105(admin.method_51469(), origin.field_1352 + 5.0, origin.field_1351, origin.field_1350, Set.of(), 0.0F, 0.0F);
        CinematicDirectorManager.handleCinemaAction(admin, CinemaDirectorControlPacket.ADD_CURRENT, 1, 0, false, "");
        host.tick(2);
        assertEquals(2, CinematicDirectorData.get(host.server()).getKeyframes().size());
        press("Lanzar (Local)", 0);
        // The local camera frame must appear and then clear on its own when playback ends.
        assertTrue(waitFor(() -> CinematicDirectorClient.currentCameraFrame(0.0F) != null, 2000));
        assertTrue(waitFor(() -> CinematicDirectorClient.currentCameraFrame(0.0F) == null, 3000));

        CinematicDirectorManager.handleCinemaAction(admin, CinemaDirectorControlPacket.STOP_FREE_MODE, 1, 0, false, "");
        assertEquals(class_1934.field_9215, admin.field_13974.method_14257());
        assertEquals(origin, admin.method_19538());
    }

    @Test
    void directorCommandsBehindTheCheckLaunchByNameAndPredownloadForASecondPlayer() throws Exception {
        host.run("join Bob");
        openEditorWithTwoPoints();
        class_3222 admin = host.player("Admin");
        CinematicDirectorData data = CinematicDirectorData.get(host.server());
        // An audio cue at time 0 gives predownloadAudio a URL to send; the URL is only compared in
        // the delivered packet.
        data.addCue(CinematicDirectorData.TrackType.AUDIO, CinematicDirectorData.CueType.AUDIO_PLAY, 0, "tema", "http://127.0.0.1:9/tema.ogg", 80.0F);
        // Cleared first so that index 0 of Bob's EventAudioClientPacket list is the preload.
        StandInNetwork.clearRemoteDeliveries();
        // What /director lanzar and /predownload run once the policy refresh passes.
        invoke("launchCommand", admin, CinematicDirectorCommands.LaunchMode.LOCAL, "Principal");
        assertTrue(TestHost.messages(admin).contains("Cinematica local: Principal."));
        assertTrue(waitFor(() -> CinematicDirectorClient.currentCameraFrame(0.0F) != null, 2000));
        invoke("predownloadAudio", host.player("Bob"), data.getProfileSnapshot(0));
        EventAudioClientPacket preload = Ui.sentTo("Bob", EventAudioClientPacket.class).get(0);
        assertEquals("http://127.0.0.1:9/tema.ogg", Ui.read(preload, "url"));
        // Local playback must finish on its own before the test ends.
        assertTrue(waitFor(() -> CinematicDirectorClient.currentCameraFrame(0.0F) == null, 3000));
    }

    @Test
    void globalCinematicPlaysForTheAdminAndBypassedPlayerGetsOnlyThePreview() throws Exception {
        host.run("join Bob");
        openEditorWithTwoPoints();
        // Same bypass as in the first test, so Bob is the bypassed player when the profile
        // launches.
        press("BYPASS JUGADORES", 0);
        press("BYPASS: NO", 1);
        press("Volver a Director", 0);
        StandInNetwork.clearRemoteDeliveries();
        press("Lanzar perfil", 0);
        assertTrue(waitFor(() -> CinematicDirectorClient.currentCameraFrame(0.0F) != null, 2000));
        // Bob, being bypassed, must get a session packet with action 5 and none with action 0.
        assertTrue(toBob("CinematicSessionPacket[", "action=5,"));
        assertFalse(toBob("CinematicSessionPacket[", "action=0,"));
        // What CinematicPreviewClient sends after each frame it captures (the capture itself needs OpenGL).
        assertTrue(waitFor(() -> {
            // The upload is sent again on every waitFor tick until a preview packet shows up in
            // Bob's deliveries.
            PlayTimeNetwork.sendCinematicPreviewUpload(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
            return toBob("CinematicPreviewPacket", "");
        }, 1000));
        assertTrue(waitFor(() -> TestHost.messages(host.player("Admin")).contains("TwooUtils: cinematica finalizada."), 3000));
        assertNull(CinematicDirectorClient.currentCameraFrame(0.0F));
    }

    @Test
    void directorCommandsCheckTheServiceAndStopEndsTheGlobalCinematic() throws Exception {
        openEditorWithTwoPoints();
        class_3222 admin = host.player("Admin");
        // An unknown name is refused with the TAB hint right away, one tick later, before any
        // service check.
        host.run("/director lanzar global Nada");
        host.tick(1);
        assertTrue(TestHost.messages(admin).contains("No existe esa cinematica. Usa TAB para elegir un perfil guardado."));
        host.run("/director lanzar local Principal");
        assertTrue(waitFor(() -> TestHost.messages(admin).contains(NO_SERVICE), 400));
        // The launch first announces the permission check, and the refusal follows it.
        assertTrue(TestHost.messages(admin).contains("Comprobando permisos para lanzar la cinematica..."));
        host.run("/predownload Admin Principal");
        // /predownload is gated too: its refusal is the second one counted.
        assertTrue(waitFor(() -> TestHost.messages(admin).stream().filter(NO_SERVICE::equals).count() == 2, 400));

        // The editor's launch button is not behind the check: the global cinematic plays until
        // /director stop ends it and clears the camera.
        press("Lanzar perfil", 0);
        host.tick(2);
        host.run("/director stop");
        host.tick(1);
        assertTrue(TestHost.messages(admin).contains("Cinematica global detenida."));
        assertNull(CinematicDirectorClient.currentCameraFrame(0.0F));
    }

    @Test
    void placementPlanMovesThePlayerDuringTheCinematicAndReturnsHim() throws Exception {
        openEditorWithTwoPoints();
        class_3222 admin = host.player("Admin");
        class_243 origin = admin.method_19538();
        host.run("/director marcador");
        host.tick(1);
        assertInstanceOf(AdminDirectorPlacementScreen.class, TestHost.screen());
        press("Posiciones: desactivadas", 0);
        press("Al terminar: permanecer", 0);
        press("Marcador: Libre", 0); // "Bloqueada": a free point needs ground, which the stand-in world lacks
        // A right click on a block with the marker, as DirectorMarkerUseMixin hands it to the item.
        admin.method_6047().method_7981(new class_1838(admin, class_1268.field_5808,
                new class_3965(new class_243(8.5, 64.0, 8.5), class_2350.field_11036, new class_2338(8, 63, 8), false)));
        host.run("/director posiciones");
        host.tick(1);
        assertTrue(hasWidget("Posiciones (1)"));

        openEditor();
        press("Lanzar perfil", 0);
        // During playback the admin must stand exactly on the marked point, then be back at his
        // origin within 200 ticks after the finish message.
        assertTrue(waitFor(() -> admin.method_19538().equals(new class_243(8.5, 64.0, 8.5)), 2000));
        assertTrue(waitFor(() -> TestHost.messages(admin).contains("TwooUtils: cinematica finalizada."), 3000));
        assertTrue(waitFor(() -> admin.method_19538().equals(origin), 200));
    }

    private void openEditor() throws Exception {
        Ui.card(host, "Director mode");
        // Ui.card brings back the editor in whatever mode it was left in; BASICO shown without the
        // Segundos field means another mode is open, so it is pressed to switch back.
        if (hasWidget("BASICO") && !hasWidget("Segundos")) press("BASICO", 0);
    }

    /** Admin panel > Director mode, segment length typed as 1 s, "Anadir punto" pressed twice. */
    private void openEditorWithTwoPoints() throws Exception {
        TestHost.grantModules(host.server(), "cinematic_director");
        openEditor();
        // One BACKSPACE before typing 1 clears only a one-character value, so the segment length
        // ends up as 1 only if the field held one character.
        press("Segundos", 0);
        ClientHost.key("BACKSPACE");
        ClientHost.type("1");
        press("Anadir punto", 0);
        press("Anadir punto", 0);
    }

    /** Clicks the nth widget labelled so, at a point no other widget covers, then ticks. */
    private void press(String label, int nth) {
        // Unlike Ui.press, the target need not be visible or active; only the other widgets that
        // may cover it are filtered on field_22764.
        List<class_339> widgets = ClientHost.widgets();
        class_339 target = widgets.stream().filter(w -> w.method_25369().getString().equals(label)).skip(nth).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label + ": " + ClientHost.describeScreen()));
        double y = target.method_46427() + target.method_25364() / 2.0;
        // Scans along the vertical middle, from 3 px inside the right edge leftward in 4 px steps;
        // a 20 px wide widget tries dx 17, 13, 9, 5 and 1 and clicks the first point that no other
        // visible widget covers.
        for (int dx = target.method_25368() - 3; dx > 0; dx -= 4) {
            double x = target.method_46426() + dx;
            if (widgets.stream().noneMatch(w -> w != target && w.field_22764 && x >= w.method_46426() && y >= w.method_46427()
                    && x < w.method_46426() + w.method_25368() && y < w.method_46427() + w.method_25364())) {
                ClientHost.click(x, y);
                host.tick(2);
                return;
            }
        }
        // Reached when every tried point lies inside another widget.
        throw new AssertionError("widget " + label + " is covered");
    }

    /** Calls the director's private static method of this name with these arguments. */
    private static void invoke(String name, Object... args) throws Exception {
        // Matches on name and parameter count only, taking the first such method
        // getDeclaredMethods lists.
        Method method = Arrays.stream(CinematicDirectorManager.class.getDeclaredMethods())
                .filter(m -> m.getName().equals(name) && m.getParameterCount() == args.length).findFirst().orElseThrow();
        method.setAccessible(true);
        // Null receiver because the method is static; an exception it throws arrives wrapped in
        // InvocationTargetException.
        method.invoke(null, args);
    }

    private static boolean hasWidget(String label) {
        // Matches any widget with that exact label, whether visible or not.
        return ClientHost.widgets().stream().anyMatch(w -> w.method_25369().getString().equals(label));
    }

    private static boolean toBob(String payload, String detail) {
        // Compares the text form of each delivery: it must start with "Bob <- " and contain both
        // strings, and an empty detail matches any delivery.
        return StandInNetwork.remoteDeliveries().stream().map(Object::toString)
                .anyMatch(d -> d.startsWith("Bob <- ") && d.contains(payload) && d.contains(detail));
    }

    /** Ticks (with a short pause: clocks, leases and the backend answer run on wall time) until the condition holds. */
    private boolean waitFor(BooleanSupplier condition, int maxTicks) {
        return TestHost.tickUntil(host, () -> {
            try {
                // 3 ms per tick makes maxTicks a wall-time bound as well: 3000 ticks are at least
                // 9 s.
                Thread.sleep(3);
            } catch (InterruptedException exception) {
                // Keeps the interrupt flag set and still evaluates the condition for this tick.
                Thread.currentThread().interrupt();
            }
            return condition.getAsBoolean();
        }, maxTicks);
    }
}
