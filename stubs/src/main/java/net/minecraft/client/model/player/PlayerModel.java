// Stand-in for Minecraft's client: the player model (head, body, arms, legs).
package net.minecraft.client.model.player;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public class PlayerModel extends Model<AvatarRenderState> {
    public final ModelPart head;
    public final ModelPart body;

    public PlayerModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
        head = root.getChild("head");
        body = root.getChild("body");
    }

    /** A 64x64-texture humanoid: pivots in 1/16 blocks, y down, the neck at y 0; slim arms are 3 wide. */
    public static MeshDefinition createMesh(boolean slim) {
        // No hat, jacket, sleeve or pants overlay parts are made, unlike the game's player mesh,
        // so getChild on those names throws here.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float arm = slim ? 3 : 4;
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4, 0, -2, 8, 12, 4), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(1 - arm, -2, -2, arm, 12, 4), PartPose.offsetAndRotation(-5, 2, 0, 0, 0, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48).addBox(-1, -2, -2, arm, 12, 4), PartPose.offsetAndRotation(5, 2, 0, 0, 0, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2, 0, -2, 4, 12, 4), PartPose.offsetAndRotation(-1.9F, 12, 0, 0, 0, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48).addBox(-2, 0, -2, 4, 12, 4), PartPose.offsetAndRotation(1.9F, 12, 0, 0, 0, 0));
        return mesh;
    }

    /** Turns the head by the state's head yaw and pitch (degrees). */
    @Override
    public void setupAnim(AvatarRenderState state) {
        // Only the head turns; the game's humanoid model also swings arms and legs for walking and
        // other poses.
        super.setupAnim(state);
        head.yRot = (float) Math.toRadians(state.yRot);
        head.xRot = (float) Math.toRadians(state.xRot);
    }
}
