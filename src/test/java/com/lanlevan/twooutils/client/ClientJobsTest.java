/*
 * Runs client-side jobs against a live game host whose backend refuses every request: the master
 * centre access check, the self-update check and the modpack key check, plus the modpack file
 * diff, Spanish-to-English message translation, and GUI-scale and welcome-screen behaviour. Each
 * test gets a fresh host from the field initialiser, and the after-each hook clears the screen
 * before stopping it. Polling goes through await, which advances the game tick by tick so that
 * answers from background work reach the client.
 */
package com.lanlevan.twooutils.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.license.BackendClient;
import com.lanlevan.twooutils.welcome.WelcomeData;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1102;
import net.minecraft.class_2960;
import net.minecraft.class_339;
import net.minecraft.class_442;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientJobsTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts its own host.
     */
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.client().method_1507(null);
        host.stop();
    }

    /**
     * Checks the condition up to 300 times, ticking once and sleeping 10 ms between checks, so it
     * waits about three seconds plus tick time, then returns the condition's final value.
     */
    private boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            host.tick(1);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * Finds the first current widget whose message contains the label and throws if none does, so
     * a missing button fails the test at once.
     */
    private class_339 widget(String label) {
        return ClientHost.widgets().stream().filter(w -> w.method_25369().getString().contains(label)).findFirst().orElseThrow();
    }

    @Test
    void masterCentreRefusedMeansNotAuthorizedAndItsScreensClose() throws Exception {
        class_442 title = new class_442();
        host.client().method_1507(title);
        assertTrue(widget("Centro Maestro").field_22764);
        // Waiting for the state to leave CHECKING lets the backend's answer arrive before the
        // result is read.
        assertTrue(await(() -> MasterAdminClient.getAccessState() != MasterAdminClient.AccessState.CHECKING));
        assertEquals(MasterAdminClient.AccessState.NOT_OWNER, MasterAdminClient.getAccessState());
        assertFalse(MasterAdminClient.isAuthorized());
        // The status text is the Spanish prefix followed by the backend's refusal message.
        assertEquals("Acceso rechazado: The backend stand-in refuses every request.", MasterAdminClient.getStatusMessage());
        host.client().method_1507(title);
        ClientHost.render(null);
        // Once refused, the same title is shown and rendered again, and the widget must now fail
        // the field_22763 check.
        assertFalse(widget("Centro Maestro").field_22763);
        // Opening the master screen while unauthorized is undone within one tick, returning to the
        // title passed to it.
        host.client().method_1507(new AdminMasterScreen(title));
        host.tick(1);
        assertEquals(title, TestHost.screen());
        // Back from a GUI-scale-2 screen, the scale's restore re-inits the title: 3 vanilla and 4 mod widgets, once.
        assertEquals(7, ClientHost.widgets().size());
    }

    @Test
    void masterCentreAsksAgainThirtySecondsAfterAFailureButNeverAfterARefusal() throws Exception {
        // The backend URL property is saved so the finally block can restore it after it is
        // blanked.
        String backend = System.getProperty(BackendClient.BASE_URL_PROPERTY);
        Field checkedAt = MasterAdminClient.class.getDeclaredField("checkedAtMillis");
        checkedAt.setAccessible(true);
        try {
            // An empty base URL makes the check fail rather than be refused, which gives the
            // FAILED state.
            System.setProperty(BackendClient.BASE_URL_PROPERTY, "");
            MasterAdminClient.retryAuthentication();
            assertTrue(await(() -> MasterAdminClient.getAccessState() == MasterAdminClient.AccessState.FAILED));
            System.setProperty(BackendClient.BASE_URL_PROPERTY, backend);
            // A new check would be CHECKING at once, then refused by the backend stand-in.
            MasterAdminClient.checkForAccess();
            assertEquals(MasterAdminClient.AccessState.FAILED, MasterAdminClient.getAccessState());
            // checkedAtMillis is private and static, so it is moved back 30 s by reflection
            // instead of waiting; the next checkForAccess then sees the retry window as elapsed.
            checkedAt.setLong(null, checkedAt.getLong(null) - 30_000L);
            MasterAdminClient.checkForAccess();
            assertTrue(await(() -> MasterAdminClient.getAccessState() == MasterAdminClient.AccessState.NOT_OWNER));
            // Moving the clock back again after a refusal changes nothing, because NOT_OWNER is
            // not checked again.
            checkedAt.setLong(null, checkedAt.getLong(null) - 30_000L);
            MasterAdminClient.checkForAccess();
            assertEquals(MasterAdminClient.AccessState.NOT_OWNER, MasterAdminClient.getAccessState());
        } finally {
            System.setProperty(BackendClient.BASE_URL_PROPERTY, backend);
        }
    }

    @Test
    void selfUpdateRefusedOffersNoUpdate() throws Exception {
        host.client().method_1507(new class_442());
        // refresh(true) returns a future; waiting on it lets the refused answer settle before the
        // states are read.
        UpdateControlClient.refresh(true).get();
        assertFalse(UpdateControlClient.isEnabled());
        assertEquals(TwooUpdateChecker.CheckState.DISABLED, TwooUpdateChecker.getCheckState());
        assertFalse(TwooUpdateChecker.hasUpdate());
        ClientHost.render(null);
        // With updates disabled, the update widget must fail the field_22763 check after a render.
        assertFalse(widget("Actualizacion disponible").field_22763);
    }

    @Test
    void modpackKeyRefusedFailsWithoutLockingTheTitle() throws Exception {
        host.client().method_1507(new class_442());
        host.tick(1);
        // The key screen may already be open after the tick; otherwise the Twoo Modpack button
        // opens it.
        if (!(TestHost.screen() instanceof TwooModpackKeyScreen)) host.run("click Twoo Modpack");
        assertInstanceOf(TwooModpackKeyScreen.class, TestHost.screen());
        host.run("type PRIVATE-KEY");
        host.run("click Comprobar y continuar");
        // The refused key ends as FAILED with the backend's refusal in the status, yet the title
        // stays usable and no update actions are queued.
        assertTrue(await(() -> TwooModpackUpdater.getCheckState() == TwooModpackUpdater.CheckState.FAILED));
        assertEquals("No se pudo comprobar el modpack: The backend stand-in refuses every request.", TwooModpackUpdater.getStatusMessage());
        assertFalse(TwooModpackUpdater.shouldBlockTitleAccess());
        assertTrue(TwooModpackUpdater.getPendingActions().isEmpty());
        assertInstanceOf(class_442.class, TestHost.screen());
    }

    @Test
    void modpackDiffAgainstKnownMods(@TempDir Path mods) throws Exception {
        Files.writeString(mods.resolve("same.jar"), "a");
        Files.writeString(mods.resolve("changed.jar"), "old");
        Files.writeString(mods.resolve("dropped.jar"), "x");
        Files.writeString(mods.resolve("user.jar"), "x");
        // The same hash string is used for all three manifest entries; same.jar's entry gives it
        // upper-cased.
        String sha = "ca978112ca1bbdcafac231b39a23dc4da786eff8147c4e72b9807785afee48bb";
        TwooModpackUpdater.Manifest manifest = new TwooModpackUpdater.Manifest("pack", "Pack", List.of(
                new TwooModpackUpdater.ModEntry("same.jar", "https://h/same.jar", sha.toUpperCase(), 1),
                new TwooModpackUpdater.ModEntry("changed.jar", "https://h/changed.jar", sha, 1),
                new TwooModpackUpdater.ModEntry("new.jar", "https://h/new.jar", sha, 1)));
        // The second list holds previously known file names: SAME.jar differs from same.jar only
        // in case, gone.jar is not on disk, and ../user.jar points outside the folder.
        List<TwooModpackUpdater.ModAction> actions = TwooModpackUpdater.diff(manifest,
                List.of("SAME.jar", "dropped.jar", "gone.jar", "../user.jar"), mods);
        // same.jar counts as current despite the upper-cased hash and the different name case, and
        // gone.jar, ../user.jar and the unlisted user.jar produce no action.
        assertEquals(List.of("OUTDATED changed.jar", "MISSING new.jar", "REMOVED dropped.jar"),
                actions.stream().map(a -> a.type() + " " + a.entry().fileName()).toList());
    }

    @Test
    void spanishLiteralsReadInEnglishOnlyForEnglishClients() throws Exception {
        // The command's reply serves as real input for translation, as the first assertion below
        // shows.
        host.run("/twooutils time status");
        host.tick(2);
        String received = TestHost.messages(host.player("Admin")).getLast();
        String language = host.client().field_1690.field_1883;
        try {
            // With en_gb each Spanish literal maps to its English form, keeping surrounding spaces
            // and the newline and carrying numbers such as 1 into player(s).
            host.client().field_1690.field_1883 = "en_gb";
            assertEquals("A connection to the TwooUtils service is required to use this module.", TwooClientLanguage.translate(received));
            assertEquals("  Page 2\n", TwooClientLanguage.translate("  Pagina 2\n"));
            assertEquals("Launch vote", TwooClientLanguage.translate("Lanzar votacion"));
            assertEquals("TwooUtils: recording stopped at the point limit.", TwooClientLanguage.translate("TwooUtils: grabacion detenida por limite de puntos."));
            assertEquals("Time reset to 05:00:00 for 1 player(s).", TwooClientLanguage.translate("Tiempo reiniciado a 05:00:00 para 1 jugador(es)."));
            host.client().field_1690.field_1883 = "es_es";
            // With es_es the text passes through unchanged.
            assertEquals("Pagina 2", TwooClientLanguage.translate("Pagina 2"));
        } finally {
            host.client().field_1690.field_1883 = language;
        }
    }

    @Test
    void adminScreensAtGuiScaleTwoAndWelcomeMutesSounds() throws Exception {
        // The admin command switches the GUI scale from 4 to 2 while its screen is open, and
        // ESCAPE restores 4.
        ClientHost.setGuiScale(4);
        host.run("/twooutils admin");
        host.tick(1);
        assertEquals(2, host.client().field_1690.method_42474().method_41753());
        host.run("key ESCAPE");
        host.tick(1);
        assertEquals(4, host.client().field_1690.method_42474().method_41753());
        ClientHost.setGuiScale(0);

        // Welcome settings are saved first; granting the module then lets the next tick open
        // WelcomeScreen.
        WelcomeData.get(host.server()).updateSettings(true, "Hola", "Intro", "Nota", "Sub", false);
        TestHost.grantModules(host.server(), "welcome");
        host.tick(1);
        assertInstanceOf(WelcomeScreen.class, TestHost.screen());
        // A music sound started while the welcome screen is open is gone a tick later, so nothing
        // is playing.
        host.client().method_1483().method_4873(new class_1102(class_2960.method_60655("minecraft", "music"), null, null) {
        });
        host.tick(1);
        assertTrue(host.client().method_1483().playing().isEmpty());
    }
}
