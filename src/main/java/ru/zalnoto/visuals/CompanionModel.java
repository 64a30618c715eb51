/*
 * A small procedurally animated humanoid companion built from six scaled box parts and a 64×64
 * skin. setupAnim derives bobbing, swaying, strides and arm poses from time, movement and flight.
 * submit turns an avatar render state into an Animation, picks the skin path and tint, and submits
 * the model. For any style other than NORMAL it then poses the parts and applies the root and rig
 * transforms, so that CompanionAccessories can anchor the style's pieces to the posed head and
 * arms.
 */
package ru.zalnoto.visuals;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

final class CompanionModel extends Model<CompanionModel.Animation> {
	record Animation(
			float time,
			float movement,
			float flight,
			float yaw,
			CompanionStyle style
	) {
	}

	/**
	 * submit indexes this array with choice, so choice must be 0, 1 or 2.
	 */
	private static final String[] SKINS = {"pet_nova", "pet_rowan", "pet_tilda"};
	private final ModelPart rig;
	private final ModelPart head;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart rightLeg;
	private final ModelPart leftLeg;
	private final CompanionAccessories accessories = new CompanionAccessories();

	CompanionModel() {
		super(bake(), RenderTypes::entityCutout);
		// Every body part hangs under one "companion" part, so moving rig moves the whole figure.
		rig = root().getChild("companion");
		head = rig.getChild("head");
		rightArm = rig.getChild("right_arm");
		leftArm = rig.getChild("left_arm");
		rightLeg = rig.getChild("right_leg");
		leftLeg = rig.getChild("left_leg");
	}

	private static ModelPart bake() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition rig = mesh.getRoot().addOrReplaceChild(
				"companion",
				CubeListBuilder.create(),
				PartPose.ZERO
		);
		// The head stays at full scale and the other parts shrink on each axis; the arms and legs
		// pivot off-centre to sit beside the smaller body.
		part(rig, "head", 0, 0, -4, -8, -4, 8, 8, 8, 0, 0, 1.00F, 1.00F, 1.00F);
		part(rig, "body", 16, 16, -4, 0, -2, 8, 12, 4, 0, 0, 0.53F, 0.44F, 0.58F);
		part(rig, "right_arm", 40, 16, -3, -1, -2, 4, 12, 4, -2.63F, 0.75F, 0.52F, 0.43F, 0.53F);
		part(rig, "left_arm", 32, 48, -1, -1, -2, 4, 12, 4, 2.63F, 0.75F, 0.52F, 0.43F, 0.53F);
		part(rig, "right_leg", 0, 16, -2, 0, -2, 4, 12, 4, -1.03F, 5.18F, 0.51F, 0.38F, 0.53F);
		part(rig, "left_leg", 16, 48, -2, 0, -2, 4, 12, 4, 1.03F, 5.18F, 0.51F, 0.38F, 0.53F);
		return LayerDefinition.create(mesh, 64, 64).bakeRoot();
	}

	private static void part(
			PartDefinition parent,
			String name,
			int textureU,
			int textureV,
			float x,
			float y,
			float z,
			int width,
			int height,
			int depth,
			float pivotX,
			float pivotY,
			float scaleX,
			float scaleY,
			float scaleZ
	) {
		parent.addOrReplaceChild(
				name,
				CubeListBuilder.create().texOffs(textureU, textureV)
						.addBox(x, y, z, width, height, depth),
				new PartPose(
						pivotX, pivotY, 0, 0, 0, 0,
						scaleX, scaleY, scaleZ
				)
		);
	}

	@Override
	public void setupAnim(Animation animation) {
		super.setupAnim(animation);
		float time = animation.time();
		float movement = animation.movement();
		float flight = animation.flight();
		// The stride amplitude goes from 0.14 when idle to 0.66 at full movement.
		float stride = sin(time * 0.23F) * (0.14F + 0.52F * movement);
		float spiral = Math.max(0.0F, sin(time * 0.034F));
		// Keeps only the positive half of a slow sine and cubes it, so the reach peaks sharply;
		// spiral 0.5 gives 0.125. Full movement or full flight brings it to zero.
		float reachUp = spiral * spiral * spiral * (1.0F - movement) * (1.0F - flight);

		// The rig floats beside the holder and bobs; flight lifts it by 2 units because model y
		// grows downward.
		rig.setPos(
				18 + 1.15F * sin(time * 0.065F),
				4 + 1.30F * sin(time * 0.150F) - 2.0F * flight,
				3.5F + sin(time * 0.065F + 1.3F) + 2.4F * movement
		);
		rig.setRotation(
				0.07F + 0.28F * movement + 0.28F * flight,
				-0.35F + 0.30F * sin(time * 0.080F),
				0.12F * sin(time * 0.130F)
		);
		head.setRotation(
				-0.08F + 0.11F * sin(time * 0.160F),
				0.26F * sin(time * 0.085F + 0.7F)
						+ Math.clamp(animation.yaw() * 0.004F, -0.30F, 0.30F),
				-0.14F * sin(time * 0.130F + 0.45F)
		);
		if (animation.style() == CompanionStyle.KING) {
			// The king holds both arms forward at fixed angles, with only a small stride sway, for
			// the scepter and orb.
			rightArm.setRotation(-0.86F + stride * 0.14F, 0.0F, 0.22F);
			leftArm.setRotation(-1.12F - stride * 0.14F, 0.0F, -0.28F);
		} else {
			rightArm.setRotation(-stride - 0.26F * flight, 0.0F, 0.16F + 0.42F * flight);
			leftArm.setRotation(
					stride - 0.28F * reachUp - 0.26F * flight,
					0.0F,
					-0.18F - reachUp * (1.73F + 0.25F * sin(time * 0.51F)) - 0.42F * flight
			);
		}
		rightLeg.setRotation(stride - 0.14F, 0.0F, 0.05F);
		leftLeg.setRotation(-stride - 0.14F, 0.0F, -0.05F);
	}

	void submit(
			int choice,
			CompanionStyle style,
			AvatarRenderState state,
			PoseStack poseStack,
			SubmitNodeCollector submits,
			int light
	) {
		Animation animation = new Animation(
				state.ageInTicks,
				Math.clamp(state.walkAnimationSpeed, 0.0F, 1.0F),
				state.fallFlyingScale(),
				state.yRot,
				style
		);
		int tint = VisualColor.PET.override();
		// A negative override means no custom color, which selects the default skin; otherwise the
		// tinted texture folder is used.
		String path = "textures/item/" + (tint < 0 ? "" : "tint/fixellevisuals/item/")
				+ SKINS[choice] + ".png";
		submits.submitModel(
				this,
				animation,
				poseStack,
				renderType(Identifier.fromNamespaceAndPath("fixellevisuals", path)),
				light,
				OverlayTexture.NO_OVERLAY,
				tint < 0 ? -1 : 0xFF000000 | tint,
				null,
				0
		);
		if (style == CompanionStyle.NORMAL) {
			return;
		}
		// Poses the parts now, so the head and arm transforms used for the accessories match this
		// frame.
		setupAnim(animation);
		poseStack.pushPose();
		// Applies root and then rig, following the part hierarchy, so accessory coordinates are in
		// the rig's space.
		root().translateAndRotate(poseStack);
		rig.translateAndRotate(poseStack);
		accessories.submit(animation, head, rightArm, leftArm, poseStack, submits, light);
		poseStack.popPose();
	}

	private static float sin(float value) {
		return (float) Math.sin(value);
	}
}
