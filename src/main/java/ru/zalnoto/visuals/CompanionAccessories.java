/*
 * Builds the companion's decorative meshes and draws them for the active style: a halo, horns and
 * wings, or a crown with a scepter and orb. Each piece is a list of baked parts, one per color,
 * and is built once when the instance is created. submit chooses the pieces from the animation
 * style and anchors each one to the current pose stack, the head or an arm, then draws it. draw
 * sends every part with a plain white texture tinted by that part's color. Every transform is
 * pushed and popped in pairs, so the caller's pose stack ends unchanged.
 */
package ru.zalnoto.visuals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

final class CompanionAccessories {
	/**
	 * Opaque ARGB colors, since the top byte is 0xFF; draw passes them to the renderer as tints.
	 */
	private static final int GOLD = 0xFFFFCB60, GOLD_LIGHT = 0xFFFFEAB0, RUBY = 0xFFC82C55;
	private static final int IVORY = 0xFFFFFBEE, PEARL = 0xFFCEDDEE;
	private static final int HORN = 0xFF4B2445, HORN_TIP = 0xFFD05A65;
	private static final int MEMBRANE = 0xFF9C2748, MEMBRANE_LIGHT = 0xFFC34451;
	/**
	 * A uniform white texture, so the tint color is the color that shows on screen.
	 */
	private static final Identifier SURFACE =
			Identifier.withDefaultNamespace("textures/block/white_concrete.png");
	/**
	 * Each list holds baked parts in draw order; building them in field initializers bakes the
	 * meshes once per instance rather than once per frame.
	 */
	private final List<PaintedPart> halo = halo(), horns = horns(), crown = crown();
	private final List<PaintedPart> scepter = scepter(), orb = orb();
	/**
	 * Left wings are built with side -1 and right wings with side 1, which mirrors their geometry.
	 */
	private final Wings angelWings = new Wings(wing(-1, false), wing(1, false));
	private final Wings demonWings = new Wings(wing(-1, true), wing(1, true));

	void submit(
			CompanionModel.Animation animation,
			ModelPart head,
			ModelPart rightArm,
			ModelPart leftArm,
			PoseStack poseStack,
			SubmitNodeCollector submits,
			int light
	) {
		// Any style without a case, including NORMAL, draws nothing.
		switch (animation.style()) {
			case ANGEL -> {
				poseStack.pushPose();
				// The halo bobs by up to 0.025 and turns 1.4 degrees per tick; push and pop keep
				// this motion off the wings drawn next.
				poseStack.translate(0.0, 0.025 * Math.sin(animation.time() * 0.12), 0.0);
				poseStack.rotateDegrees(Axis.YP, animation.time() * 1.4F);
				draw(halo, poseStack, submits, light);
				poseStack.popPose();
				drawWings(angelWings, wingAngle(animation, 0.21F), poseStack, submits, light);
			}
			case DEMON -> {
				drawOnHead(horns, head, poseStack, submits, light);
				drawWings(demonWings, wingAngle(animation, 0.28F), poseStack, submits, light);
			}
			case KING -> {
				drawOnHead(crown, head, poseStack, submits, light);
				drawInHand(scepter, rightArm, -1, poseStack, submits, light);
				drawInHand(orb, leftArm, 1, poseStack, submits, light);
			}
			default -> {
			}
		}
	}

	/**
	 * Rests at 16 degrees and swings by a sine whose amplitude grows with flight and movement;
	 * with flight 1 and movement 0 the amplitude is 28, so the angle runs from -12 to 44 degrees.
	 */
	private static float wingAngle(CompanionModel.Animation animation, float speed) {
		return 16.0F
				+ (float) Math.sin(animation.time() * speed)
				* (16.0F + 12.0F * animation.flight() + 4.0F * animation.movement());
	}

	private static void drawWings(
			Wings wings,
			float angle,
			PoseStack poseStack,
			SubmitNodeCollector submits,
			int light
	) {
		drawWing(wings.left(), -1, angle, poseStack, submits, light);
		drawWing(wings.right(), 1, angle, poseStack, submits, light);
	}

	private static void drawWing(
			List<PaintedPart> wing,
			int side,
			float angle,
			PoseStack poseStack,
			SubmitNodeCollector submits,
			int light
	) {
		poseStack.pushPose();
		// The wing root is offset by side, so each wing is mirrored about the body's centre.
		poseStack.translate(side * 0.083, 0.045, 0.081);
		poseStack.rotateDegrees(Axis.YP, -side * angle);
		// Roll follows how far the angle moves from its 16-degree rest; at 44 degrees it is 28 ×
		// 0.32 = 8.96 degrees, with its sign set by side.
		poseStack.rotateDegrees(Axis.ZP, -side * (angle - 16.0F) * 0.32F);
		draw(wing, poseStack, submits, light);
		poseStack.popPose();
	}

	private static void drawOnHead(
			List<PaintedPart> parts,
			ModelPart head,
			PoseStack poseStack,
			SubmitNodeCollector submits,
			int light
	) {
		poseStack.pushPose();
		// Applies the head's pivot, rotation and scale, so the parts move with the head inside the
		// rig space the caller has already set up.
		head.translateAndRotate(poseStack);
		draw(parts, poseStack, submits, light);
		poseStack.popPose();
	}

	private static void drawInHand(
			List<PaintedPart> parts,
			ModelPart arm,
			int side,
			PoseStack poseStack,
			SubmitNodeCollector submits,
			int light
	) {
		poseStack.pushPose();
		arm.translateAndRotate(poseStack);
		// Moves to the grip point in the arm's scaled space, before that scale is undone on the
		// next line.
		poseStack.translate(side / 16.0F, 0.5875F, -0.090625F);
		// Undoes the arm's uneven scale so the held item keeps its own proportions.
		poseStack.scale(1.0F / arm.xScale, 1.0F / arm.yScale, 1.0F / arm.zScale);
		// Rotates back about X by the arm's pitch, which offsets the tilt from the arm swinging.
		poseStack.rotateDegrees(Axis.XP, (float) Math.toDegrees(-arm.xRot));
		draw(parts, poseStack, submits, light);
		poseStack.popPose();
	}

	private static void draw(
			List<PaintedPart> parts,
			PoseStack poseStack,
			SubmitNodeCollector submits,
			int light
	) {
		RenderType renderType = RenderTypes.entityCutout(SURFACE);
		// One submission per part, and each carries its own color as the tint.
		for (PaintedPart part : parts) {
			submits.submitModelPart(
					part.part(),
					poseStack,
					renderType,
					light,
					OverlayTexture.NO_OVERLAY,
					null,
					part.color()
			);
		}
	}

	private static List<PaintedPart> halo() {
		Shape metal = new Shape(GOLD), glow = new Shape(GOLD_LIGHT);
		// Eight segments spaced PI/4 apart around Y close the ring; each glow segment is a thinner
		// strip placed just above its metal segment.
		for (int index = 0; index < 8; index++) {
			float yaw = index * (float) Math.PI / 4.0F;
			metal.rotated(0, -10.05F, 0, yaw, 0, -1.65F, 0, 3.72F, 3.30F, 0.38F, 0.55F);
			glow.rotated(0, -10.13F, 0, yaw, 0, -1.58F, 0, 3.81F, 3.16F, 0.10F, 0.36F);
		}
		return List.of(metal.bake(), glow.bake());
	}

	private static List<PaintedPart> horns() {
		Shape curve = new Shape(HORN), tip = new Shape(HORN_TIP);
		// x positions and roll are multiplied by side, so the two horns mirror each other across
		// the head.
		for (int side : new int[]{-1, 1}) {
			curve.rotated(side * 3.05F, -7.50F, -0.95F, 0, side * 0.35F, -0.78F, -1.80F, -0.62F, 1.56F, 2.00F, 1.24F);
			curve.rotated(side * 3.58F, -9.13F, -0.95F, 0, side * 0.61F, -0.54F, -1.45F, -0.50F, 1.08F, 1.60F, 1.00F);
			tip.rotated(side * 4.32F, -10.24F, -0.95F, 0, side * 0.32F, -0.33F, -1.10F, -0.32F, 0.66F, 1.26F, 0.64F);
		}
		return List.of(curve.bake(), tip.bake());
	}

	private static List<PaintedPart> wing(int side, boolean demon) {
		Shape bones = new Shape(demon ? HORN : PEARL);
		Shape membrane = new Shape(demon ? MEMBRANE : IVORY);
		Shape veins = new Shape(demon ? MEMBRANE_LIGHT : GOLD_LIGHT);
		bones.wingBox(side, 0.0F, 0.0F, 0.0F, -0.48F, 3.40F, 0.72F, 0.52F);
		bones.wingBox(side, 2.8F, -1.45F, 0.0F, -0.32F, 5.10F, 0.62F, 0.46F);
		if (demon) {
			membrane.wingBox(side, 0.60F, -0.55F, 0.18F, 0.63F, 3.30F, 1.65F, 0.26F);
			membrane.wingBox(side, 2.70F, -1.50F, 0.21F, 0.56F, 4.30F, 2.05F, 0.25F);
			membrane.wingBox(side, 4.60F, -2.06F, 0.23F, 0.48F, 3.25F, 1.58F, 0.23F);
			bones.wingBox(side, 0.85F, -0.27F, -0.02F, 1.20F, 3.65F, 0.37F, 0.40F);
			bones.wingBox(side, 2.85F, -1.38F, -0.04F, 0.79F, 4.85F, 0.36F, 0.39F);
			bones.wingBox(side, 5.13F, -2.03F, -0.08F, 0.53F, 4.20F, 0.34F, 0.37F);
			veins.wingBox(side, 5.85F, -2.48F, -0.10F, -0.24F, 1.44F, 0.42F, 0.43F);
		} else {
			// Each rib steps outward and downward, gets longer and lies flatter; for rib 4, x =
			// 5.46, y = -2.22, length = 5.38 and angle = 0.56.
			for (int rib = 0; rib < 5; rib++) {
				float x = 1.14F + rib * 1.08F, y = -0.38F - rib * 0.46F;
				float lift = 0.13F + rib * 0.041F, length = 3.10F + rib * 0.57F;
				float angle = 1.28F - rib * 0.18F;
				membrane.wingBox(side, x, y, lift, angle, length, 1.09F, 0.36F);
				// The bone runs along its membrane rib, offset 0.12 in y and shortened by 0.66.
				bones.wingBox(side, x, y + 0.12F, 0.02F + rib * 0.04F, angle, length - 0.66F, 0.40F, 0.20F);
			}
			veins.wingBox(side, 0.42F, -0.18F, -0.15F, -0.48F, 2.45F, 0.27F, 0.24F);
		}
		return List.of(bones.bake(), membrane.bake(), veins.bake());
	}

	private static List<PaintedPart> crown() {
		Shape band = new Shape(GOLD), points = new Shape(GOLD_LIGHT), gems = new Shape(RUBY);
		float bottom = -8.85F;
		// Each side value builds one front or back strip at z = ±3.62; the next line reuses the
		// same value as an x position for the side strips.
		for (int side : new int[]{-1, 1}) {
			float z = side * 3.62F;
			band.box(-3.90F, bottom, z - 0.28F, 7.80F, 1.00F, 0.56F);
			band.box(z - 0.28F, bottom, -3.34F, 0.56F, 1.00F, 6.68F);
			for (int column = -1; column <= 1; column++) {
				float x = column * 2.52F;
				// The middle point sits higher because model y grows downward; its post is -8.85 +
				// 10.20 + 0.10 = 1.45 tall, overlapping the band by 0.10.
				float top = column == 0 ? -10.20F : -9.65F;
				// A roll of 0.785 radians, about 45 degrees, turns each square point into a
				// diamond.
				points.rotated(x, top, z, 0, 0.785F, -0.60F, -0.60F, -0.28F, 1.20F, 1.20F, 0.56F);
				band.box(x - 0.38F, top, z - 0.25F, 0.76F, bottom - top + 0.10F, 0.50F);
			}
			gems.rotated(0, -9.16F, side * 3.98F, 0, 0.785F, -0.49F, -0.49F, -0.19F, 0.98F, 0.98F, 0.38F);
		}
		return List.of(band.bake(), points.bake(), gems.bake());
	}

	private static List<PaintedPart> scepter() {
		Shape shaft = new Shape(GOLD);
		// Shaft, a collar below it and a wider head block, then a ruby diamond and a small cap
		// above.
		shaft.box(-0.24F, -4.40F, -0.23F, 0.48F, 6.60F, 0.46F);
		shaft.box(-0.42F, 1.87F, -0.41F, 0.84F, 0.55F, 0.82F);
		shaft.box(-0.56F, -4.77F, -0.55F, 1.12F, 0.72F, 1.10F);
		Shape jewel = new Shape(RUBY);
		jewel.rotated(0, -5.13F, 0, 0, 0.785F, -0.57F, -0.57F, -0.54F, 1.14F, 1.14F, 1.08F);
		Shape cap = new Shape(GOLD_LIGHT);
		cap.box(-0.23F, -6.15F, -0.23F, 0.46F, 0.57F, 0.46F);
		return List.of(shaft.bake(), jewel.bake(), cap.bake());
	}

	private static List<PaintedPart> orb() {
		Shape sphere = new Shape(GOLD), ring = new Shape(GOLD_LIGHT);
		// Two overlapping boxes approximate the sphere; the ring pieces form a band, a vertical
		// post and a crossbar.
		sphere.box(-0.91F, -2.24F, -1.04F, 1.82F, 1.83F, 1.82F);
		sphere.box(-0.60F, -2.56F, -0.73F, 1.20F, 2.38F, 1.20F);
		ring.box(-0.95F, -1.55F, -1.08F, 1.90F, 0.35F, 1.90F);
		ring.box(-0.18F, -3.44F, -0.27F, 0.36F, 1.14F, 0.36F);
		ring.box(-0.50F, -3.10F, -0.26F, 1.00F, 0.32F, 0.34F);
		return List.of(sphere.bake(), ring.bake());
	}

	/**
	 * Collects boxes of one color into a single mesh and bakes them into one part.
	 */
	private static final class Shape {
		private final MeshDefinition mesh = new MeshDefinition();
		private final int color;
		private int nextPart;

		Shape(int color) {
			this.color = color;
		}

		void box(float x, float y, float z, float xSize, float ySize, float zSize) {
			CubeListBuilder cubes = CubeListBuilder.create().addBox(x, y, z, xSize, ySize, zSize);
			// The counter gives each box a distinct child name, so addOrReplaceChild adds a new
			// child rather than replacing an earlier box.
			mesh.getRoot().addOrReplaceChild("piece" + nextPart++, cubes, PartPose.ZERO);
		}

		/**
		 * The box corner (ox, oy, oz) is measured from the pivot (x, y, z), and the box turns
		 * about that pivot by yaw around Y and roll around Z; pitch is always 0.
		 */
		void rotated(float x, float y, float z, float yaw, float roll, float ox, float oy, float oz, float xSize, float ySize, float zSize) {
			CubeListBuilder cubes = CubeListBuilder.create().addBox(ox, oy, oz, xSize, ySize, zSize);
			mesh.getRoot().addOrReplaceChild(
					"piece" + nextPart++,
					cubes,
					PartPose.offsetAndRotation(x, y, z, 0, yaw, roll)
			);
		}

		void wingBox(int side, float x, float y, float z, float angle, float span, float height, float depth) {
			// Mirrors x and roll by side, and starts the box at -span on the left so it always
			// grows outward from the pivot; for side -1 and span 3.4 it spans x from -3.4 to 0.
			// Height and depth are centred on the pivot.
			rotated(side * x, y, z, 0, side * angle, side > 0 ? 0.0F : -span, -height / 2.0F, -depth / 2.0F, span, height, depth);
		}

		PaintedPart bake() {
			// No texOffs is set, so every box samples from UV origin 0,0; the texture is uniform,
			// so this does not change the color.
			return new PaintedPart(LayerDefinition.create(mesh, 32, 32).bakeRoot(), color);
		}
	}

	private record PaintedPart(ModelPart part, int color) {
	}

	private record Wings(List<PaintedPart> left, List<PaintedPart> right) {
	}
}
