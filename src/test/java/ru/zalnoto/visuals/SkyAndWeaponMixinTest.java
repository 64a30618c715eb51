/*
 * Tests three client mixins by calling their injected handlers through reflection, against
 * renderer, level and entity objects built by the test. The sky handler replaces the extracted sky
 * colour. The ribbons handler draws an aurora vertex buffer into the sky's render target and
 * reuses that buffer across frames. The sword handler swaps held-weapon models and tints. Every
 * test changes the one shared Settings object from Client.SETTINGS, and nothing resets it between
 * tests. start must run first: it boots the game and puts into the mixin the render target that
 * the aurora pass is checked against.
 */
package ru.zalnoto.visuals;

import static net.minecraft.world.item.ItemDisplayContext.*;
import static net.minecraft.world.level.dimension.DimensionType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.item.*;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.dimension.DimensionType;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import ru.zalnoto.visuals.mixin.*;

class SkyAndWeaponMixinTest {
    static final ClientLevel LEVEL = new ClientLevel();
    static final Camera CAMERA = new Camera();
    static final RenderTarget TARGET = new RenderTarget("main");
    static final SkyRenderer SKY = new SkyRenderer(TARGET);
    /**
     * An anonymous subclass gives an instance; run finds the handlers through getSuperclass, which
     * is SkyMixin itself.
     */
    static final SkyMixin MIXIN = new SkyMixin() {};
    static final LivingEntity HOLDER = new LivingEntity(LEVEL, 0.6F, 1.8F);
    static Settings s;
    /**
     * Holds the state from the latest sky call, so frame renders that same extracted state.
     */
    static SkyRenderState skyState;

    @BeforeAll
    static void start() throws Exception {
        TestFiles.start();
        s = Client.SETTINGS;
        // The mixin is built outside the game's mixin processing, so its renderTarget field is
        // filled by reflection; aurora later expects the pass to draw into TARGET's colour view.
        var field = SkyMixin.class.getDeclaredField("renderTarget");
        field.setAccessible(true);
        field.set(MIXIN, TARGET);
    }

    /**
     * Invokes the first method found with the given name on the mixin's superclass, so handler
     * names must be unique there. A missing name or a reflective failure becomes an
     * AssertionError.
     */
    static Object run(Object mixin, String name, Object... args) {
        for (var m : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (!m.getName().equals(name)) continue;
            try {
                m.setAccessible(true);
                return m.invoke(mixin, args);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    /** The colour zalnoto$sky set on a fresh extraction, or null. */
    static Vector3f sky(DimensionType type) {
        // Extracts the state as the game would, then runs the handler with a callback that cannot
        // be cancelled. The comparison is by reference, so a colour change is reported only if the
        // handler stores a different Vector3f object; otherwise the result is null.
        LEVEL.setDimensionType(type);
        var state = skyState = new SkyRenderState();
        SKY.extractRenderState(LEVEL, 0, CAMERA, state);
        var extracted = state.skyColor;
        run(MIXIN, "zalnoto$sky", LEVEL, 0F, CAMERA, state, new CallbackInfo("extractRenderState", false));
        return state.skyColor == extracted ? null : state.skyColor;
    }

    static Vector3f rgb(int c) {
        // Splits 0xRRGGBB into floats from 0 to 1; for example 0x102030 gives 16/255, 32/255 and
        // 48/255, about 0.063, 0.125 and 0.188.
        return new Vector3f((c >> 16 & 255) / 255F, (c >> 8 & 255) / 255F, (c & 255) / 255F);
    }

    @Test
    void skyColours() {
        // Preset 0 leaves the sky alone and presets 1 to 6 map in order to the table below. The
        // End gets no override even while preset 6 is set. A custom SKY colour then wins over the
        // preset and still applies after sky returns to 0.
        s.sky = 0;
        assertNull(sky(OVERWORLD));
        int[] presets = {0x164C35, 0x136F79, 0x9A546E, 0x100F32, 0x020607, 0x040C19};
        for (int i = 0; i < 6; i++) {
            s.sky = i + 1;
            assertEquals(rgb(presets[i]), sky(OVERWORLD));
        }
        assertNull(sky(END));
        s.colors.put("SKY", 0x102030);
        assertEquals(rgb(0x102030), sky(OVERWORLD));
        s.sky = 0;
        assertEquals(rgb(0x102030), sky(OVERWORLD));
    }

    static RenderPass frame(DimensionType type) {
        sky(type);
        var passes = RenderSystem.getDevice().passes();
        passes.clear();
        SKY.render(null, skyState);
        run(MIXIN, "zalnoto$ribbons", null, skyState, new CallbackInfo("render", false));
        // Only two outcomes are allowed: one aurora pass, or no pass at all.
        assertTrue(passes.size() < 2);
        return passes.isEmpty() ? null : passes.getFirst();
    }

    static GpuBuffer drawn() {
        // Throws NullPointerException if the frame drew nothing, so callers must have a setting
        // that makes the aurora appear.
        return frame(OVERWORLD).vertexBuffer().buffer();
    }

    static List<GpuBuffer> buffers() {
        // Includes closed buffers, so the final check can see that every aurora buffer ever made
        // was closed.
        return RenderSystem.getDevice().buffers().stream().filter(b -> b.label().equals("ZalnoTo aurora")).toList();
    }

    /** AuroraMesh's points at time 0, RGB replaced unless rgb is -1. */
    static void assertMesh(GpuBuffer buffer, int longitude, int rgb) {
        // Each vertex takes 16 bytes: three floats, then a packed colour. The loop walks 3 layers,
        // then the longitude columns, then 12 quads of 4 vertices in each column. Corners 1 and 2
        // use the next longitude and corners 2 and 3 the next row. At 112 longitudes this is 16128
        // vertices in 258048 bytes.
        var b = buffer.contents();
        assertEquals(longitude * 144 * 16, buffer.size());
        for (int i = 0; i < longitude * 144; i++) {
            int c = i % 4, lon = i / 48 % longitude + (c == 1 || c == 2 ? 1 : 0);
            var p = AuroraMesh.point(i / 48 / longitude, lon / (double) longitude, (i / 4 % 12 + c / 2) / 12.0, 0, s.auroraBrightness);
            int color = rgb == -1 ? p.color() : rgb | p.color() & 0xFF000000;
            // Reverses the stored colour's bytes and rotates the low byte to the top, so it
            // compares as ARGB with AuroraMesh's colour.
            int o = i * 16, argb = Integer.rotateRight(Integer.reverseBytes(b.getInt(o + 12)), 8);
            assertEquals(new AuroraMesh.Point(p.x(), p.y(), p.z(), color), new AuroraMesh.Point(b.getFloat(o), b.getFloat(o + 4), b.getFloat(o + 8), argb));
        }
    }

    @Test
    void aurora() throws Exception {
        // With speed 0 the mesh can be compared with AuroraMesh.point at time 0. The aurora
        // appears only in the overworld with preset 6, not with preset 5.
        s.auroraSpeed = 0;
        assertNull(frame(END));
        s.sky = 5;
        assertNull(frame(OVERWORLD));
        s.sky = 6;
        RenderPass pass = frame(OVERWORLD);
        GpuBuffer first = pass.vertexBuffer().buffer();
        assertMesh(first, 112, -1);
        assertSame(TARGET.getColorTextureView(), pass.colorTarget());
        // 112 columns × 3 layers × 12 quads is 4032 quads, and at 6 indices each that gives 24192.
        assertEquals(List.of(new RenderPass.Draw(112 * 36 * 6, 1, 0, 0, 0)), pass.draws());

        s.colors.put("AURORA", 0x123456);
        // Each pause spaces the rebuilds apart. After the colour change the next buffer differs
        // from first, yet the third rebuild must hand back first's buffer object.
        Thread.sleep(40);
        GpuBuffer second = drawn();
        assertNotSame(first, second);
        Thread.sleep(40);
        drawn();
        Thread.sleep(40);
        assertSame(first, drawn());
        // Quality 0 lowers the mesh to 64 longitudes. The reused first buffer now holds the custom
        // colour, and second, no longer in use, is closed.
        s.auroraQuality = 0;
        pass = frame(OVERWORLD);
        assertMesh(first, 112, 0x123456);
        assertTrue(second.isClosed());
        assertMesh(pass.vertexBuffer().buffer(), 64, 0x123456);
        assertEquals(64 * 36 * 6, pass.draws().getFirst().indexCount());
        for (int i = 0; i < 20; i++) {
            Thread.sleep(40);
            long start = System.nanoTime();
            GpuBuffer built = drawn(), again = drawn();
            // Two draws within 33 ms must share one buffer; slower pairs are not checked, because
            // a rebuild may fall between them.
            if (System.nanoTime() - start < 33_000_000) assertSame(built, again);
        }

        SKY.close();
        // Closing the renderer and running the close handler must leave every labelled aurora
        // buffer closed.
        run(MIXIN, "zalnoto$close", new CallbackInfo("close", false));
        assertTrue(buffers().stream().allMatch(GpuBuffer::isClosed));
    }

    /** Model (less the mod's namespace) and tint resolved from the handler's stack. */
    static String model(ItemStack stack, ItemDisplayContext context) {
        // Runs the sword handler, which may return a different stack, and resolves layers for
        // whatever it returns. It reports the first layer's model without the mod namespace, plus
        // the tint in hex unless the tint is -1; for example "iron_sword_tinted ff336699".
        var state = new ItemStackRenderState();
        var handed = (ItemStack) run(new SwordMixin() {}, "zalnoto$sword", stack, state, stack, context, LEVEL, HOLDER, 0);
        new ItemModelResolver().appendItemLayers(state, handed, context, LEVEL, HOLDER, 0);
        var layer = state.layers().getFirst();
        return layer.model().toString().replace("fixellevisuals:", "") + (layer.tint() == -1 ? "" : " " + Integer.toHexString(layer.tint()));
    }

    static void use(ItemStack stack, int ticks) {
        // Each tick advances the use duration by one, so ticks sets how far the bow or crossbow is
        // drawn.
        HOLDER.startUsingItem(stack);
        for (int i = 0; i < ticks; i++) HOLDER.tick();
    }

    @Test
    void weaponModels() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD), bow = new ItemStack(Items.BOW), stick = new ItemStack(Items.STICK),
                crossbow = new ItemStack(Items.CROSSBOW), trident = new ItemStack(Items.TRIDENT);
        // A sword gets the custom model in the GUI while a stick keeps its own. Turning off
        // customSwords restores the sword, and turning off customWeapons restores the bow.
        assertEquals("iron_sword", model(sword, GUI));
        assertEquals("minecraft:stick", model(stick, FIRST_PERSON_RIGHT_HAND));
        s.customSwords = false;
        assertEquals("minecraft:iron_sword", model(sword, GUI));
        s.customWeapons = false;
        assertEquals("minecraft:bow", model(bow, GUI));
        s.customSwords = s.customWeapons = true;

        // Bow stages follow use time: 0 ticks gives stage 0, 13 gives stage 1 and 18 gives stage
        // 2. The GUI view and a copy that is not in use show the plain model.
        use(bow, 0);
        assertEquals("emerald_bow_pulling_0", model(bow, FIRST_PERSON_RIGHT_HAND));
        use(bow, 13);
        assertEquals("emerald_bow_pulling_1", model(bow, THIRD_PERSON_LEFT_HAND));
        use(bow, 18);
        assertEquals("emerald_bow_pulling_2", model(bow, FIRST_PERSON_LEFT_HAND));
        assertEquals("emerald_bow", model(bow, GUI));
        assertEquals("emerald_bow", model(bow.copy(), FIRST_PERSON_RIGHT_HAND));

        use(crossbow, 15);
        assertEquals("emerald_crossbow_pulling_1", model(crossbow, THIRD_PERSON_RIGHT_HAND));
        // A charged crossbow shows the plain model even while its holder is still using it.
        crossbow.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.of(new ItemStack(Items.ARROW)));
        assertEquals("emerald_crossbow", model(crossbow, FIRST_PERSON_RIGHT_HAND));

        use(trident, 3);
        assertEquals("emerald_trident_throwing", model(trident, THIRD_PERSON_RIGHT_HAND));

        // The SWORDS colour tints only swords. A WEAPONS colour of 0 still tints, with alpha ff
        // added, so 0 here does not mean "no tint".
        s.colors.put("SWORDS", 0x336699);
        assertEquals("iron_sword_tinted ff336699", model(sword, GUI));
        assertEquals("emerald_bow", model(bow, GUI));
        s.colors.put("WEAPONS", 0);
        assertEquals("emerald_bow_tinted ff000000", model(bow, GUI));
    }
}
