/*
 * Saves a settings snapshot as the profile "evento", restarts the host and checks applying, the
 * refusal to delete the active profile, and deleting. host is not final because TestHost.restart
 * replaces it, and stop then closes the current one.
 */
package com.lanlevan.twooutils.profiles;

import static org.junit.jupiter.api.Assertions.*;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.chat.ChatUtilsData;
import com.lanlevan.twooutils.client.AdminProfilesScreen;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServerProfilesTest {
    private ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    private void press(String label, int nth) {
        // nth is the 0-based index among buttons with the same label. The two ticks let the server
        // act on the press.
        assertTrue(Ui.press(label, nth), label);
        host.tick(2);
    }

    @Test
    void profilesSaveApplyAndDeleteSnapshotsThatSurviveRestart() throws Exception {
        TestHost.grantModules(host.server(), "profiles");
        Ui.card(host, "Profiles");
        assertInstanceOf(AdminProfilesScreen.class, TestHost.screen());
        // Chat is disabled before saving, so the snapshot captures that state.
        ChatUtilsData.get(host.server()).setChatDisabled(true);
        assertTrue(ClientHost.click("Nombre perfil"));
        host.run("type evento");
        press("Guardar instantanea", 0);
        host = TestHost.restart(host);
        TestHost.grantModules(host.server(), "profiles");
        Ui.card(host, "Profiles");
        // Applying row 0 turns chat back on and row 1, "evento", turns it off. The rows are
        // therefore ordered with "evento" second.
        press("Aplicar", 0);
        assertFalse(ChatUtilsData.get(host.server()).isChatDisabled());
        press("Aplicar", 1);
        assertTrue(ChatUtilsData.get(host.server()).isChatDisabled());
        press("Borrar", 1);
        assertTrue(Ui.drawn(host).contains("No puedes borrar el perfil activo."));
        // Applying row 0 first makes "evento" inactive, so the next delete succeeds. Deleting it
        // leaves the applied chat setting as it was.
        press("Aplicar", 0);
        press("Borrar", 1);
        assertNull(ServerProfileData.get(host.server()).getProfile("evento"));
        assertFalse(ChatUtilsData.get(host.server()).isChatDisabled());
    }
}
