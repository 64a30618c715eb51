// Stand-in for Minecraft's client world: its entities (players among them) and particles.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();

    /** Adds the entity (the local player too); one with the same id is replaced. */
    public void addEntity(Entity entity) {
        entities.removeIf(e -> e.getId() == entity.getId());
        entities.add(entity);
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id && !entity.isRemoved()) return entity;
        return null;
    }

    public Iterable<Entity> entitiesForRendering() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof AbstractClientPlayer p && !p.isRemoved()) players.add(p);
        return players;
    }

    /** Ticks every entity once; discarded ones are dropped. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
        entities.removeIf(Entity::isRemoved);
    }

    /** As in the game, goes to the client's particle engine. */
    public void addParticle(SimpleParticleType type, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(type, x, y, z, xd, yd, zd);
    }
}
