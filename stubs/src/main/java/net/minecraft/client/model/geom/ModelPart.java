// Stand-in for Minecraft's client: a baked model part with its boxes, children and pose.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    /** A box: corner and size in 1/16 block units, and its texture offset. */
    public record Cube(int u, int v, float x, float y, float z, float width, float height, float depth) {
    }

    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = Map.copyOf(children);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public Map<String, ModelPart> children() {
        return children;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
        resetPose();
    }

    /** Puts this part and all below it back to their baked poses. */
    public void resetPose() {
        PartPose p = initialPose;
        setPos(p.x(), p.y(), p.z());
        setRotation(p.xRot(), p.yRot(), p.zRot());
        xScale = p.xScale();
        yScale = p.yScale();
        zScale = p.zScale();
        children.values().forEach(ModelPart::resetPose);
    }

    /** Moves to the pivot (x, y, z / 16), rotates about Z, then Y, then X, and scales. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.last().pose().translate(x / 16.0F, y / 16.0F, z / 16.0F)
                .rotateZYX(zRot, yRot, xRot)
                .scale(xScale, yScale, zScale);
    }
}
