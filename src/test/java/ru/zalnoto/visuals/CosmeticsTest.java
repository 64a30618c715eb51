package ru.zalnoto.visuals;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.Kind;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.Connection;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CosmeticsTest {
    static Minecraft mc;
    static final Settings S = Client.SETTINGS;

    @BeforeAll
    static void start() throws Exception {
        mc = TestFiles.start();
    }

    @BeforeEach
    void world() {
        S.crown = S.wings = S.pet = S.backpack = false;
        S.colors.clear();
        TestFiles.enterWorld(mc);
        mc.connection = new ClientPacketListener(new Connection(new InetSocketAddress(25565)));
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        mc.tick();
    }

    static AbstractClientPlayer peer(double x, int flags, int head) {
        AbstractClientPlayer p = new AbstractClientPlayer(mc.level, "p", UUID.randomUUID());
        p.setPos(x, 0, 0);
        mc.level.addEntity(p);
        CosmeticPeers.update(mc.getConnection(), p.getUUID(), new CosmeticState(flags, head), System.nanoTime());
        return p;
    }

    static List<Submission> draw(AbstractClientPlayer p, float gliding) {
        var renderer = mc.playerRenderers.getPlayerRenderer(PlayerModelType.WIDE);
        AvatarRenderState state = new AvatarRenderState();
        renderer.extractRenderState(p, state, 0);
        state.fallFlyingTimeInTicks = gliding;
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), collector);
        return collector.submissions();
    }

    static Vector3f at(Submission s) {
        return s.pose().getTranslation(new Vector3f());
    }

    @Test
    void crownAndWingsOnTheOwnPlayerOutsideFirstPerson() {
        S.crown = S.wings = true;
        S.colors.put("CROWN", 0x123456);
        mc.tick();
        List<Submission> items = draw(mc.player, 0);
        assertEquals(List.of("fixellevisuals:crown_tinted", "fixellevisuals:wing_left", "fixellevisuals:wing_right"),
                items.stream().map(s -> s.subject().toString()).toList());
        assertEquals(List.of(0xFF123456, -1, -1), items.stream().map(Submission::color).toList());
        assertTrue(at(items.get(0)).y > 2.0F, "crown above the head");
        Vector3f left = at(items.get(1)), right = at(items.get(2));
        assertEquals(-left.x, right.x, 1e-5);
        assertTrue(left.z < 0 && left.y > 1.2F && left.y < 1.5F, "wings on the back");
        assertNotEquals(items.get(1).pose(), draw(mc.player, 10).get(1).pose(), "gliding spreads the wings");
        mc.player.setXRot(45);
        assertTrue(at(draw(mc.player, 0).get(0)).z > 0.3F, "crown nods with the head");
        mc.tick();
        assertNotEquals(items.get(1).pose(), draw(mc.player, 0).get(1).pose(), "wings flap");

        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.tick();
        assertEquals(List.of(), draw(mc.player, 0));
    }

    @Test
    void companionTakesTheChosenStyleOnlyForTheLocalPlayer() {
        S.pet = true;
        S.selectedHead = 2;
        AbstractClientPlayer other = peer(3, CosmeticState.PET, 1);
        int[] marks = {0xFFCEDDEE, 0xFFD05A65, 0xFFC82C55};
        for (CompanionStyle style : CompanionStyle.values()) {
            S.companionStyle = style;
            mc.tick();
            List<Submission> own = draw(mc.player, 0);
            assertEquals(Kind.MODEL, own.get(0).kind());
            assertEquals(style, ((CompanionModel.Animation) own.get(0).state()).style());
            assertEquals("fixellevisuals:textures/item/pet_tilda.png", own.get(0).renderType().texture().toString());
            List<Submission> parts = own.subList(1, own.size());
            assertEquals(style == CompanionStyle.NORMAL ? 0 : 8, parts.size(), style.name());
            if (style != CompanionStyle.NORMAL) {
                assertTrue(parts.stream().anyMatch(s -> s.color() == marks[style.ordinal() - 1]), style.name());
            }
            List<Submission> theirs = draw(other, 0);
            assertEquals(1, theirs.size());
            assertEquals(CompanionStyle.NORMAL, ((CompanionModel.Animation) theirs.get(0).state()).style());
            assertTrue(theirs.get(0).renderType().texture().getPath().endsWith("pet_rowan.png"));
        }
    }

    static ArmorStand stand(ClientLevel level, AbstractClientPlayer p) {
        mc.tick();
        for (var e : level.entitiesForRendering()) {
            if (e instanceof ArmorStand a && a.getX() == p.getX() && a.getZ() == p.getZ()) return a;
        }
        return null;
    }

    @Test
    void backpackStandFollowsItsPlayerIsReequippedAndRemoved() {
        S.backpack = true;
        mc.player.setPos(5, 2, -3);
        mc.player.setYRot(90);
        ArmorStand own = stand(mc.level, mc.player);
        assertTrue(own.isInvisible() && own.isNoGravity());
        assertEquals((byte) 0x18, own.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS));
        assertEquals(1.9, own.getY(), 1e-9);
        assertEquals(90, own.getYRot());
        assertEquals(90, own.yBodyRot);
        assertEquals("fixellevisuals:backpack", own.getItemBySlot(EquipmentSlot.HEAD).get(DataComponents.ITEM_MODEL).toString());

        for (int tint : new int[]{0x00FF00, 0x0000FF}) {
            S.colors.put("BACKPACK", tint);
            assertSame(own, stand(mc.level, mc.player));
            ItemStack worn = own.getItemBySlot(EquipmentSlot.HEAD);
            assertEquals("fixellevisuals:backpack_tinted", worn.get(DataComponents.ITEM_MODEL).toString());
            assertEquals(tint, worn.get(DataComponents.CUSTOM_MODEL_DATA).getColor(0));
        }

        AbstractClientPlayer other = peer(9, CosmeticState.BACKPACK, 0);
        ArmorStand theirs = stand(mc.level, other);
        assertNotNull(theirs);
        ClientLevel next = new ClientLevel();
        mc.level = next;
        next.addEntity(mc.player);
        ArmorStand moved = stand(next, mc.player);
        assertTrue(own.isRemoved() && theirs.isRemoved());
        assertNotNull(moved);
        S.backpack = false;
        assertNull(stand(next, mc.player));
        assertTrue(moved.isRemoved());
    }

    @Test
    void peersShowWithin64BlocksAndOnlyTheNearest32() {
        S.crown = true;
        AbstractClientPlayer near = peer(63.9, CosmeticState.CROWN, 0), far = peer(64.1, CosmeticState.CROWN, 0);
        mc.tick();
        assertEquals(CosmeticState.CROWN, Cosmetics.visibleState(near.getId()).flags());
        assertEquals(0, Cosmetics.visibleState(far.getId()).flags());
        for (int i = 1; i <= 31; i++) peer(i, CosmeticState.WINGS, 0);
        mc.tick();
        assertNotEquals(0, Cosmetics.visibleState(near.getId()).flags(), "32 peers besides the own player");
        peer(32, CosmeticState.WINGS, 0);
        mc.tick();
        assertEquals(0, Cosmetics.visibleState(near.getId()).flags());
        assertNotEquals(0, Cosmetics.visibleState(mc.player.getId()).flags());
    }
}
