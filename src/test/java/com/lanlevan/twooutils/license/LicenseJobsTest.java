/*
 * Runs license flows against a live game host whose backend refuses every request. Key activation
 * from the admin screen must show the refusal and leave the server unactivated. Module switches
 * must stay off while the policy is refused, and must turn off again once the last good policy is
 * more than three minutes old.
 */
package com.lanlevan.twooutils.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.client.AdminLicenseActivationScreen;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LicenseJobsTest {
    /**
     * The exact message the backend returns on refusal; screen text and stored reasons are
     * compared against it.
     */
    private static final String REFUSAL = "The backend stand-in refuses every request.";
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Ticks (with a short pause each, for the backend's answer) until the condition holds. */
    static boolean await(ExampleHost host, BooleanSupplier condition) throws InterruptedException {
        // Up to 300 checks about 10 ms apart, so roughly three seconds before giving up.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            host.tick(1);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    @Test
    void activationShowsTheBackendRefusal() throws Exception {
        host.run("/twooutils admin");
        host.tick(1);
        host.run("click Activate");
        assertInstanceOf(AdminLicenseActivationScreen.class, TestHost.screen());
        host.run("type ABCD-1234-EFGH");
        host.run("click Activate");
        // The pending text shows right after the click, before the answer arrives.
        assertTrue(ClientHost.describeScreen().toString().contains("Connecting to the license service"));
        assertTrue(await(host, () -> ClientHost.describeScreen().toString().contains(REFUSAL)), ClientHost.describeScreen().toString());
        assertInstanceOf(AdminLicenseActivationScreen.class, TestHost.screen());
        assertFalse(LicenseManager.isActivated(host.server()));
    }

    @Test
    void refusedRefreshKeepsModulesOffAndALapsedLeaseSwitchesThemOff() throws Exception {
        MinecraftServer server = host.server();
        // Right after start the server's own policy refresh is refused; the refusal is stored as
        // the remote block reason and no module policy is available, so timer is off.
        assertTrue(await(host, () -> REFUSAL.equals(LicenseData.get(server).getRemoteBlockReason())));
        assertFalse(LicenseManager.isModulePolicyAvailable(server));
        assertFalse(LicenseManager.isModuleEnabled(server, "timer"));

        // Granting timer alone turns it on without affecting votes.
        TestHost.grantModules(server, "timer");
        assertTrue(LicenseManager.isModuleEnabled(server, "timer"));
        assertFalse(LicenseManager.isModuleEnabled(server, "votes"));
        Field lastSuccess = LicenseManager.class.getDeclaredField("lastSuccessfulPolicyNanos");
        lastSuccess.setAccessible(true);
        // lastSuccessfulPolicyNanos is private and static; setting it just over three minutes back
        // makes the next tick treat the policy as lapsed.
        lastSuccess.set(null, System.nanoTime() - TimeUnit.MINUTES.toNanos(3) - 1);
        host.tick(1);
        assertFalse(LicenseManager.isModuleEnabled(server, "timer"));
        assertEquals("La politica remota de modulos ha caducado.", LicenseData.get(server).getRemoteBlockReason());
        host.run("/twooutils time status");
        host.tick(1);
        // A command of a switched-off module then answers with the connection-required message.
        assertTrue(TestHost.messages(host.player("Admin")).getLast().contains("connection to the TwooUtils service"));
    }
}
