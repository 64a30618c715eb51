// Stand-in for Minecraft's client: what is drawn of the sky in one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.dimension.DimensionType;

import org.joml.Vector3f;

public class SkyRenderState {
    /** The stand-in world is the overworld; tests may set another skybox. */
    public DimensionType.Skybox skybox = DimensionType.Skybox.OVERWORLD;
    public Vector3f skyColor = new Vector3f();
}
