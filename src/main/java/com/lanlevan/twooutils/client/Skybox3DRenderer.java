/*
 * Draws a layered, animated backdrop from settings read each frame from
 * Skybox3DClientState.frame(): a gradient sphere, a pulsing core of nested boxes, drifting fog
 * boxes, orbiting fragments, particles, sweeping star streaks and a transition burst. render is
 * the entry point. It wraps all drawing in method_22903/method_22909 on the pose stack and passes
 * that pose's Matrix4f to each layer in a fixed order. Each layer builds its geometry inside
 * drawQuads, which creates a fresh buffer, fills it through a lambda and submits it with one
 * render type; most shapes are boxes of six four-vertex quads from addBox. The fragment, particle
 * and star tables are built once from fixed-seed Random instances, so their layouts repeat
 * identically, and each layer draws only the first N entries. A logout handler clears the shared
 * client state.
 */
package com.lanlevan.twooutils.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9799;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Registered on the FORGE event bus for the client dist only, so onClientLogout runs without being
 * called from here.
 */
@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Skybox3DRenderer {

    /**
     * Radius of the backdrop sphere; renderFragments also uses it to scale fragment radii into a 0
     * to 1 depth.
     */
    private static final float SKY_RADIUS = 108.0F;
    /**
     * The MAX_* constants size the precomputed tables and act as the highest-quality caps, so no
     * layer indexes past its table at quality 2.
     */
    private static final int MAX_FRAGMENTS = 144;
    private static final int MAX_PARTICLES = 220;
    private static final int MAX_STARS = 180;

    /**
     * Built once when the class initialises; the lists are immutable and read without locking from
     * every render call.
     */
    private static final List<Fragment> FRAGMENTS = createFragments();
    private static final List<Particle> PARTICLES = createParticles();
    private static final List<Star> STARS = createStars();

    private Skybox3DRenderer() {}

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets the shared state on the LoggingOut event, so any later shouldRender() answer
        // comes from state set after this point.
        Skybox3DClientState.clear();
    }

    public static void render(class_4587 poseStack, float partialTick, class_4184 camera) {
        class_310 client = class_310.method_1551();
        // Checking client.field_1687 for null up front guards its method_8510 call below; a null
        // camera is also rejected because two layers read its method_19326 position.
        if (!Skybox3DClientState.shouldRender()
                || client.field_1687 == null
                || camera == null) {
            return;
        }

        // method_22909 in the finally block undoes this call even if a layer throws, so the
        // caller's pose stack stays balanced.
        poseStack.method_22903();
        try {
            Matrix4f pose = poseStack.method_23760().method_23761();
            Skybox3DClientState.Frame frame = Skybox3DClientState.frame();
            // Adding partialTick to the whole-tick count smooths motion between ticks; the sum
            // divided by 20.0 becomes the time in seconds that drives every animation.
            double gameTime = client.field_1687.method_8510() + partialTick;
            double seconds = gameTime / 20.0;
            // With speed 100 the factor is 0.5, so after 40 seconds animationSpeed is 20; when
            // animation is off it stays 0 and every animated offset freezes at its starting value.
            double animationSpeed = frame.animated()
                    ? seconds * (frame.speed() / 100.0 * 0.5)
                    : 0.0;

            // Layers are drawn in this order, each as its own submission, so later layers such as
            // the transition effects are submitted after the backdrop and geometry beneath them.
            renderBackdrop(pose, frame);
            renderFragments(pose, camera.method_19326(), frame, animationSpeed);
            renderDimensionalCore(pose, frame, animationSpeed);
            renderFogVolumes(pose, frame, animationSpeed);
            renderParticles(pose, camera.method_19326(), frame, seconds);
            renderStarRain(pose, frame, seconds);
            renderTransitionFx(pose, frame, animationSpeed);
        } finally {
            poseStack.method_22909();
        }
    }

    private static void renderBackdrop(Matrix4f pose, Skybox3DClientState.Frame frame) {

        // Quality 0 gives a 10 by 20 grid, 1 gives 14 by 28, and any other value gives 18 by 36,
        // which is 648 quads or 2592 vertices.
        int lat = frame.quality() == 0 ? 10 : frame.quality() == 1 ? 14 : 18;
        int lon = frame.quality() == 0 ? 20 : frame.quality() == 1 ? 28 : 36;
        int base = frame.baseColor();
        int accent = frame.accentColor();
        // The three gradient stops are all derived from the base colour: a darkened top tinted 10%
        // toward the accent, a horizon tinted 24%, and a darker, untinted bottom.
        int top = blend(darken(base, 0.72F), accent, 0.10F);
        int horizon = blend(base, accent, 0.24F);
        int bottom = darken(base, 0.48F);
        int alpha = Math.round(255.0F * frame.visibility());

        // Each grid cell writes exactly four vertices, so lat * lon * 4 matches what the loop
        // emits.
        drawQuads(lat * lon * 4, buffer -> {
            for (int i = 0; i < lat; i++) {
                // vertical runs from -PI/2 at the bottom pole to PI/2 at the top, so sine gives
                // the height and cosine the radius of each latitude ring.
                double vertical0 = -Math.PI / 2.0 + Math.PI * i / lat;
                double vertical1 = -Math.PI / 2.0 + Math.PI * (i + 1) / lat;
                float y0 = (float) (Math.sin(vertical0) * SKY_RADIUS);
                float y1 = (float) (Math.sin(vertical1) * SKY_RADIUS);
                float ring0 = (float) (Math.cos(vertical0) * SKY_RADIUS);
                float ring1 = (float) (Math.cos(vertical1) * SKY_RADIUS);
                // Maps height from -1..1 onto 0..1; at the equator sine is 0, so h is 0.5 and
                // gradientSkyColor returns exactly the horizon colour.
                float h0 = (float) ((Math.sin(vertical0) + 1.0) * 0.5);
                float h1 = (float) ((Math.sin(vertical1) + 1.0) * 0.5);
                // Colour only changes per latitude band, so both vertices on a band's lower edge
                // share c0 and both on its upper edge share c1.
                int c0 = gradientSkyColor(bottom, horizon, top, h0);
                int c1 = gradientSkyColor(bottom, horizon, top, h1);

                for (int j = 0; j < lon; j++) {
                    double angle0 = Math.PI * 2.0 * j / lon;
                    double angle1 = Math.PI * 2.0 * (j + 1) / lon;
                    // Suffixes name the corner: the first digit picks angle0 or angle1, the second
                    // picks the lower ring0 or upper ring1; the four vertices below go around the
                    // cell in that order.
                    float x00 = (float) Math.cos(angle0) * ring0;
                    float z00 = (float) Math.sin(angle0) * ring0;
                    float x10 = (float) Math.cos(angle1) * ring0;
                    float z10 = (float) Math.sin(angle1) * ring0;
                    float x11 = (float) Math.cos(angle1) * ring1;
                    float z11 = (float) Math.sin(angle1) * ring1;
                    float x01 = (float) Math.cos(angle0) * ring1;
                    float z01 = (float) Math.sin(angle0) * ring1;

                    addVertex(buffer, pose, x00, y0, z00, c0, alpha);
                    addVertex(buffer, pose, x10, y0, z10, c0, alpha);
                    addVertex(buffer, pose, x11, y1, z11, c1, alpha);
                    addVertex(buffer, pose, x01, y1, z01, c1, alpha);
                }
            }
        });
    }

    private static void renderDimensionalCore(
            Matrix4f pose,
            Skybox3DClientState.Frame frame,
            double animationSpeed
    ) {
        int base = frame.baseColor();
        int accent = frame.accentColor();
        // Scales the setting by 2 PI, so coreHorizontal 25 gives a yaw of PI/2 and places the core
        // at x 0, z 72 on a circle of radius 72.
        double yaw = frame.coreHorizontal() / 100.0 * 6.2831855F;
        float x = (float) (Math.cos(yaw) * 72.0);
        float z = (float) (Math.sin(yaw) * 72.0);
        // coreVertical 50 puts the core at height 0, 100 at 38 and 0 at -38.
        float y = ((frame.coreVertical() - 50.0F) / 50.0F) * 38.0F;
        // coreSize 0 gives a scale of 0.28 and 100 gives 1.56.
        float size = 0.28F + frame.coreSize() / 100.0F * 1.28F;
        float pulseStrength = frame.corePulse() / 100.0F * 0.18F;
        // With corePulse 100 the pulse swings between 0.82 and 1.18; with animation off
        // animationSpeed is 0, so the pulse stays at exactly 1.
        float pulse = 1.0F + (float) Math.sin(animationSpeed * 2.1) * pulseStrength;
        float brightness = frame.coreBrightness() / 100.0F;
        int core = lighten(accent, brightness * 0.54F);
        int alpha = Math.round(255.0F * frame.visibility());

        // Nested translucent shells, from the outer haze to the bright inner spine.
        drawQuads(96, buffer -> {
            // Opacity rises from the outer shell inward; at brightness 1 and full visibility the
            // outer shell gets round(255 * 0.125) = 32.
            addBox(buffer, pose, x, y, z,
                    30.0F * size * pulse, 62.0F * size * pulse, 14.0F * size * pulse,
                    (float) -yaw, blend(base, accent, 0.42F), Math.round(alpha * (0.035F + brightness * 0.090F)));
            addBox(buffer, pose, x, y, z,
                    19.0F * size * pulse, 46.0F * size * pulse, 9.0F * size * pulse,
                    (float) -yaw, accent, Math.round(alpha * (0.080F + brightness * 0.200F)));
            addBox(buffer, pose, x, y, z,
                    9.0F * size * pulse, 29.0F * size * pulse, 4.5F * size * pulse,
                    (float) -yaw, core, Math.round(alpha * (0.18F + brightness * 0.42F)));
            // The innermost box scales only its height by the pulse, so its width and depth stay
            // fixed while the outer shells breathe in all three axes.
            addBox(buffer, pose, x, y, z,
                    2.5F * size, 14.0F * size * pulse, 1.5F * size,
                    (float) -yaw, lighten(core, 0.58F), Math.round(alpha * (0.52F + brightness * 0.42F)));
        });
    }

    private static void renderFogVolumes(
            Matrix4f pose,
            Skybox3DClientState.Frame frame,
            double animationSpeed
    ) {
        float fog = frame.fog();
        // Fog of 2 or below draws nothing.
        if (fog <= 2.0F) {
            return;
        }

        int base = frame.baseColor();
        int accent = frame.accentColor();
        // Unlike the other layers, alpha is not scaled by 255: fog 100 at full visibility gives
        // round(13) = 13, so these boxes stay very faint.
        int alpha = Math.round((3.0F + fog * 0.10F) * frame.visibility());

        // Nine boxes of 24 vertices each.
        drawQuads(9 * 24, buffer -> {
            for (int i = 0; i < 9; i++) {
                // Steps of PI/4.5 are 40 degrees, so the nine boxes start evenly around a full
                // circle; each outer box drifts slightly faster than the one inside it, so the
                // ring slowly loses its spacing.
                double angle = i * (Math.PI / 4.5) - animationSpeed * (0.008 + i * 0.0005);
                // Radius grows from 36 to 84 and base height from -27 to 25 across the nine boxes,
                // giving a rising spiral.
                float radius = 36.0F + i * 6.0F;
                float x = (float) Math.cos(angle) * radius;
                float z = (float) Math.sin(angle) * radius;
                float y = -27.0F + i * 6.5F + (float) Math.sin(animationSpeed * 0.35 + i) * 3.0F;
                int color = blend(base, accent, 0.10F + i * 0.025F);

                addBox(buffer, pose, x, y, z,
                        34.0F, 13.0F, 23.0F,
                        (float) -angle,
                        color,
                        alpha);
            }
        });
    }

    private static void renderFragments(
            Matrix4f pose,
            class_243 camera,
            Skybox3DClientState.Frame frame,
            double animationSpeed
    ) {
        // Quality picks a cap of 54, 94 or the full 144 entries.
        int maxAvailable = frame.quality() == 0 ? 54 : frame.quality() == 1 ? 94 : MAX_FRAGMENTS;
        // quantity 100 gives 0.08 + 0.92 = 1, the whole cap; quantity 0 at quality 0 gives
        // round(4.32) = 4, which the floor of 8 raises to 8.
        int count = Math.max(8, Math.round(maxAvailable * (0.08F + frame.quantity() * 0.0092F)));
        float depthStretch = 0.68F + frame.depth() / 100.0F * 0.44F;
        float fogAmount = frame.fog() / 100.0F;
        float parallax = frame.parallax() / 100.0F;
        // At full transition energy every position is pulled in to 66% of its distance from the
        // origin.
        float transitionTighten = 1.0F - frame.transitionEnergy() * 0.34F;
        double coreHorizontal = frame.coreHorizontal() / 100.0 * 6.2831855F;
        // forward points from the origin toward the core's yaw; right is forward turned 90 degrees
        // in the horizontal plane, used to lay tunnel rings across that direction.
        float forwardX = (float) Math.cos(coreHorizontal);
        float forwardZ = (float) Math.sin(coreHorizontal);
        float rightX = -forwardZ;
        float rightZ = forwardX;
        int alpha = Math.round(255.0F * frame.visibility());
        int base = frame.baseColor();
        int accent = frame.accentColor();

        // Each fragment is one box, hence 24 vertices per fragment.
        drawQuads(count * 24, buffer -> {
            for (int index = 0; index < count; index++) {
                // Fragments are stored by increasing radius, so a smaller count keeps the inner
                // ones and drops the outer ones.
                Fragment fragment = FRAGMENTS.get(index);
                // Fragment radii run from 20 to 90, so depth falls between about 0.22 and 0.98 and
                // stays below 1; nearer fragments get more parallax below.
                float depth = fragment.radius / (SKY_RADIUS - 16.0F);
                double angle = fragment.angle + animationSpeed * fragment.rotationSpeed;
                float radialDistance = fragment.radius * depthStretch;
                float parallaxStrength = Math.max(0.0F, 1.0F - depth) * parallax;
                // Each of the camera's three fields drives its own sine, offset by the fragment's
                // phase, so fragments shift out of step with one another as the camera moves.
                float parallaxX = (float) Math.sin(camera.field_1352 * 0.012 + fragment.phase) * parallaxStrength * 9.0F;
                float parallaxY = (float) Math.sin(camera.field_1351 * 0.015 + fragment.phase * 0.7) * parallaxStrength * 4.0F;
                float parallaxZ = (float) Math.sin(camera.field_1350 * 0.012 + fragment.phase * 1.3) * parallaxStrength * 9.0F;
                float x;
                float y;
                float z;
                float fragmentWidth = fragment.width * depthStretch;
                float fragmentHeight = fragment.height * depthStretch;
                float fragmentDepth = fragment.depth * depthStretch;

                // Shape 1: tunnel toward the core, 2: stacked rings, 3: two mirrored bands, otherwise a floating shell.
                switch (frame.shape()) {
                    case 1 -> {
                        // Tunnel mode: fragments are pushed out along the core direction by depth
                        // and circled around that axis with a radius of 9 to 34 taken from radius
                        // % 25.
                        float stackDistance = 18.0F + depth * 70.0F * depthStretch;
                        float ringRadius = 9.0F + fragment.radius % 25.0F;
                        float tangent = (float) Math.cos(angle) * ringRadius;
                        x = forwardX * stackDistance + rightX * tangent;
                        z = forwardZ * stackDistance + rightZ * tangent;
                        y = (float) Math.sin(angle) * ringRadius + fragment.y * 0.16F;
                        fragmentDepth *= 1.85F;
                    }
                    case 2 -> {
                        // Ring mode: index % 6 picks one of six radii from 27 to 79.5, and index %
                        // 7 - 3 picks one of seven levels from -30 to 30, so the rings do not line
                        // up with the levels.
                        float horizontalRadius = (27.0F + (index % 6) * 10.5F) * depthStretch;
                        x = (float) Math.cos(angle) * horizontalRadius;
                        z = (float) Math.sin(angle) * horizontalRadius;
                        y = (index % 7 - 3) * 10.0F + (float) Math.sin(animationSpeed * 0.5 + fragment.phase) * 2.0F;
                        fragmentWidth *= 1.45F;
                        fragmentHeight *= 0.58F;
                    }
                    case 3 -> {
                        x = (float) Math.cos(angle) * radialDistance;
                        z = (float) Math.sin(angle) * radialDistance;
                        // Band mode: even indexes go below and odd ones above, each at least 22
                        // units from the middle.
                        y = ((index % 2 == 0) ? -1.0F : 1.0F) * (22.0F + Math.abs(fragment.y) * 0.38F);
                        fragmentHeight *= 1.85F;
                        fragmentDepth *= 1.20F;
                    }
                    default -> {
                        x = (float) Math.cos(angle) * radialDistance;
                        z = (float) Math.sin(angle) * radialDistance;
                        // Default mode keeps the stored height and adds a per-fragment bob.
                        y = fragment.y * depthStretch + (float) Math.sin(animationSpeed * fragment.bobSpeed + fragment.phase) * fragment.bobAmount;
                    }
                }

                // Parallax is applied before tightening, so the transition shrinks the parallax
                // shift along with the position.
                x = (x + parallaxX) * transitionTighten;
                y = (y - parallaxY) * transitionTighten;
                z = (z + parallaxZ) * transitionTighten;

                float transitionPush = frame.transitionEnergy() * 5.5F;
                // During a transition each fragment is pushed along its own phase-shifted circle
                // as transitionProgress advances; at zero energy the push is 0.
                x += (float) Math.sin(fragment.phase * 2.0F + frame.transitionProgress() * 6.2831855F) * transitionPush;
                y += (float) Math.cos(fragment.phase * 1.7F + frame.transitionProgress() * 6.2831855F) * transitionPush;

                int color = blend(base, accent, fragment.accentMix);
                color = lighten(color, fragment.brightness);
                // Fog is 0 at radial distance 20 and full at 100; at distance 60 with fog 50 the
                // mix is 0.5 * 0.5 * 0.72 = 0.18 toward a dark base colour.
                float distanceFog = class_3532.method_15363((radialDistance - 20.0F) / 80.0F, 0.0F, 1.0F) * fogAmount * 0.72F;
                color = blend(color, darken(base, 0.82F), distanceFog);

                float sizeBoost = 1.0F + frame.transitionEnergy() * 0.22F;
                addBox(buffer, pose,
                        x, y, z,
                        fragmentWidth * sizeBoost, fragmentHeight * sizeBoost, fragmentDepth * sizeBoost,
                        fragment.yaw + (float) angle * 0.18F,
                        color,
                        alpha);
            }
        });
    }

    private static void renderParticles(
            Matrix4f pose,
            class_243 camera,
            Skybox3DClientState.Frame frame,
            double seconds
    ) {
        // An amount of 0.5 or less skips the layer; any larger amount draws at least one particle
        // because of the max with 1.
        if (!frame.particlesEnabled() || frame.particleAmount() <= 0.5F) {
            return;
        }

        int maxAvailable = frame.quality() == 0 ? 64 : frame.quality() == 1 ? 128 : MAX_PARTICLES;
        // At quality 2 with particleAmount 50 the count is round(220 * 0.5) = 110.
        int count = Math.max(1, Math.round(maxAvailable * frame.particleAmount() / 100.0F));
        float depthStretch = 0.74F + frame.depth() / 100.0F * 0.34F;
        float particleSizeScale = 0.35F + frame.particleSize() / 100.0F * 1.85F;
        float particleSpeedScale = 0.10F + frame.particleSpeed() / 100.0F * 2.10F;
        float parallax = frame.parallax() / 100.0F;
        int base = frame.baseColor();
        int accent = frame.accentColor();

        drawQuads(count * 24, buffer -> {
            for (int index = 0; index < count; index++) {
                Particle particle = PARTICLES.get(index);
                // The angle is reduced over time, so particles orbit the opposite way to
                // fragments, whose angle grows.
                double angle = particle.angle - (frame.animated() ? seconds * particle.speed * particleSpeedScale : 0.0);
                float radius = particle.radius * depthStretch;
                // Parallax here reads only two of the camera's fields, shifting x and z by up to 3
                // units each; particle height gets none.
                float parallaxOffset = (float) Math.sin(camera.field_1352 * 0.003 + particle.phase) * 3.0F * parallax;
                float x = (float) Math.cos(angle) * radius + parallaxOffset;
                float z = (float) Math.sin(angle) * radius + (float) Math.sin(camera.field_1350 * 0.003 + particle.phase) * 3.0F * parallax;
                float y = particle.y * depthStretch + (frame.animated()
                        ? (float) Math.sin(seconds * particleSpeedScale * 0.9 + particle.phase) * 3.2F
                        : 0.0F);

                // The base is lightened 18% before the accent mix, so particles read brighter than
                // fragments with the same mix.
                int color = blend(lighten(base, 0.18F), accent, particle.accentMix);
                float size = particle.size * particleSizeScale;

                addBox(buffer, pose, x, y, z,
                        size, size * particle.stretch, size,
                        (float) angle,
                        color,
                        Math.round(particle.alpha * frame.visibility()));
            }
        });
    }

    private static void renderStarRain(
            Matrix4f pose,
            Skybox3DClientState.Frame frame,
            double seconds
    ) {
        // As with particles, an amount of 0.5 or less hides the layer.
        if (!frame.starRainEnabled() || frame.starAmount() <= 0.5F) {
            return;
        }

        int maxAvailable = frame.quality() == 0 ? 54 : frame.quality() == 1 ? 108 : MAX_STARS;
        int count = Math.max(1, Math.round(maxAvailable * frame.starAmount() / 100.0F));
        // starSpeed 0 advances progress 0.045 per second, about a 22-second sweep; 100 gives
        // 0.465, about 2.2 seconds. The trail grows from 2 to 11 times the star size.
        float speed = 0.045F + frame.starSpeed() / 100.0F * 0.42F;
        float trailLength = 2.0F + (frame.starSpeed() / 100.0F) * 9.0F;
        // All stars share one colour: the accent lightened 62% toward white.
        int color = lighten(frame.accentColor(), 0.62F);

        drawQuads(count * 24, buffer -> {
            for (int index = 0; index < count; index++) {
                Star star = STARS.get(index);
                // Wrapping into 0..1 restarts each star at its start edge after it crosses; phase
                // offsets keep stars from moving in lockstep.
                float progress = positiveModulo(star.phase + (float) seconds * speed, 1.0F);
                float x = star.x;
                float y = star.y;
                float z = star.z;
                float sizeX = star.size;
                float sizeY = star.size;

                // Direction 1: upward, 2: leftward, 3: rightward, otherwise falling down.
                switch (frame.starDirection()) {
                    case 1 -> {
                        y = -70.0F + progress * 140.0F;
                        sizeY *= trailLength;
                    }
                    case 2 -> {
                        x = 76.0F - progress * 152.0F;
                        sizeX *= trailLength;
                    }
                    case 3 -> {
                        x = -76.0F + progress * 152.0F;
                        sizeX *= trailLength;
                    }
                    default -> {
                        y = 70.0F - progress * 140.0F;
                        sizeY *= trailLength;
                    }
                }

                // Stars use their own brightness for opacity, from 90 to 240 before visibility.
                int alpha = Math.round((90.0F + star.brightness * 150.0F) * frame.visibility());
                // Stars are drawn with yaw 0, so their trails stay aligned with the world axes.
                addBox(buffer, pose, x, y, z, sizeX, sizeY, star.size, 0.0F, color, alpha);
            }
        });
    }

    private static void renderTransitionFx(
            Matrix4f pose,
            Skybox3DClientState.Frame frame,
            double animationSpeed
    ) {
        float energy = frame.transitionEnergy();
        // Energy of 0.01 or less draws neither the veil nor the rings.
        if (energy <= 0.01F) {
            return;
        }

        int accent = lighten(frame.accentColor(), 0.36F);
        // The floor of 0.35 keeps the veil faintly visible even when visibility is 0: at energy 1
        // that gives round(18.9) = 19.
        int veilAlpha = Math.round(54.0F * energy * Math.max(0.35F, frame.visibility()));
        renderTransitionVeil(pose, accent, veilAlpha);

        double yaw = frame.coreHorizontal() / 100.0 * 6.2831855F;
        // These match the right vector in renderFragments, and the origin below repeats the core
        // position formula in renderDimensionalCore; changing one without the other separates the
        // rings from the core.
        float rightX = -(float) Math.sin(yaw);
        float rightZ = (float) Math.cos(yaw);
        float originX = (float) Math.cos(yaw) * 72.0F;
        float originZ = (float) Math.sin(yaw) * 72.0F;
        float originY = ((frame.coreVertical() - 50.0F) / 50.0F) * 38.0F;
        // The ring radius grows from 5 to 47 as transitionProgress goes from 0 to 1.
        float radius = 5.0F + frame.transitionProgress() * 42.0F;

        // Three rings of 32 boxes plus 20 sparks, 24 vertices each: 2304 + 480 = 2784.
        drawQuads(3 * 32 * 24 + 20 * 24, buffer -> {

            for (int ring = 0; ring < 3; ring++) {
                float ringRadius = radius + ring * 5.5F;
                // Ring opacity is 175, 137 and 99 times energy from the inner ring outward.
                int ringAlpha = Math.round((175.0F - ring * 38.0F) * energy);
                for (int i = 0; i < 32; i++) {
                    double angle = i * 6.2831855F / 32.0 + animationSpeed * (0.22 + ring * 0.04);
                    // Rings lie in the vertical plane spanned by the right vector, so they face
                    // along the core direction.
                    float tangent = (float) Math.cos(angle) * ringRadius;
                    float x = originX + rightX * tangent;
                    float z = originZ + rightZ * tangent;
                    float y = originY + (float) Math.sin(angle) * ringRadius;
                    float size = 0.45F + energy * 0.85F;
                    addBox(buffer, pose, x, y, z, size, 2.5F + energy * 3.0F, size,
                            (float) -yaw, ring == 0 ? lighten(accent, 0.45F) : accent, ringAlpha);
                }
            }

            for (int i = 0; i < 20; i++) {
                double angle = i * 6.2831855F / 20.0 + animationSpeed * 0.35;
                // Spark distance cycles through four lengths by i % 4 and grows with energy from 9
                // toward at most 37.5.
                float tangent = 9.0F + energy * (18.0F + (i % 4) * 3.5F);
                float x = originX + rightX * ((float) Math.cos(angle) * tangent);
                float z = originZ + rightZ * ((float) Math.cos(angle) * tangent);
                float y = originY + (float) Math.sin(angle) * tangent;
                addBox(buffer, pose, x, y, z, 0.65F, 2.0F + energy * 8.0F, 0.65F,
                        (float) -yaw, 0xFFFFFF, Math.round(135.0F * energy));
            }
        });
    }

    private static void renderTransitionVeil(Matrix4f pose, int color, int alpha) {
        int lat = 8;
        int lon = 16;
        // Slightly smaller than SKY_RADIUS, so the veil sphere sits just inside the backdrop
        // sphere.
        float radius = 107.2F;

        // An 8 by 16 grid at four vertices per cell gives exactly 512 vertices.
        drawQuads(lat * lon * 4, buffer -> {
            for (int i = 0; i < lat; i++) {
                double vertical0 = -Math.PI / 2.0 + Math.PI * i / lat;
                double vertical1 = -Math.PI / 2.0 + Math.PI * (i + 1) / lat;
                float y0 = (float) Math.sin(vertical0) * radius;
                float y1 = (float) Math.sin(vertical1) * radius;
                float ring0 = (float) Math.cos(vertical0) * radius;
                float ring1 = (float) Math.cos(vertical1) * radius;

                for (int j = 0; j < lon; j++) {
                    double angle0 = 6.2831855F * j / lon;
                    double angle1 = 6.2831855F * (j + 1) / lon;
                    addVertex(buffer, pose, (float) Math.cos(angle0) * ring0, y0, (float) Math.sin(angle0) * ring0, color, alpha);
                    addVertex(buffer, pose, (float) Math.cos(angle1) * ring0, y0, (float) Math.sin(angle1) * ring0, color, alpha);
                    addVertex(buffer, pose, (float) Math.cos(angle1) * ring1, y1, (float) Math.sin(angle1) * ring1, color, alpha);
                    addVertex(buffer, pose, (float) Math.cos(angle0) * ring1, y1, (float) Math.sin(angle0) * ring1, color, alpha);
                }
            }
        });
    }

    private static void addBox(
            class_287 buffer,
            Matrix4f pose,
            float x,
            float y,
            float z,
            float width,
            float height,
            float depth,
            float yaw,
            int color,
            int alpha
    ) {
        // Box dimensions are full sizes; half-extents place corners symmetrically around the
        // centre.
        float hx = width * 0.5F;
        float hy = height * 0.5F;
        float hz = depth * 0.5F;
        // Corners turn around the vertical axis only; y is never rotated.
        float cos = class_3532.method_15362(yaw);
        float sin = class_3532.method_15374(yaw);
        Point[] points = new Point[8];
        int pointIndex = 0;
        // Corner index is yi * 4 + zi * 2 + xi, so points 0 to 3 are the lower face and 4 to 7 the
        // upper; the face lists below depend on this ordering.
        for (int yi = 0; yi < 2; yi++) {
            for (int zi = 0; zi < 2; zi++) {
                for (int xi = 0; xi < 2; xi++) {
                    float lx = xi == 0 ? -hx : hx;
                    float ly = yi == 0 ? -hy : hy;
                    float lz = zi == 0 ? -hz : hz;
                    points[pointIndex++] = new Point(
                            x + lx * cos - lz * sin,
                            y + ly,
                            z + lx * sin + lz * cos
                    );
                }
            }
        }

        // Faces get fixed shades: bottom darkest at 0.70, top lightened 16%, with the side pairs
        // in between, so boxes look lit without a lighting pass.
        int dark = darken(color, 0.70F);
        int side = darken(color, 0.84F);
        int top = lighten(color, 0.16F);

        // Six quads of four vertices each, which is why callers budget 24 vertices per box.
        addQuad(buffer, pose, points[0], points[1], points[3], points[2], dark, alpha);
        addQuad(buffer, pose, points[4], points[6], points[7], points[5], top, alpha);
        addQuad(buffer, pose, points[0], points[4], points[5], points[1], side, alpha);
        addQuad(buffer, pose, points[2], points[3], points[7], points[6], color, alpha);
        addQuad(buffer, pose, points[0], points[2], points[6], points[4], darken(color, 0.78F), alpha);
        addQuad(buffer, pose, points[1], points[5], points[7], points[3], lighten(color, 0.06F), alpha);
    }

    private static void addQuad(
            class_287 buffer,
            Matrix4f pose,
            Point first,
            Point second,
            Point third,
            Point fourth,
            int color,
            int alpha
    ) {
        addVertex(buffer, pose, first.x, first.y, first.z, color, alpha);
        addVertex(buffer, pose, second.x, second.y, second.z, color, alpha);
        addVertex(buffer, pose, third.x, third.y, third.z, color, alpha);
        addVertex(buffer, pose, fourth.x, fourth.y, fourth.z, color, alpha);
    }

    private static void addVertex(
            class_287 buffer,
            Matrix4f pose,
            float x,
            float y,
            float z,
            int color,
            int alpha
    ) {
        // Colour is packed as 0xRRGGBB and split into channels; alpha is clamped to 0..255, so
        // callers may pass values outside that range, such as 300, which becomes 255.
        buffer.method_22918(pose, x, y, z).method_1336(
                color >> 16 & 0xFF,
                color >> 8 & 0xFF,
                color & 0xFF,
                class_3532.method_15340(alpha, 0, 255)
        );
    }

    private static void drawQuads(int estimatedVertices, Consumer<class_287> vertices) {
        class_1921 renderType = class_1921.method_49042();
        // Buffer size is the value from renderType.method_23031().method_1362() times the vertex
        // estimate, with at least 4 vertices and at least 256 overall.
        int maxIndexVertices = renderType.method_23031().method_1362() * Math.max(4, estimatedVertices);
        // The allocator is opened per call and closed by try-with-resources only after
        // method_60895 has consumed the built data.
        try (class_9799 allocator = new class_9799(Math.max(256, maxIndexVertices))) {
            class_287 buffer = new class_287(
                    allocator,
                    renderType.method_23033(),
                    renderType.method_23031()
            );
            // Each caller in this class passes exactly the number of vertices its consumer writes
            // as the estimate.
            vertices.accept(buffer);
            renderType.method_60895(buffer.method_60800());
        }
    }

    private static int gradientSkyColor(int bottom, int horizon, int top, float normalizedY) {
        // Below 0.5 the lower half of the range runs bottom to horizon; 0.25 gives a 50% mix of
        // those two.
        if (normalizedY < 0.5F) {
            return blend(bottom, horizon, normalizedY * 2.0F);
        }
        return blend(horizon, top, (normalizedY - 0.5F) * 2.0F);
    }

    private static int blend(int from, int to, float amount) {
        // The amount is clamped first, so values outside 0..1 yield one end colour; the result has
        // no alpha bits.
        float clamped = class_3532.method_15363(amount, 0.0F, 1.0F);
        int red = Math.round(class_3532.method_16439(clamped, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int green = Math.round(class_3532.method_16439(clamped, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int blue = Math.round(class_3532.method_16439(clamped, from & 0xFF, to & 0xFF));
        return (red << 16) | (green << 8) | blue;
    }

    private static int darken(int color, float amount) {
        // Each channel is scaled by a clamped factor: darken(0x804020, 0.5) gives 0x402010.
        float factor = class_3532.method_15363(amount, 0.0F, 1.0F);
        int red = Math.round((color >> 16 & 0xFF) * factor);
        int green = Math.round((color >> 8 & 0xFF) * factor);
        int blue = Math.round((color & 0xFF) * factor);
        return (red << 16) | (green << 8) | blue;
    }

    private static int lighten(int color, float amount) {
        // Mixes toward white: 0 leaves the colour unchanged, 1 gives white.
        return blend(color, 0xFFFFFF, amount);
    }

    private static float positiveModulo(float value, float divisor) {
        // Unlike a bare %, this keeps negatives in range: -0.25 becomes 0.75, while 1.25 becomes
        // 0.25.
        return ((value % divisor) + divisor) % divisor;
    }

    private static List<Fragment> createFragments() {
        // A fixed seed makes every run produce the same fragment layout.
        Random random = new Random(6077413424278231372L);
        List<Fragment> result = new ArrayList<>(MAX_FRAGMENTS);
        for (int i = 0; i < MAX_FRAGMENTS; i++) {
            float layer = i / (float) MAX_FRAGMENTS;
            // The layer term grows with the index, so radius rises from about 20 to 90 across the
            // list; renderFragments relies on this when it takes the first entries.
            float radius = 20.0F + layer * 62.0F + random.nextFloat() * 8.0F;
            float angle = random.nextFloat() * (float) (Math.PI * 2.0);
            float y = -45.0F + random.nextFloat() * 90.0F;
            // Every seventh fragment may be wider, up to 16 instead of 11, and every fifth taller,
            // up to 28 instead of 18.
            float width = 3.0F + random.nextFloat() * (i % 7 == 0 ? 13.0F : 8.0F);
            float height = 4.0F + random.nextFloat() * (i % 5 == 0 ? 24.0F : 14.0F);
            float depth = 3.0F + random.nextFloat() * 8.0F;
            float phase = random.nextFloat() * (float) (Math.PI * 2.0);
            float yaw = random.nextFloat() * (float) (Math.PI * 2.0);
            float rotationSpeed = 0.004F + random.nextFloat() * 0.008F;
            float bobSpeed = 0.45F + random.nextFloat() * 0.85F;
            float bobAmount = 0.30F + random.nextFloat() * 1.60F;
            float accentMix = 0.12F + random.nextFloat() * 0.62F;
            float brightness = random.nextFloat() * 0.14F;
            // Arguments follow the Fragment record's component order, which differs from the order
            // of the locals above.
            result.add(new Fragment(
                    angle, radius, y, width, height, depth, yaw, phase,
                    rotationSpeed, bobSpeed, bobAmount, accentMix, brightness
            ));
        }
        // The copy is immutable, so the shared table cannot be modified after startup.
        return List.copyOf(result);
    }

    private static List<Particle> createParticles() {
        Random random = new Random(6077413424227242580L);
        List<Particle> result = new ArrayList<>(MAX_PARTICLES);
        for (int i = 0; i < MAX_PARTICLES; i++) {
            // Arguments follow the Particle record order: angle, radius 15 to 90, height -50 to
            // 50, phase, speed, size, stretch, accent mix, then alpha.
            result.add(new Particle(
                    random.nextFloat() * (float) (Math.PI * 2.0),
                    15.0F + random.nextFloat() * 75.0F,
                    -50.0F + random.nextFloat() * 100.0F,
                    random.nextFloat() * (float) (Math.PI * 2.0),
                    0.006F + random.nextFloat() * 0.018F,
                    0.18F + random.nextFloat() * 0.64F,
                    1.0F + random.nextFloat() * 4.0F,
                    0.42F + random.nextFloat() * 0.58F,
                    70 + random.nextInt(131)
            ));
        }
        return List.copyOf(result);
    }

    private static List<Star> createStars() {
        Random random = new Random(6077413424278815058L);
        List<Star> result = new ArrayList<>(MAX_STARS);
        for (int i = 0; i < MAX_STARS; i++) {
            // Stars start inside a cube from -55 to 55 on each axis; the phase in 0..1 matches the
            // wrap range of positiveModulo.
            result.add(new Star(
                    -55.0F + random.nextFloat() * 110.0F,
                    -55.0F + random.nextFloat() * 110.0F,
                    -55.0F + random.nextFloat() * 110.0F,
                    random.nextFloat(),
                    0.18F + random.nextFloat() * 0.42F,
                    random.nextFloat()
            ));
        }
        return List.copyOf(result);
    }

    /**
     * Immutable per-fragment parameters; position and size are scaled by frame settings at draw
     * time rather than stored pre-scaled.
     */
    private record Fragment(float angle, float radius, float y, float width, float height, float depth,
                            float yaw, float phase, float rotationSpeed, float bobSpeed, float bobAmount,
                            float accentMix, float brightness) {
    }

    private record Particle(float angle, float radius, float y, float phase, float speed, float size,
                            float stretch, float accentMix, int alpha) {
    }

    private record Star(float x, float y, float z, float phase, float size, float brightness) {
    }

    /**
     * One box corner after rotation and translation, before the pose matrix is applied in
     * addVertex.
     */
    private record Point(float x, float y, float z) {
    }
}
