// Stand-in for Minecraft's client: collects what is submitted for drawing, in order, for tests to read.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class SubmitNodeCollector {
    public enum Kind { MODEL, MODEL_PART, ITEM }

    /**
     * One submission. subject is the Model, the ModelPart, or the item model Identifier; state is the
     * model's render state (MODEL only); pose is a copy of the pose matrix; renderType is null for items;
     * color is the tint (MODEL, ITEM; -1 = none) or the part colour; outline is 0 for parts.
     */
    public record Submission(Kind kind, Object subject, Object state, Matrix4f pose, RenderType renderType,
                             int light, int overlay, int color, int outline) {
    }

    private final List<Submission> submissions = new ArrayList<>();

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int light, int overlay, int tint, TextureAtlasSprite sprite, int outline) {
        record(Kind.MODEL, model, state, poseStack, renderType, light, overlay, tint, outline);
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay,
                                TextureAtlasSprite sprite, int color) {
        record(Kind.MODEL_PART, part, null, poseStack, renderType, light, overlay, color, 0);
    }

    public void submitItem(PoseStack poseStack, Identifier model, int light, int overlay, int tint, int outline) {
        record(Kind.ITEM, model, null, poseStack, null, light, overlay, tint, outline);
    }

    private void record(Kind kind, Object subject, Object state, PoseStack poses, RenderType type, int light, int overlay, int color, int outline) {
        submissions.add(new Submission(kind, subject, state, new Matrix4f(poses.last().pose()), type, light, overlay, color, outline));
    }

    /** Everything submitted so far, in order (live list: tests may clear it). */
    public List<Submission> submissions() {
        return submissions;
    }
}
