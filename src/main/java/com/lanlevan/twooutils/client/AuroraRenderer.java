/*
 * Draws a client-side night sky from the settings returned by AuroraClientState.frame(): a shaded
 * dome, a slowly turning star field, a layered moon and animated aurora curtains, plus an optional
 * shower of falling streaks around the camera. render and renderEnvironment are the entry points.
 * Each checks AuroraClientState.shouldRender() and field_1687, turns the method_8510 value plus
 * partialTick into seconds, and passes the frame to private passes that fill a vertex buffer and
 * submit it. Star and streak data are generated once from fixed seeds, while curtain geometry is
 * rebuilt every call in shared static scratch arrays.
 */
package com.lanlevan.twooutils.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9799;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "twoutilsmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AuroraRenderer {

	/**
	 * Caps on curtain resolution: points along each curtain path and vertical bands. Quality 2
	 * uses the full 80 segments but only 8 bands.
	 */
	private static final int MAX_SEGMENTS = 80;
	private static final int MAX_BANDS = 10;
	/**
	 * Size of the scratch grid: (80 + 1) * (10 + 1) = 891 points, which covers the largest grid
	 * renderLayers builds, 81 * 9 = 729.
	 */
	private static final int MAX_POINTS = (MAX_SEGMENTS + 1) * (MAX_BANDS + 1);
	/**
	 * Pool sizes for the generated stars and streaks; the per-quality limits in renderStars and
	 * renderStarRain never index past them.
	 */
	private static final int MAX_STARS = 1400;
	private static final int MAX_STAR_RAIN = 300;
	/**
	 * Radius of the sky dome; stars sit at 92.5 and the moon at 91, so both lie just inside it.
	 */
	private static final float SKY_RADIUS = 94.0F;

	/**
	 * Scratch grid of curtain points for one layer, indexed segment * (verticalBands + 1) + band.
	 * renderLayers fills it and reads it back within the same layer iteration, so these shared
	 * arrays assume one render call at a time.
	 */
	private static final float[] POINT_X = new float[MAX_POINTS];
	private static final float[] POINT_Y = new float[MAX_POINTS];
	private static final float[] POINT_Z = new float[MAX_POINTS];
	/**
	 * Per-segment scratch values written in the point pass and read when quads between
	 * neighbouring segments are emitted.
	 */
	private static final float[] RAY = new float[MAX_SEGMENTS + 1];
	private static final float[] HORIZONTAL_FADE = new float[MAX_SEGMENTS + 1];
	private static final float[] COLOR_MIX = new float[MAX_SEGMENTS + 1];
	/**
	 * Built once at class initialisation from fixed seeds, so the same layout appears on every
	 * run.
	 */
	private static final List<Star> STARS = createStars();
	private static final List<FallingStar> STAR_RAIN = createStarRain();

	private AuroraRenderer() {
	}

	@SubscribeEvent
	public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		AuroraClientState.clear();
	}

	/**
	 * sampledTime is the method_8510 value plus partialTick, divided by 20. animationTime scales
	 * it by 0.08 plus up to 0.52 from speed: speed 50 gives 0.08 + 0.26 = 0.34, so 10 seconds
	 * advance the curtain phases by 3.4. With animation off it stays 0 and the curtains freeze.
	 */
	public static void render(class_4587 poseStack, float partialTick, class_4184 camera) {
		class_310 minecraft = class_310.method_1551();
		if (!AuroraClientState.shouldRender() || minecraft.field_1687 == null || camera == null) {
			return;
		}
		AuroraClientState.Frame frame = AuroraClientState.frame();
		double sampledTime = (minecraft.field_1687.method_8510() + partialTick) / 20.0D;
		double animationTime = frame.animated() ? sampledTime * (0.08D + frame.speed() / 100.0D * 0.52D) : 0.0D;
		Matrix4f matrix = poseStack.method_23760().method_23761();
		// Passes are submitted in this order: dome, stars, moon, then two curtain passes. The
		// second renderLayers call uses additive = true, which draws one layer per curtain with
		// its own color lift and alpha.
		renderNightSky(matrix, frame);
		renderStars(matrix, frame, sampledTime);
		renderMoon(matrix, frame);
		renderLayers(matrix, camera.method_19326(), frame, animationTime, false);
		renderLayers(matrix, camera.method_19326(), frame, animationTime, true);
	}

	/**
	 * Shifts the pose into world coordinates and draws the falling streaks around the camera position.
	 */
	public static void renderEnvironment(class_4587 poseStack, float partialTick, class_4184 camera) {
		class_310 minecraft = class_310.method_1551();
		AuroraClientState.Frame frame = AuroraClientState.frame();
		if (!AuroraClientState.shouldRender() || !frame.starRainEnabled() || minecraft.field_1687 == null
				|| camera == null) {
			return;
		}
		// Pushes the pose and translates by the negated camera position, so renderStarRain can
		// place streaks in absolute world coordinates; the pop at the end restores the caller's
		// pose.
		poseStack.method_22903();
		class_243 cameraPosition = camera.method_19326();
		poseStack.method_22904(-cameraPosition.field_1352, -cameraPosition.field_1351, -cameraPosition.field_1350);
		double sampledTime = (minecraft.field_1687.method_8510() + partialTick) / 20.0D;
		renderStarRain(poseStack.method_23760().method_23761(), cameraPosition, frame, sampledTime);
		poseStack.method_22909();
	}

	/**
	 * Builds the background dome from latitude strips crossed with longitude slices, one quad
	 * each. Visibility 0.5 gives alpha round(127.5) = 128, and visibility 0 skips the pass.
	 */
	private static void renderNightSky(Matrix4f matrix, AuroraClientState.Frame frame) {
		int alpha = Math.round(255.0F * frame.visibility());
		if (alpha <= 0) {
			return;
		}
		// The three dome colors are fixed base colors nudged toward the frame's colors by small
		// blend amounts (0.035 to 0.075), so user colors only tint the sky.
		int bottom = blend(0x01040D, frame.secondaryColor(), 0.035F);
		int horizon = blend(0x071A34, frame.primaryColor(), 0.075F);
		int zenith = blend(0x07122B, frame.secondaryColor(), 0.055F);
		// Quality 0 gives 8 x 32 = 256 quads, which is 1024 vertices, the amount reserved below;
		// quality 2 gives 12 x 40 = 480 quads.
		int latitudes = frame.quality() == 0 ? 8 : 12;
		int longitudes = frame.quality() == 2 ? 40 : 32;
		class_1921 renderType = class_1921.method_49042();
		try (class_9799 storage = storage(renderType, latitudes * longitudes * 4)) {
			class_287 buffer = new class_287(storage, renderType.method_23033(), renderType.method_23031());
			for (int latitude = 0; latitude < latitudes; latitude++) {
				// theta runs from -pi/2 at the bottom to +pi/2 at the top, so sin gives each
				// edge's height and cos its ring radius. normalized maps height to 0 at the bottom
				// and 1 at the top for skyColor.
				double theta0 = -Math.PI / 2.0D + Math.PI * latitude / latitudes;
				double theta1 = -Math.PI / 2.0D + Math.PI * (latitude + 1) / latitudes;
				float y0 = (float) Math.sin(theta0) * SKY_RADIUS;
				float y1 = (float) Math.sin(theta1) * SKY_RADIUS;
				float ring0 = (float) Math.cos(theta0) * SKY_RADIUS;
				float ring1 = (float) Math.cos(theta1) * SKY_RADIUS;
				float normalized0 = (float) ((Math.sin(theta0) + 1.0D) * 0.5D);
				float normalized1 = (float) ((Math.sin(theta1) + 1.0D) * 0.5D);
				int color0 = skyColor(bottom, horizon, zenith, normalized0);
				int color1 = skyColor(bottom, horizon, zenith, normalized1);
				for (int longitude = 0; longitude < longitudes; longitude++) {
					// Each quad spans phi0 to phi1, and the last slice ends at a full turn,
					// closing the ring.
					double phi0 = 6.2831855F * longitude / longitudes;
					double phi1 = 6.2831855F * (longitude + 1) / longitudes;
					addVertex(buffer, matrix, (float) Math.cos(phi0) * ring0, y0, (float) Math.sin(phi0) * ring0, color0,
							alpha);
					addVertex(buffer, matrix, (float) Math.cos(phi1) * ring0, y0, (float) Math.sin(phi1) * ring0, color0,
							alpha);
					addVertex(buffer, matrix, (float) Math.cos(phi1) * ring1, y1, (float) Math.sin(phi1) * ring1, color1,
							alpha);
					addVertex(buffer, matrix, (float) Math.cos(phi0) * ring1, y1, (float) Math.sin(phi0) * ring1, color1,
							alpha);
				}
			}
			// Submits all quads in one call; try-with-resources then closes the storage.
			renderType.method_60895(buffer.method_60800());
		}
	}

	/**
	 * Draws the rotating star field as dome-tangent quads. The count uses a prefix of STARS:
	 * quality 1 with coverage 50 gives density 0.89 and round(880 * 0.89) = 783 stars. Math.min
	 * stops coverage above 100 from exceeding the base limit.
	 */
	private static void renderStars(Matrix4f matrix, AuroraClientState.Frame frame, double sampledTime) {
		int limit = frame.quality() == 0 ? 430 : frame.quality() == 1 ? 880 : MAX_STARS;
		float visibility = frame.visibility();
		float density = 0.78F + frame.coverage() / 100.0F * 0.22F;
		limit = Math.min(limit, Math.round(limit * density));
		class_1921 renderType = class_1921.method_49042();
		try (class_9799 storage = storage(renderType, limit * 4)) {
			class_287 buffer = new class_287(storage, renderType.method_23033(), renderType.method_23031());
			// The whole field turns about the vertical axis at 0.0018 radians per second, about
			// one turn per 3490 seconds; rotatedX and rotatedZ apply that turn to each star's
			// direction.
			float rotation = (float) (sampledTime * 0.0018D);
			float rotationCos = class_3532.method_15362(rotation);
			float rotationSin = class_3532.method_15374(rotation);
			for (int index = 0; index < limit; index++) {
				Star star = STARS.get(index);
				// Distinct sine rates make the field read as individual stars twinkling out of phase.
				float pulse = 0.5F + 0.5F * (float) Math.sin(sampledTime * star.twinkleSpeed() + star.phase());
				float softPulse = 0.5F + 0.5F * (float) Math.sin(sampledTime * star.twinkleSpeed() * 0.37D + star.phase() * 2.17F);
				// A small periodic subset gets short bright flashes, while most stars remain continuous.
				float sparkle = index % 83 == 0 ? (float) Math.pow(pulse, 8.0D) : 0.0F;
				// twinkle spans 0.62 to 1.0, so stars never fully vanish. With brightness 1, no
				// sparkle and visibility 1, the peak alpha is 66 + 178 = 244.
				float twinkle = 0.62F + pulse * 0.27F + softPulse * 0.11F;
				int alpha = Math.round((66.0F + star.brightness() * 178.0F + sparkle * 28.0F) * visibility * twinkle);
				float size = star.size() * (0.82F + pulse * 0.17F + sparkle * 0.34F);
				float rotatedX = star.x() * rotationCos - star.z() * rotationSin;
				float rotatedZ = star.x() * rotationSin + star.z() * rotationCos;
				float centerX = rotatedX * (SKY_RADIUS - 1.5F);
				float centerY = star.y() * (SKY_RADIUS - 1.5F);
				float centerZ = rotatedZ * (SKY_RADIUS - 1.5F);
				// The basis comes from the rotated direction, so each quad lies tangent to the
				// dome at the star.
				Tangent tangent = tangent(rotatedX, star.y(), rotatedZ);
				int color = blend(0xA8D3FF, 0xFFFFFF, star.brightness());
				addBillboardQuad(buffer, matrix, centerX, centerY, centerZ, tangent, size, color, alpha);
			}
			renderType.method_60895(buffer.method_60800());
		}
	}

	/**
	 * Streaks sit 3.5 to 30.5 units out from the camera and loop through a fall cycle. With
	 * animation off, time is 0, so each streak holds at its start phase.
	 */
	private static void renderStarRain(Matrix4f matrix, class_243 cameraPosition, AuroraClientState.Frame frame,
			double sampledTime) {
		int limit = frame.quality() == 0 ? 120 : frame.quality() == 1 ? 205 : MAX_STAR_RAIN;
		double time = frame.animated() ? sampledTime : 0.0D;
		class_1921 renderType = class_1921.method_49042();
		try (class_9799 storage = storage(renderType, limit * 4)) {
			class_287 buffer = new class_287(storage, renderType.method_23033(), renderType.method_23031());
			for (int index = 0; index < limit; index++) {
				FallingStar star = STAR_RAIN.get(index);
				// cycle is the fractional part of phase + time * fallSpeed, so it wraps back to 0;
				// fallSpeed 0.01 means one full fall every 100 seconds.
				float cycle = fractional((float) (star.phase() + time * star.fallSpeed()));
				// edgeIn rises over the first 9 percent of the cycle and edgeOut falls over the
				// last 16 percent, which hides the jump when cycle wraps. For example, cycle 0.045
				// gives smootherStep(0.5) = 0.5.
				float edgeIn = smootherStep(class_3532.method_15363(cycle / 0.09F, 0.0F, 1.0F));
				float edgeOut = 1.0F - smootherStep(class_3532.method_15363((cycle - 0.84F) / 0.16F, 0.0F, 1.0F));
				// Horizontal position is the camera plus the streak's fixed offset and a slow
				// sinusoidal sway of 0.10 to 0.52 units.
				double centerX = cameraPosition.field_1352 + star.offsetX() + Math.sin(time * 0.12D + star.phase() * 6.2831855F) * star.swayX();
				double centerY = cameraPosition.field_1351 + class_3532.method_16439(cycle, 19.0F, -9.0F);
				double centerZ = cameraPosition.field_1350 + star.offsetZ() + Math.cos(time * 0.10D + star.phase() * 6.2831855F) * star.swayZ();
				// Subtracting the camera again yields the camera-relative vector, used only to
				// orient the quad. length is floored at 0.001, so the division below is never by
				// zero.
				float relativeX = (float) (centerX - cameraPosition.field_1352);
				float relativeY = (float) (centerY - cameraPosition.field_1351);
				float relativeZ = (float) (centerZ - cameraPosition.field_1350);
				float length = Math.max(0.001F, class_3532.method_15355(relativeX * relativeX + relativeY * relativeY + relativeZ * relativeZ));
				float pulse = 0.78F + 0.22F * (float) Math.sin(time * star.twinkleSpeed() + star.phase() * 11.0F);
				// With brightness 1 and every factor at 1, alpha is 74 + 132 = 206; pulse stays
				// between 0.56 and 1.0.
				int alpha = Math.round((74.0F + star.brightness() * 132.0F) * frame.visibility() * edgeIn * edgeOut * pulse);
				int color = blend(0x8EDFFF, 0xFFFFFF, 0.46F + star.brightness() * 0.54F);
				addBillboardQuad(buffer, matrix, (float) centerX, (float) centerY, (float) centerZ,
						tangent(relativeX / length, relativeY / length, relativeZ / length), star.size(), color, alpha);
			}
			renderType.method_60895(buffer.method_60800());
		}
	}

	/**
	 * Places the moon along the direction setting shifted by 1.18 radians and raised 0.72 radians,
	 * so direction 0 puts it at azimuth 1.18. It stacks two faint halos that widen with glow, a
	 * core with alpha 250 at the center and 224 at the rim, and a small offset highlight.
	 */
	private static void renderMoon(Matrix4f matrix, AuroraClientState.Frame frame) {
		float angle = frame.direction() / 100.0F * (float) Math.PI * 2.0F + 1.18F;
		float elevation = 0.72F;
		float horizontal = class_3532.method_15362(elevation);
		float directionX = class_3532.method_15362(angle) * horizontal;
		float directionY = class_3532.method_15374(elevation);
		float directionZ = class_3532.method_15374(angle) * horizontal;
		float radius = SKY_RADIUS - 3.0F;
		float centerX = directionX * radius;
		float centerY = directionY * radius;
		float centerZ = directionZ * radius;
		Tangent tangent = tangent(directionX, directionY, directionZ);
		float visibility = frame.visibility();
		float glow = frame.glow() / 100.0F;
		renderDisc(matrix, centerX, centerY, centerZ, tangent, 13.5F + glow * 3.0F, 0x8EC8FF,
				Math.round(34.0F * visibility), 0);
		renderDisc(matrix, centerX, centerY, centerZ, tangent, 8.0F + glow * 2.0F, 0xC6E5FF,
				Math.round(58.0F * visibility), 0);
		renderDisc(matrix, centerX, centerY, centerZ, tangent, 4.15F, 0xF5FAFF,
				Math.round(250.0F * visibility), Math.round(224.0F * visibility));
		// The highlight shifts 0.42 against the right axis and 0.34 along the up axis, staying
		// inside the 4.15 core radius.
		renderDisc(matrix, centerX - tangent.rightX() * 0.42F + tangent.upX() * 0.34F,
				centerY - tangent.rightY() * 0.42F + tangent.upY() * 0.34F,
				centerZ - tangent.rightZ() * 0.42F + tangent.upZ() * 0.34F,
				tangent, 2.65F, 0xFFFFFF, Math.round(250.0F * visibility), Math.round(232.0F * visibility));
	}

	/**
	 * Submits each disc immediately through class_286.method_43433, unlike the buffered passes. It
	 * writes one center vertex with centerAlpha, then 41 rim vertices with edgeAlpha; segment 40
	 * repeats angle 0 so the rim closes. The finally block re-enables culling and disables
	 * blending even if drawing throws.
	 */
	private static void renderDisc(Matrix4f matrix, float x, float y, float z, Tangent tangent, float radius,
			int color, int centerAlpha, int edgeAlpha) {
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableCull();
		RenderSystem.setShader(class_757::method_34540);
		try {
			class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27381,
					class_290.field_1576);
			addVertex(buffer, matrix, x, y, z, color, centerAlpha);
			for (int segment = 0; segment <= 40; segment++) {
				float angle = (float) Math.PI * 2.0F * segment / 40.0F;
				float right = class_3532.method_15362(angle) * radius;
				float up = class_3532.method_15374(angle) * radius;
				addVertex(buffer, matrix,
						x + tangent.rightX() * right + tangent.upX() * up,
						y + tangent.rightY() * right + tangent.upY() * up,
						z + tangent.rightZ() * right + tangent.upZ() * up,
						color, edgeAlpha);
			}
			class_286.method_43433(buffer.method_60800());
		} finally {
			RenderSystem.enableCull();
			RenderSystem.disableBlend();
		}
	}

	/**
	 * Builds the aurora curtains. Each curtain gets a heading, offset, length and bend from
	 * noise01 seeded by its index. Each layer then fills the scratch grid and emits one gradient
	 * quad per cell. Nothing is drawn when visibility is at most 0.002, or when intensity,
	 * coverage or quantity is at most 0.5.
	 */
	private static void renderLayers(Matrix4f matrix, class_243 camera, AuroraClientState.Frame frame,
			double animationTime, boolean additive) {
		float visibility = frame.visibility();
		if (visibility <= 0.002F || frame.intensity() <= 0.5F || frame.coverage() <= 0.5F
				|| frame.quantity() <= 0.5F) {
			return;
		}
		int quality = frame.quality();
		int segments = quality == 0 ? 36 : quality == 1 ? 58 : MAX_SEGMENTS;
		int verticalBands = quality == 0 ? 5 : quality == 1 ? 7 : 8;
		int maximumCurtains = quality == 0 ? 5 : quality == 1 ? 8 : 11;
		// quantity scales the curtain count from 3 up to the quality cap: quality 2 with quantity
		// 50 gives round(3 + 0.5 * 8) = 7. The normal pass uses 2 to 4 offset layers, the additive
		// pass one.
		int curtainCount = Math.max(3, Math.round(3.0F + frame.quantity() / 100.0F * (maximumCurtains - 3.0F)));
		int layerCount = additive ? 1 : (quality == 0 ? 2 : quality == 1 ? 3 : 4);
		float centerAngle = frame.direction() / 100.0F * (float) Math.PI * 2.0F;
		float waveScale = 0.34F + frame.waviness() / 100.0F * 2.05F;
		float glow = frame.glow() / 100.0F;
		float parallax = frame.parallax() / 100.0F;
		float distance = frame.distance() / 100.0F;
		float fieldWidth = 118.0F + frame.coverage() * 1.72F + frame.quantity() * 0.34F;
		float basePathLength = 190.0F + frame.coverage() * 1.82F + distance * 72.0F;
		float baseTop = 72.0F + frame.height() * 0.56F + distance * 14.0F;
		float baseDrop = 34.0F + frame.intensity() * 0.38F + frame.coverage() * 0.12F;
		class_1921 renderType = class_1921.method_49042();
		// Sized for the worst case of these settings; at quality 2 that can reach 11 x 4 x 80 x 8
		// x 4 = 112640 vertices.
		int vertices = curtainCount * layerCount * segments * verticalBands * 4;
		try (class_9799 storage = storage(renderType, vertices)) {
			class_287 buffer = new class_287(storage, renderType.method_23033(), renderType.method_23031());
			for (int curtain = 0; curtain < curtainCount; curtain++) {
				// slot spreads curtains evenly from -0.5 to 0.5 across fieldWidth. depth grows
				// toward the outer curtains, up to 0.59, and later lowers, shortens and fades them
				// while strengthening their drift.
				float slot = curtainCount == 1 ? 0.0F : (curtain / (float) (curtainCount - 1) - 0.5F);
				float depth = Math.abs(slot) * 1.18F;
				float phase = curtain * 1.931F + 0.37F;
				// Each property uses its own multiplier and offset as the noise01 seed, so a
				// curtain's values differ from each other but repeat every frame. heading stays
				// within 0.21 + 0.055 radians of centerAngle.
				float heading = centerAngle + (noise01(curtain * 37 + 3) - 0.5F) * 0.42F
						+ class_3532.method_15374(curtain * 1.73F) * 0.055F;
				float tangentX = class_3532.method_15362(heading);
				float tangentZ = class_3532.method_15374(heading);
				// The normal is the tangent turned a quarter turn in the horizontal plane; lateral
				// offsets and waves move along it, and the path runs along the tangent.
				float normalX = -tangentZ;
				float normalZ = tangentX;
				float slotJitter = (noise01(curtain * 13 + 5) - 0.5F)
						* fieldWidth / Math.max(2.0F, curtainCount) * 0.72F;
				float lateralOffset = slot * fieldWidth + slotJitter;
				float forwardOffset = (noise01(curtain * 19 + 11) - 0.5F) * (38.0F + distance * 34.0F);
				float centerX = normalX * lateralOffset + tangentX * forwardOffset;
				float centerZ = normalZ * lateralOffset + tangentZ * forwardOffset;
				float pathLength = basePathLength * (0.76F + noise01(curtain * 29 + 17) * 0.40F);
				// One noise value picks the side toward which longCurve bows the curtain.
				float bendDirection = noise01(curtain * 43 + 29) < 0.5F ? -1.0F : 1.0F;
				float bendStrength = (5.0F + frame.waviness() * 0.17F)
						* (0.58F + noise01(curtain * 47 + 31) * 0.74F) * bendDirection;
				float topBase = baseTop + (noise01(curtain * 31 + 23) - 0.5F) * 28.0F - depth * 10.0F;
				float curtainLength = baseDrop * (0.78F + noise01(curtain * 53 + 37) * 0.40F)
						* (1.0F - depth * 0.16F);
				float spatialScale = 0.88F + pathLength / 320.0F * 0.34F;
				float driftStrength = parallax * (1.2F + depth * 3.4F);
				// Drift follows camera position rather than time, so curtains shift as the camera
				// moves, outer ones more.
				float driftX = (float) Math.sin(camera.field_1352 * 0.00135D + phase) * driftStrength;
				float driftY = (float) Math.sin(camera.field_1351 * 0.00240D + phase * 0.7D) * parallax * (0.65F + depth * 1.1F);
				float driftZ = (float) Math.sin(camera.field_1350 * 0.00135D + phase * 1.3D) * driftStrength;
				float curtainWeight = 1.0F - depth * 0.19F;
				for (int layer = 0; layer < layerCount; layer++) {
					// layerCenter is the middle index, 1.5 for four layers, so layerOffset spreads
					// layers symmetrically about the path; glow widens the spacing.
					float layerCenter = (layerCount - 1.0F) * 0.5F;
					float layerOffset = (layer - layerCenter) * (0.82F + glow * 2.25F + depth * 0.72F);
					float layerPhase = phase + layer * 0.71F;
					for (int segment = 0; segment <= segments; segment++) {
						float progress = segment / (float) segments;
						float along = (progress - 0.5F) * pathLength;
						// Three sine phases run at different spatial frequencies and speeds. The
						// slow and fine waves shape the top edge and color, and rayPhase gives the
						// ray pattern. Frequencies rise slightly with the curtain index, so
						// neighbours differ.
						double slowPhase = progress * 6.2831855F * (1.08D + curtain * 0.12D)
								+ animationTime * (0.68D + curtain * 0.032D) + layerPhase;
						double finePhase = progress * 6.2831855F * (4.25D + curtain * 0.28D)
								- animationTime * 0.39D + layerPhase * 1.37D;
						double rayPhase = progress * 6.2831855F * (12.0D + curtain * 1.8D)
								+ animationTime * 0.16D + phase * 2.1D;
						float slowWave = (float) Math.sin(slowPhase);
						float fineWave = (float) Math.sin(finePhase);
						// ray runs from 0.24 to 1.0, and the 1.9 power narrows the bright peaks.
						// sideFade is 0 at both path ends and 1 mid-path; progress 0.25 gives
						// 0.707^0.46, about 0.85.
						float ray = 0.24F + 0.76F * (float) Math.pow(0.5D + 0.5D * Math.sin(rayPhase), 1.9D);
						float sideFade = (float) Math.pow(Math.max(0.0D, Math.sin(Math.PI * progress)), 0.46D);
						float centered = progress - 0.5F;
						float broadCurve = class_3532.method_15374(progress * 6.2831855F + phase + (float) animationTime * 0.24F)
								* waveScale * 4.8F;
						// longCurve is a parabola in progress: 0 mid-path and bendStrength at both
						// ends, since centered 0.5 gives 0.25 * 4 = 1.
						float longCurve = centered * centered * 4.0F * bendStrength;
						float fineCurve = fineWave * waveScale * 1.24F;
						float perpendicular = broadCurve + longCurve + fineCurve + layerOffset;
						float pathX = centerX + tangentX * along + normalX * perpendicular + driftX;
						float pathZ = centerZ + tangentZ * along + normalZ * perpendicular + driftZ;
						float arch = class_3532.method_15374(progress * 3.1415927F) * (5.0F + frame.coverage() * 0.055F);
						float topY = topBase + slowWave * waveScale * 2.75F * spatialScale + fineWave * waveScale * 0.82F
								* spatialScale + arch + driftY;
						// Brighter rays hang lower: variableLength ranges from about 0.75 to 1.08
						// times curtainLength.
						float variableLength = curtainLength * (0.68F + ray * 0.29F + (fineWave + 1.0F) * 0.055F);
						float colorMix = class_3532.method_15363(0.22F + slowWave * 0.18F + fineWave * 0.09F + depth * 0.14F, 0.0F,
								1.0F);
						// Stored per segment so the quad pass can read both edges of each cell
						// without recomputing the waves.
						RAY[segment] = ray;
						HORIZONTAL_FADE[segment] = sideFade;
						COLOR_MIX[segment] = colorMix;
						for (int band = 0; band <= verticalBands; band++) {
							float vertical = band / (float) verticalBands;
							// The factor vertical * (1 - vertical) keeps the first and last rows
							// on the path and bulges the middle most, 0.25 at vertical 0.5.
							float depthRipple = (float) Math.sin(layerPhase + segment * 0.18F + vertical * 6.2831855F
									- animationTime * 0.48D) * waveScale * vertical * (1.0F - vertical)
									* 3.2F * spatialScale;
							// Row-major by segment: with 8 bands, segment 2 band 3 is index 2 * 9
							// + 3 = 21.
							int pointIndex = segment * (verticalBands + 1) + band;
							POINT_X[pointIndex] = pathX + normalX * depthRipple;
							POINT_Y[pointIndex] = class_3532.method_16439(vertical, topY, topY - variableLength);
							POINT_Z[pointIndex] = pathZ + normalZ * depthRipple;
						}
					}
					// Outer layers weigh less in the normal pass. With four layers, layer 0 has
					// distance 1.5 / 2 = 0.75 and weight 1 - 0.255 = 0.745; the additive pass
					// always uses 1.
					float layerDistance = Math.abs(layer - layerCenter) / Math.max(1.0F, layerCenter + 0.5F);
					float layerWeight = additive ? 1.0F : 1.0F - layerDistance * 0.34F;
					for (int segment = 0; segment < segments; segment++) {
						for (int band = 0; band < verticalBands; band++) {
							float vertical0 = band / (float) verticalBands;
							float vertical1 = (band + 1) / (float) verticalBands;
							int color00 = auroraColor(frame, COLOR_MIX[segment], vertical0, additive);
							int color10 = auroraColor(frame, COLOR_MIX[segment + 1], vertical0, additive);
							int color11 = auroraColor(frame, COLOR_MIX[segment + 1], vertical1, additive);
							int color01 = auroraColor(frame, COLOR_MIX[segment], vertical1, additive);
							float finalLayerWeight = layerWeight * curtainWeight;
							int alpha00 = auroraAlpha(frame, RAY[segment], HORIZONTAL_FADE[segment], vertical0,
									finalLayerWeight, additive);
							int alpha10 = auroraAlpha(frame, RAY[segment + 1], HORIZONTAL_FADE[segment + 1], vertical0,
									finalLayerWeight, additive);
							int alpha11 = auroraAlpha(frame, RAY[segment + 1], HORIZONTAL_FADE[segment + 1], vertical1,
									finalLayerWeight, additive);
							int alpha01 = auroraAlpha(frame, RAY[segment], HORIZONTAL_FADE[segment], vertical1,
									finalLayerWeight, additive);
							// Corners go (segment, band), (segment + 1, band), (segment + 1, band
							// + 1), (segment, band + 1), the same order as the colors and alphas.
							int firstTop = segment * (verticalBands + 1) + band;
							int secondTop = (segment + 1) * (verticalBands + 1) + band;
							addGradientQuad(buffer, matrix, firstTop, secondTop, secondTop + 1, firstTop + 1,
									color00, color10, color11, color01,
									alpha00, alpha10, alpha11, alpha01);
						}
					}
				}
			}
			renderType.method_60895(buffer.method_60800());
		}
	}

	/**
	 * Gives the color of one grid corner. The blend amount toward secondaryColor grows with
	 * smootherStep(vertical) plus up to 0.46 from colorMix. Rows near the top are lightened by up
	 * to 0.18, and the additive pass lightens by a further 0.08 to 0.26.
	 */
	private static int auroraColor(AuroraClientState.Frame frame, float colorMix, float vertical, boolean additive) {
		float lowerCurtain = smootherStep(vertical);
		float mix = class_3532.method_15363(colorMix * 0.46F + lowerCurtain * 0.66F, 0.0F, 1.0F);
		int color = blend(frame.primaryColor(), frame.secondaryColor(), mix);
		// brightCrown is 1 at the first row and 0 at the last; vertical 0.5 gives 0.5^2.4, about
		// 0.19.
		float brightCrown = (float) Math.pow(1.0F - class_3532.method_15363(vertical, 0.0F, 1.0F), 2.4D);
		return lighten(color, brightCrown * 0.18F + (additive ? 0.08F + frame.glow() / 100.0F * 0.18F : 0.0F));
	}

	/**
	 * Gives the alpha of one corner. An envelope fades it in by vertical 0.2 and out from 0.62 on,
	 * then scales it by ray, side fade, layer weight, visibility and intensity. For example,
	 * vertical 0.1 gives topFade smootherStep(0.5) = 0.5.
	 */
	private static int auroraAlpha(AuroraClientState.Frame frame, float ray, float horizontalFade, float vertical,
			float layerWeight, boolean additive) {
		float intensity = frame.intensity() / 100.0F;
		float glow = frame.glow() / 100.0F;
		float topFade = smootherStep(class_3532.method_15363(vertical * 5.0F, 0.0F, 1.0F));
		float bottomFade = 1.0F - smootherStep(class_3532.method_15363((vertical - 0.62F) / 0.38F, 0.0F, 1.0F));
		float envelope = class_3532.method_15363(topFade * bottomFade, 0.0F, 1.0F);
		float rayWeight = 0.30F + ray * 0.70F;
		// For settings 0 to 100, the base is 13 to 47 from intensity in the normal pass and 8 to
		// 35 from glow in the additive pass.
		float baseAlpha = additive ? 8.0F + glow * 27.0F : 13.0F + intensity * 34.0F;
		return Math.round(baseAlpha * frame.visibility() * (0.34F + intensity * 0.66F) * envelope * rayWeight
				* horizontalFade * layerWeight);
	}

	/**
	 * Two-piece gradient, split at 0.48. For example, 0.24 uses amount 0.5 from bottom to horizon,
	 * and 0.74 uses 0.5 from horizon to zenith.
	 */
	private static int skyColor(int bottom, int horizon, int zenith, float normalizedY) {
		if (normalizedY < 0.48F) {
			return blend(bottom, horizon, normalizedY / 0.48F);
		}
		return blend(horizon, zenith, (normalizedY - 0.48F) / 0.52F);
	}

	/**
	 * Hashes the seed with wrapping int arithmetic and scales the result; the same seed always
	 * gives the same value, which keeps curtain layouts stable between frames.
	 */
	private static float noise01(int seed) {
		int value = seed * 0x27D4EB2D;
		value ^= value >>> 15;
		value *= 0x85EBCA6B;
		value ^= value >>> 13;
		// Masking the sign bit keeps the numerator between 0 and 2147483647, so the result lies
		// from 0 to 1 inclusive.
		return (value & 0x7FFFFFFF) / 2147483647.0F;
	}

	/**
	 * Keeps what lies above the floor, so negatives wrap: -0.25 gives 0.75.
	 */
	private static float fractional(float value) {
		return value - (float) Math.floor(value);
	}

	/**
	 * Reads four corners from the shared point arrays by index and emits each with its own color
	 * and alpha.
	 */
	private static void addGradientQuad(class_287 buffer, Matrix4f matrix, int a, int b, int c, int d,
			int colorA, int colorB, int colorC, int colorD,
			int alphaA, int alphaB, int alphaC, int alphaD) {
		addVertex(buffer, matrix, POINT_X[a], POINT_Y[a], POINT_Z[a], colorA, alphaA);
		addVertex(buffer, matrix, POINT_X[b], POINT_Y[b], POINT_Z[b], colorB, alphaB);
		addVertex(buffer, matrix, POINT_X[c], POINT_Y[c], POINT_Z[c], colorC, alphaC);
		addVertex(buffer, matrix, POINT_X[d], POINT_Y[d], POINT_Z[d], colorD, alphaD);
	}

	/**
	 * Emits a square of side 2 * size centered on the point and spanned by the right and up axes,
	 * with corners in the order (-,-), (+,-), (+,+), (-,+).
	 */
	private static void addBillboardQuad(class_287 buffer, Matrix4f matrix, float centerX, float centerY,
			float centerZ, Tangent tangent, float size, int color, int alpha) {
		float rightX = tangent.rightX() * size;
		float rightY = tangent.rightY() * size;
		float rightZ = tangent.rightZ() * size;
		float upX = tangent.upX() * size;
		float upY = tangent.upY() * size;
		float upZ = tangent.upZ() * size;
		addVertex(buffer, matrix, centerX - rightX - upX, centerY - rightY - upY, centerZ - rightZ - upZ, color,
				alpha);
		addVertex(buffer, matrix, centerX + rightX - upX, centerY + rightY - upY, centerZ + rightZ - upZ, color,
				alpha);
		addVertex(buffer, matrix, centerX + rightX + upX, centerY + rightY + upY, centerZ + rightZ + upZ, color,
				alpha);
		addVertex(buffer, matrix, centerX - rightX + upX, centerY - rightY + upY, centerZ - rightZ + upZ, color,
				alpha);
	}

	/**
	 * Builds a basis facing (x, y, z): right is horizontal and perpendicular to it, and up is the
	 * direction crossed with right, normalized. For (1, 0, 0) this gives right (0, 0, -1) and up
	 * (0, 1, 0). A nearly vertical direction has no horizontal part, so a fixed basis avoids
	 * dividing by zero.
	 */
	private static Tangent tangent(float x, float y, float z) {
		float horizontal = class_3532.method_15355(x * x + z * z);
		if (horizontal < 0.001F) {
			return new Tangent(1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
		}
		float rightX = z / horizontal;
		float rightZ = -x / horizontal;
		float upX = y * rightZ;
		float upY = z * rightX - x * rightZ;
		float upZ = -y * rightX;
		float upLength = class_3532.method_15355(upX * upX + upY * upY + upZ * upZ);
		return new Tangent(rightX, 0.0F, rightZ, upX / upLength, upY / upLength, upZ / upLength);
	}

	/**
	 * Unpacks red, green and blue from the packed RGB int. Alpha passes through method_15340 with
	 * bounds 0 and 255 before it is written.
	 */
	private static void addVertex(class_287 buffer, Matrix4f matrix, float x, float y, float z, int color,
			int alpha) {
		buffer.method_22918(matrix, x, y, z)
				.method_1336((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF,
						class_3532.method_15340(alpha, 0, 255));
	}

	/**
	 * Reserves method_1362 of the render type's method_23031 times the vertex count, never less
	 * than 256.
	 */
	private static class_9799 storage(class_1921 renderType, int vertices) {
		return new class_9799(Math.max(256, renderType.method_23031().method_1362() * vertices));
	}

	/**
	 * Splits both colors into 8-bit channels with shifts and masks, combines each pair by t,
	 * rounds and repacks, which drops any bits above the low 24.
	 */
	private static int blend(int from, int to, float amount) {
		float t = class_3532.method_15363(amount, 0.0F, 1.0F);
		int red = Math.round(class_3532.method_16439(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF));
		int green = Math.round(class_3532.method_16439(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF));
		int blue = Math.round(class_3532.method_16439(t, from & 0xFF, to & 0xFF));
		return (red << 16) | (green << 8) | blue;
	}

	private static int lighten(int color, float amount) {
		return blend(color, 0xFFFFFF, amount);
	}

	/**
	 * Evaluates 6t^5 - 15t^4 + 10t^3, which is flat at both ends: 0 maps to 0, 0.5 to 0.5 and 1 to
	 * 1.
	 */
	private static float smootherStep(float value) {
		float t = class_3532.method_15363(value, 0.0F, 1.0F);
		return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
	}

	/**
	 * Fills the star pool from a fixed seed. Each star gets a unit direction with height from
	 * -0.28 to 0.98, so a little of the field sits below the horizon. Changing the number or order
	 * of nextFloat calls changes every later star.
	 */
	private static List<Star> createStars() {
		Random random = new Random(4707198747791869272L);
		List<Star> stars = new ArrayList<>(MAX_STARS);
		for (int index = 0; index < MAX_STARS; index++) {
			float y = -0.28F + random.nextFloat() * 1.26F;
			float horizontal = class_3532.method_15355(Math.max(0.0F, 1.0F - y * y));
			float angle = random.nextFloat() * 6.2831855F;
			// The 0.72 power biases brightness upward, and size follows it from 0.038 to 0.143;
			// every 89th star (0, 89, 178, ...) grows by 1.62.
			float brightness = (float) Math.pow(random.nextFloat(), 0.72D);
			float size = 0.038F + brightness * 0.105F;
			if (index % 89 == 0) {
				size *= 1.62F;
			}
			stars.add(new Star(class_3532.method_15362(angle) * horizontal, y, class_3532.method_15374(angle) * horizontal,
					random.nextFloat() * 6.2831855F, size, brightness, 0.70F + random.nextFloat() * 2.10F));
		}
		// List.copyOf returns an unmodifiable list.
		return List.copyOf(stars);
	}

	/**
	 * Fills the streak pool from its own seed: offsets at radius 3.5 to 30.5, a start phase, fall
	 * speed 0.006 to 0.014 per second, size tied to brightness, sway amplitudes and twinkle speed.
	 */
	private static List<FallingStar> createStarRain() {
		Random random = new Random(6077413424260794702L);
		List<FallingStar> stars = new ArrayList<>(MAX_STAR_RAIN);
		for (int index = 0; index < MAX_STAR_RAIN; index++) {
			float brightness = 0.28F + random.nextFloat() * 0.72F;
			float angle = random.nextFloat() * 6.2831855F;
			// The square root pushes more streaks toward the outer edge than a linear draw would,
			// so fewer crowd the camera.
			float radius = 3.5F + class_3532.method_15355(random.nextFloat()) * 27.0F;
			stars.add(new FallingStar(class_3532.method_15362(angle) * radius, class_3532.method_15374(angle) * radius,
					random.nextFloat(),
					0.006F + random.nextFloat() * 0.008F, 0.018F + brightness * 0.042F, brightness,
					0.10F + random.nextFloat() * 0.42F, 0.10F + random.nextFloat() * 0.42F,
					0.80F + random.nextFloat() * 1.90F));
		}
		return List.copyOf(stars);
	}

	/**
	 * Holds a unit direction on the dome, a twinkle phase and speed, a size and a brightness below
	 * 1.
	 */
	private record Star(float x, float y, float z, float phase, float size, float brightness, float twinkleSpeed) {
	}

	/**
	 * offsetX and offsetZ are fixed horizontal offsets from the camera; phase is the starting
	 * point in the fall cycle.
	 */
	private record FallingStar(float offsetX, float offsetZ, float phase, float fallSpeed, float size,
			float brightness, float swayX, float swayZ, float twinkleSpeed) {
	}

	/**
	 * Two unit axes spanning the plane a billboard or disc is drawn in.
	 */
	private record Tangent(float rightX, float rightY, float rightZ, float upX, float upY, float upZ) {
	}
}
