package ru.zalnoto.visuals;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import ru.zalnoto.visuals.mixin.LivingRenderStateMixin;
import ru.zalnoto.visuals.mixin.ShatterMixin;

class EffectsTest {
    static Minecraft mc;
    static Settings s;
    ClientLevel level;
    LocalPlayer player;

    @BeforeAll
    static void start() throws Exception {
        mc = TestFiles.start();
        s = Client.SETTINGS;
        s.saveProfile();
    }

    @BeforeEach
    void world() {
        s.loadProfile();
        player = TestFiles.enterWorld(mc);
        level = mc.level;
        level.setFloorY(0);
        player.setOnGround(true);
        mc.particleEngine.clearParticles();
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.tick();
    }

    LivingEntity mob(double x, double z) {
        var mob = new LivingEntity(level, .6F, 1.8F);
        mob.setPos(x, 0, z);
        level.addEntity(mob);
        return mob;
    }

    static List<QuadParticleRenderState.Quad> quads(String sprite) {
        var state = new QuadParticleRenderState();
        mc.particleEngine.extract(state, new Camera(), 0);
        return state.quads().stream().filter(q -> q.sprite().name().getPath().equals(sprite)).toList();
    }

    static long colours() {
        return quads("death_crystal").stream().map(q -> q.color()).distinct().count();
    }

    static int alpha() {
        return quads("spark_0").getFirst().color() >>> 24;
    }

    static long physical() {
        return mc.particleEngine.getParticles().stream().filter(p -> p instanceof PhysicalParticle).count();
    }

    @Test
    void jumpCircleTrailAndSlipstream() {
        player.setOnGround(false);
        player.setDeltaMovement(0, .42, 0);
        ticks(4);
        assertEquals(20, quads("glow").size());
        world();
        s.trails = true;
        ticks(1);
        player.setPos(1, 0, 0);
        ticks(1);
        assertEquals(8, quads("glow").size());
        world();
        player.setFallFlying(true);
        ticks(2);
        assertEquals(4, quads("glow").size());
    }

    @Test
    void ambientParticlesAndTheirTint() {
        s.particles = 1;
        ticks(4);
        assertEquals(2, quads("glow").size());
        s.particles = 2;
        ticks(4);
        assertEquals(0xFFFFFF, quads("cherry_leaves").get(1).color() & 0xFFFFFF);
        s.colors.put("AMBIENT", 0xFF0000);
        s.particles = 3;
        ticks(4);
        assertEquals(0xFF0000, quads("white_ash").get(1).color() & 0xFFFFFF);
    }

    @Test
    void hitSparksOnARiseOfHurtTimeInEachStyle() {
        var mob = mob(3, 0);
        for (int style = 0; style < 3; style++) {
            s.hitStyle = style;
            mob.hurtTime = 10;
            ticks(2);
            assertEquals(10, quads(new String[] {"spark_0", "glint", "critical_hit"}[style]).size());
        }
    }

    @Test
    void killShatterOnceWithRainbowColours() {
        var mob = mob(3, 0);
        mob.deathTime = 1;
        ticks(1);
        assertTrue(Effects.isShattered(mob));
        assertEquals(1, colours());
        assertEquals(5, quads("glow").size());
        ticks(1);
        assertEquals(68, quads("death_crystal").size());
        s.rainbowDeath = true;
        mc.particleEngine.clearParticles();
        mob(0, 3).deathTime = 1;
        ticks(1);
        assertTrue(colours() > 10);
    }

    @Test
    void aftermathOfEachDeathStyle() {
        for (int style = 0; style < 4; style++) {
            world();
            s.killStyle = style;
            mob(3, 0).deathTime = 1;
            ticks(4);
            assertFalse(quads("big_smoke_0").isEmpty());
            assertEquals(style == 1, !quads("glint").isEmpty());
        }
    }

    @Test
    void deathTimeWindowAndTheMarksExpiry() {
        var inside = mob(0, 3);
        inside.deathTime = 4;
        mob(-3, 0).deathTime = 5;
        mob(3, 0);
        ticks(1);
        assertEquals(68, quads("death_crystal").size());
        assertTrue(Effects.isShattered(inside));
        ticks(199);
        assertTrue(Effects.isShattered(inside));
        ticks(1);
        assertFalse(Effects.isShattered(inside));
    }

    @Test
    void budgetByQualityRetryAndSharedLimit() {
        for (int q = 0; q < 3; q++) {
            world();
            s.particleQuality = q;
            s.particleStrength = 4;
            mob(3, 0).deathTime = 1;
            ticks(1);
            assertEquals(48 * (q + 1), physical());
        }
        world();
        s.particleQuality = 0;
        for (int i = 0; i < 7; i++) mob(i, 2).hurtTime = 10;
        var dying = mob(0, 4);
        dying.deathTime = 1;
        ticks(1);
        assertFalse(Effects.isShattered(dying));
        ticks(1);
        assertTrue(Effects.isShattered(dying));
        s.particleQuality = 2;
        s.particleStrength = 4;
        for (int i = 0; i < 7; i++) {
            mob(i, -3).deathTime = 1;
            ticks(1);
        }
        assertEquals(720, physical());
    }

    @Test
    void nothingWhilePausedAndAllClearedOnLevelChange() {
        mc.paused = true;
        player.setFallFlying(true);
        mob(3, 0).hurtTime = 10;
        mob(0, 3).deathTime = 1;
        ticks(4);
        assertEquals(0, mc.particleEngine.getParticles().size());
        mc.paused = false;
        player.setFallFlying(false);
        s.trails = true;
        player.setOnGround(false);
        player.setDeltaMovement(0, .42, 0);
        ticks(1);
        player.setOnGround(true);
        mc.particleEngine.clearParticles();
        mc.level = new ClientLevel();
        player.setPos(1, 0, 0);
        ticks(3);
        assertEquals(0, quads("glow").size());
    }

    @Test
    void particleFallsBouncesFadesAndExpires() {
        PhysicalParticle.beginTick(0);
        PhysicalParticle.emit(level, PhysicalParticle.Kind.SPARK, 0, .3, 0, .1, -.5, 0, .05F, 10, .5F, -1);
        var p = mc.particleEngine.getParticles().getFirst();
        ticks(1);
        assertEquals(0, p.getBoundingBox().minY);
        assertEquals(100, alpha());
        ticks(1);
        assertEquals(.1228, p.getBoundingBox().minY, 1e-3);
        ticks(2);
        assertEquals(172, alpha());
        ticks(8);
        assertEquals(0, alpha());
        ticks(1);
        assertFalse(p.isAlive());
        assertEquals(0, mc.particleEngine.getParticles().size());
    }

    static final class State extends AvatarRenderState implements ShatterRenderState {
        final ShatterRenderState flag = new LivingRenderStateMixin() {};
        public void zalnoto$setShattered(boolean value) { flag.zalnoto$setShattered(value); }
        public boolean zalnoto$isShattered() { return flag.zalnoto$isShattered(); }
    }

    static void handler(String name, Object... args) throws Exception {
        for (var m : ShatterMixin.class.getDeclaredMethods()) if (m.getName().equals(name)) {
            m.setAccessible(true);
            m.invoke(new ShatterMixin() {}, args);
        }
    }

    @Test
    void aShatteredBodyIsNotDrawn() throws Exception {
        var other = new AbstractClientPlayer(level, "other", UUID.randomUUID());
        other.setPos(2, 0, 0);
        level.addEntity(other);
        other.deathTime = 1;
        ticks(1);
        var renderer = mc.playerRenderers.getPlayerRenderer(PlayerModelType.WIDE);
        for (var e : List.of(other, player)) {
            var state = new State();
            renderer.extractRenderState(e, state, 0);
            handler("zalnoto$mark", e, state, 0F, new CallbackInfo("extractRenderState", false));
            var submit = new CallbackInfo("submit", true);
            handler("zalnoto$hide", state, new PoseStack(), new SubmitNodeCollector(), submit);
            assertEquals(e == other, submit.isCancelled());
            if (!submit.isCancelled()) renderer.submit(state, new PoseStack(), new SubmitNodeCollector());
        }
    }
}
