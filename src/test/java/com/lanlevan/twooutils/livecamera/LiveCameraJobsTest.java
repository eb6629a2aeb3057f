/*
 * Drives the live camera feature end to end from the admin's client. goLiveWithBobAsCamera grants
 * the module, joins Bob, marks him as a camera and starts the broadcast, after which the admin's
 * client shows the audience view. The tests then read LiveCameraClient.currentCameraFrame, which
 * follows Bob's eyes or a pose sent in his name by sendPoseAsBob. Each test gets a fresh host from
 * the field initializer, and stop shuts it down. waitFor ticks the host with short sleeps so that
 * wall-clock fades and network delivery can finish.
 */
package com.lanlevan.twooutils.livecamera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlevan.twooutils.TestHost;
import com.lanlevan.twooutils.Ui;
import com.lanlevan.twooutils.client.LiveCameraClient;
import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.host.StandInNetwork;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1934;
import net.minecraft.class_3222;
import net.minecraft.class_339;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LiveCameraJobsTest {
    private final ExampleHost host = TestHost.start();

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void panelPutsBobOnAirAndTheAdminWatchesThroughHisCamera() throws Exception {
        class_3222 bob = goLiveWithBobAsCamera();
        assertEquals(class_1934.field_9219, bob.field_13974.method_14257());
        // With no pose received yet, the frame must sit on Bob's own eye position, within 1e-6 on
        // each axis.
        assertTrue(waitFor(() -> at(bob.method_23317(), bob.method_23320(), bob.method_23321()), 100));
        press("DETENER LIVE");
        assertTrue(waitFor(() -> !LiveCameraClient.isAudienceViewActive(), 1000)); // a 0.7 s fade, wall time
    }

    @Test
    void poseFromTheStaffClientTravelsToTheAudienceAndIsCheckedOnTheWay() throws Exception {
        class_3222 bob = goLiveWithBobAsCamera();
        double x = bob.method_23317(), y = bob.method_23320(), z = bob.method_23321();
        // Yaw 370 is expected back as 10, one full turn removed. Pitch 120 is expected as 90 and
        // fov 150 as 110, so the path wraps yaw and caps pitch and fov.
        sendPoseAsBob(x + 3.0, y + 1.0, z - 2.0, 370.0F, 120.0F, 150.0F);
        assertTrue(waitFor(() -> at(x + 3.0, y + 1.0, z - 2.0), 100));
        LiveCameraClient.CameraFrame frame = LiveCameraClient.currentCameraFrame(0.0F);
        assertEquals(10.0F, frame.yaw(), 1.0E-3F);
        assertEquals(90.0F, frame.pitch());
        assertEquals(110.0F, frame.fov());
        // A pose more than 24 blocks from the camera's eyes, or not finite, is replaced by the eye position.
        sendPoseAsBob(x + 100.0, y, z, 0.0F, 0.0F, 70.0F);
        assertTrue(waitFor(() -> at(x, y, z), 100));
        // A pose one block away is accepted again, so a rejected pose does not block later valid
        // ones.
        sendPoseAsBob(x + 1.0, y, z, 0.0F, 0.0F, 70.0F);
        assertTrue(waitFor(() -> at(x + 1.0, y, z), 100));
        // A NaN coordinate fails the finiteness check and falls back to the eye position, like the
        // far pose did.
        sendPoseAsBob(Double.NaN, y, z, 0.0F, 0.0F, 70.0F);
        assertTrue(waitFor(() -> at(x, y, z), 100));
    }

    /**
     * Bob is placed at 6.5, 66, -3.5 so his eye position is known. skip(1) takes the second
     * "CAMARA: NO" toggle, which this test treats as Bob's row, and orElseThrow fails the test if
     * fewer than two toggles exist. The click lands 5 pixels inside the widget. The two ticks let
     * the toggle reach the server before the tab changes.
     */
    private class_3222 goLiveWithBobAsCamera() throws Exception {
        TestHost.grantModules(host.server(), "live_camera");
        host.run("join Bob");
        class_3222 bob = host.player("Bob");
        bob.method_5808(6.5, 66.0, -3.5, 30.0F, 5.0F);
        Ui.card(host, "Live cameras");
        press("PERSONAS");
        class_339 bobCamera = ClientHost.widgets().stream().filter(w -> w.method_25369().getString().equals("CAMARA: NO"))
                .skip(1).findFirst().orElseThrow();
        ClientHost.click(bobCamera.method_46426() + 5, bobCamera.method_46427() + 5);
        host.tick(2);
        press("REALIZACION");
        press("INICIAR LIVE");
        assertTrue(waitFor(LiveCameraClient::isAudienceViewActive, 50));
        return bob;
    }

    /** Bob's client reporting its eye pose (LiveCameraClient.tick's send), over the stand-in channel as Bob. */
    private void sendPoseAsBob(double x, double y, double z, float yaw, float pitch, float fov) {
        // The channel is relinked as Bob so the server sees Bob as the sender. The finally block
        // relinks it to Admin, so later clicks and checks act as the admin even if the send
        // throws.
        StandInNetwork.linkLocalClient(host.server(), "Bob");
        try {
            PlayTimeNetwork.sendLiveCameraPoseUpdate(x, y, z, yaw, pitch, fov);
        } finally {
            StandInNetwork.linkLocalClient(host.server(), "Admin");
        }
    }

    private static boolean at(double x, double y, double z) {
        // A null frame means no camera view, so the check is false rather than throwing.
        LiveCameraClient.CameraFrame frame = LiveCameraClient.currentCameraFrame(0.0F);
        return frame != null && Math.abs(frame.x() - x) < 1.0E-6 && Math.abs(frame.y() - y) < 1.0E-6 && Math.abs(frame.z() - z) < 1.0E-6;
    }

    private void press(String label) {
        // A missing label fails at once, with the current screen description, and does not click
        // nothing silently.
        if (!ClientHost.click(label)) throw new AssertionError("no " + label + ": " + ClientHost.describeScreen());
        host.tick(2);
    }

    /**
     * Every tick sleeps 3 ms, so 100 ticks give at least 300 ms of wall time and 1000 ticks give
     * at least 3 s for the 0.7 s fade. An interrupt restores the flag and still evaluates the
     * condition.
     */
    private boolean waitFor(BooleanSupplier condition, int maxTicks) {
        return TestHost.tickUntil(host, () -> {
            try {
                Thread.sleep(3);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
            return condition.getAsBoolean();
        }, maxTicks);
    }
}
