/*
 * Keeps one WebSocket link to a relay found through a network adapter, and starts an embedded
 * relay when discovery finds none. Over that link it exchanges presence, player names, watch
 * lists, group requests and voice audio. tick() must be called repeatedly and drives everything in
 * order: adapter checks, teardown when leaving a world or session, policing of a hosted relay,
 * nearby voice gains, then discovery, connection and periodic updates. Each Link is one connection
 * attempt, and WebSocket callbacks update its fields on other threads. Both sides compare against
 * the volatile `active` field, so a link that has been replaced aborts itself.
 */
package ru.zalnoto.visuals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;

import ru.zalnoto.visuals.relay.EmbeddedRelay;
import ru.zalnoto.visuals.relay.RadminDiscovery;
import ru.zalnoto.visuals.relay.RelayAddress;
import ru.zalnoto.visuals.relay.Wire;

public final class SocialClient {
  /**
   * Every relay WebSocket is built from this shared client, with a 5-second connect timeout.
   */
  private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
  private static volatile boolean voiceAllowed;
  private static volatile Link active;
  private static volatile String status = "Отключено";
  /**
   * retry is the nanoTime before which no new connection attempt starts; watchTime and pingTime
   * hold the times of the last Watch send and the last ping.
   */
  private static long retry, watchTime, pingTime;
  private static InterfaceAddress adapter;
  private static long nextAdapterCheck;
  private static CompletableFuture<RadminDiscovery.Endpoint> discovery;
  /**
   * The last ClientPacketListener seen, compared by identity so that joining another server or
   * leaving counts as a new session.
   */
  private static Object gameSession;
  /**
   * The relay this client runs itself after discovery found no endpoint.
   */
  private static EmbeddedRelay hostedRelay;
  /**
   * Periodic discovery run while hosting; a non-null result is treated as a conflict with another
   * relay.
   */
  private static CompletableFuture<RadminDiscovery.Endpoint> hostCheck;
  private static long nextHostCheck;
  /**
   * Rebuilt every tick and stored as an immutable copy, so readers on other threads see a whole
   * map.
   */
  private static volatile Map<UUID, Float> nearbyGains = Map.of();

  /**
   * An empty name means proximity voice; gains then hold the group members, each at 1.
   */
  private record GroupView(Wire.GroupResult result, String name, Map<UUID, Float> gains) {}

  /**
   * ready is set only after a Snapshot arrives, so an open socket alone does not count as
   * connected.
   */
  public static boolean connected() { Link a = active; return a != null && a.ready && !a.closed; }
  public static String status() { return status; }
  /**
   * A named group uses its member gains; otherwise the distance-faded nearby map is returned.
   */
  public static Map<UUID, Float> voiceGains() { Link a = active; return a != null && a.ready && !a.closed ? (a.group.name().isEmpty() ? nearbyGains : a.group.gains()) : Map.of(); }
  /**
   * The roster is returned only when the link was created for the current connection, compared by
   * identity.
   */
  static List<String> playerNames() { var minecraft = Minecraft.getInstance(); var a = active; var c = minecraft.getConnection(); return a != null && a.ready && !a.closed && c != null && a.session == c ? a.playerNames : List.of(); }
  static String groupStatus() {
    var a = active; if (!connected() || a == null) return "Нет связи с сервисом ZalnoTo";
    // The count is the member map size plus one, so two members show "3 чел.".
    var g = a.group; var label = g.name().isEmpty() ? "Голос близости" : "Группа «" + g.name() + "» · " + (g.gains().size() + 1) + " чел.";
    return switch (g.result()) {
      case OK -> label; case EXISTS -> "Группа с таким именем уже есть · " + label;
      case MISSING -> "Группа на этом сервере не найдена · " + label;
      case BAD_PASSWORD -> "Неверный пароль · " + label;
    };
  }
  /**
   * Returns an empty string when the request was queued, otherwise a message; LEAVE skips the
   * server, name and password checks, and the name is stripped before sending.
   */
  static String requestGroup(Wire.GroupAction action, String name, String password) {
    var a = active; if (a == null || !a.ready || a.closed) return "Нет связи с сервисом ZalnoTo";
    var server = "";
    if (action != Wire.GroupAction.LEAVE) {
      server = minecraftServer(); if (server.isEmpty()) return "Войди на сервер Minecraft";
      name = name.strip(); if (name.isEmpty() || password.isBlank()) return "Введи название и пароль группы";
    }
    return a.send(new Wire.GroupRequest(action, server, name, password), false) ? "" : "Не удалось отправить запрос";
  }

  /**
   * Scopes groups to the remote IP and port, or to the adapter address and LAN port of a published
   * singleplayer world; returns empty if neither applies.
   */
  private static String minecraftServer() {
    var minecraft = Minecraft.getInstance(); var connection = minecraft.getConnection();
    if (connection != null && connection.getConnection().getRemoteAddress() instanceof InetSocketAddress address && address.getAddress() != null)
      return address.getAddress().getHostAddress() + "/" + address.getPort();
    var server = minecraft.getSingleplayerServer();
    return server != null && server.isPublished() && adapter != null ? adapter.getAddress().getHostAddress() + "/" + server.getPort() : "";
  }

  public static void tick() {
    var minecraft = Minecraft.getInstance();
    var settings = Client.SETTINGS;
    var now = System.nanoTime();
    var connection = minecraft.getConnection();

    if (now >= nextAdapterCheck) {
      nextAdapterCheck = now + 2_000_000_000L;
      InterfaceAddress value; try { value = RadminDiscovery.adapter(); } catch (IOException e) { value = null; }
      // A changed adapter, including one that disappeared, drops hosting and the link, and zeroes
      // retry so reconnection starts at once.
      if (!Objects.equals(adapter, value)) { adapter = value; stopHosting(); disconnect(); discovery = null; retry = 0L; }
    }

    var inWorld = adapter != null && minecraft.player != null && minecraft.level != null;
    voiceAllowed = settings.proximityVoice && inWorld;
    if (gameSession != connection || !inWorld) {
      // A session switch always disconnects; leaving the world with the same session disconnects
      // only if a link exists.
      if (gameSession != connection || active != null) { disconnect(); retry = 0L; }
      gameSession = connection; discovery = null;
      // Returns early so nothing below dereferences a null player or level.
      if (!inWorld) { stopHosting(); status = adapter == null ? "Ожидание Radmin VPN" : "Войди в мир"; return; }
    }

    if (hostedRelay != null) {
      if (!hostedRelay.running()) { stopHosting(); disconnect(); discovery = null; retry = 0L; }
      else if (hostCheck != null && hostCheck.isDone()) {
        var conflict = hostCheck.getNow(null) != null; hostCheck = null;
        if (conflict) { stopHosting(); disconnect(); discovery = null; retry = 0L; }
      } else if (hostCheck == null && now >= nextHostCheck) {
        // While hosting, a conflict check runs at most every 15 seconds.
        nextHostCheck = now + 15_000_000_000L; hostCheck = findRelay(adapter, true);
      }
    }

    // Up to 64 nearest visible players within 64 blocks, nearest first, gain fading with distance.
    var voice = new LinkedHashMap<UUID, Float>();
    minecraft.level.players().stream()
        .filter(other -> other != minecraft.player && !other.isInvisibleTo(minecraft.player) && !other.isSpectator()
            && minecraft.player.distanceToSqr(other) <= 64.0D * 64.0D && minecraft.player.hasLineOfSight(other))
        .sorted(Comparator.comparingDouble(minecraft.player::distanceToSqr)).limit(Wire.MAX_WATCH)
        .forEach(other -> voice.put(other.getUUID(), (float) Math.max(0.0D, 1.0D - minecraft.player.distanceTo(other) / 64.0D)));
    nearbyGains = Map.copyOf(voice);

    var link = active;
    // A link still not ready 8 seconds after creation is failed; a closed link is discarded and
    // the next attempt waits 5 seconds.
    if (link != null && !link.ready && now - link.started > 8_000_000_000L) link.fail();
    if (link != null && link.closed) { disconnect(); retry = now + 5_000_000_000L; link = null; }
    if (link == null && now >= retry) {
      if (discovery == null) {
        status = "Поиск сервиса ZalnoTo через Radmin…";
        // A hosted relay skips network discovery and connects to its own endpoint.
        discovery = hostedRelay != null ? CompletableFuture.completedFuture(hostedRelay.endpoint()) : findRelay(adapter, false);
      }
      if (!discovery.isDone()) return;
      var endpoint = discovery.getNow(null); discovery = null;
      // With no endpoint, an embedded relay is started and retry is set to now, so the next tick
      // connects to it; the first conflict check comes 5 seconds later. If startup throws, the
      // attempt waits 5 seconds.
      if (endpoint == null) {
        if (hostedRelay == null) {
          try { hostedRelay = new EmbeddedRelay(adapter); nextHostCheck = now + 5_000_000_000L; status = "Сервис ZalnoTo запущен"; retry = now; return; }
          catch (IOException e) { status = "Не удалось запустить сервис ZalnoTo"; }
        }
        retry = now + 5_000_000_000L; return;
      }

      URI address = RelayAddress.parse(endpoint.address());
      link = new Link(connection, minecraft.player.getUUID(), "ZalnoTo", endpoint.password(), presence());
      active = link; status = "Подключение…";
      // The lambda captures this specific link, so a failed build fails it and not whatever link
      // is active later.
      var opening = link;
      HTTP.newWebSocketBuilder().connectTimeout(Duration.ofSeconds(5)).buildAsync(address, opening)
          .whenComplete((ignored, error) -> { if (error != null) opening.fail(); });
    }

    link = active;
    if (link != null && connected()) {
      var name = minecraft.player.getGameProfile().name();
      // The player name is resent on each tick until a send succeeds.
      if (!name.equals(link.sentName) && link.send(new Wire.PlayerName(name), false)) link.sentName = name;
      var next = presence();
      if (!next.equals(link.sent)) { link.send(new Wire.Update(next), false); link.sent = next; }
      // The nearest-first watch list goes out at most once per second and pings every 10 seconds.
      if (now - watchTime > 1_000_000_000L) { link.send(new Wire.Watch(List.copyOf(voice.keySet())), false); watchTime = now; }
      if (now - pingTime > 10_000_000_000L) { link.ping(); pingTime = now; }
    }
  }

  /**
   * Runs on the common pool; an IOException yields null, handled the same as finding no relay.
   */
  private static CompletableFuture<RadminDiscovery.Endpoint> findRelay(InterfaceAddress selected, boolean hostedByThisClient) {
    return CompletableFuture.supplyAsync(() -> {
      try { return RadminDiscovery.discover(selected, hostedByThisClient); }
      catch (IOException e) { return null; }
    });
  }

  private static void stopHosting() { if (hostedRelay != null) { hostedRelay.close(); hostedRelay = null; } hostCheck = null; }

  private static Wire.Presence presence() { return new Wire.Presence(Cosmetics.ownState(), Client.SETTINGS.proximityVoice); }
  private static void disconnect() {
    // active is cleared before the old link is closed, so its pending callbacks see active != this
    // and abort. Cosmetic peers for the session, nearby gains and voice state are then reset.
    var old = active; active = null;
    if (old != null) { old.closed = true; if (old.socket != null) old.socket.abort(); }
    CosmeticPeers.replace(gameSession, Map.of(), System.nanoTime()); nearbyGains = Map.of();
    VoiceChat.connectionReset();
  }

  public static boolean sendVoice(byte[] pcm) {
    var link = active;
    // Audio is droppable, so frames are skipped while 4 or more sends are queued.
    return connected() && voiceAllowed && link.send(new Wire.Audio(pcm), true);
  }

  private static final class Link implements WebSocket.Listener {
    final long started = System.nanoTime();
    final Object session; final UUID id; final String room, password;
    volatile WebSocket socket; volatile boolean ready, closed;
    volatile GroupView group = new GroupView(Wire.GroupResult.OK, "", Map.of());
    volatile List<String> playerNames = List.of();
    String sentName; Set<UUID> voicePeers = Set.of(); Wire.Presence sent;
    /**
     * Accumulates binary fragments until the last one arrives.
     */
    final ByteArrayOutputStream message = new ByteArrayOutputStream();
    final AtomicInteger pending = new AtomicInteger();
    /**
     * Chains sends, because a java.net.http WebSocket allows only one outstanding send; handle()
     * discards earlier errors so the chain keeps going.
     */
    CompletableFuture<?> tail = CompletableFuture.completedFuture(null);

    Link(Object session, UUID id, String room, String password, Wire.Presence sent) {
      this.session = session; this.id = id; this.room = room; this.password = password; this.sent = sent;
    }

    @Override public void onOpen(WebSocket opened) {
      socket = opened;
      if (active != this) { opened.abort(); return; }
      // Hello carries the initial presence, and request(1) starts the flow of incoming messages.
      send(new Wire.Hello(id, room, password, sent), false); opened.request(1);
    }

    synchronized boolean send(Wire.Message value, boolean droppable) {
      if (closed || socket == null || active != this) return false;
      // Droppable messages give up at 4 queued sends; more than 32 queued fails the whole link,
      // and any send error fails it too.
      if (droppable && pending.get() >= 4) return false;
      if (pending.get() > 32) { fail(); return false; }
      try {
        var data = Wire.encode(value); pending.incrementAndGet();
        tail = tail.handle((ignored, error) -> null)
            .thenCompose(ignored -> socket.sendBinary(ByteBuffer.wrap(data), true))
            .whenComplete((sent, error) -> { pending.decrementAndGet(); if (error != null) fail(); });
        return true;
      } catch (IOException e) { fail(); return false; }
    }

    /**
     * Pings share the send chain, so they never overlap a binary send.
     */
    synchronized void ping() {
      if (socket == null || closed) return;
      tail = tail.handle((ignored, error) -> null)
          .thenCompose(ignored -> socket.sendPing(ByteBuffer.wrap(new byte[] { 1 })))
          .whenComplete((sent, error) -> { if (error != null) fail(); });
    }

    void fail() {
      closed = true; ready = false;
      // Status changes only for the active link; tick then sees closed and schedules a retry.
      if (active == this) status = "Связь потеряна • повторное подключение";
      if (socket != null) socket.abort();
    }

    @Override public CompletionStage<?> onBinary(WebSocket openSocket, ByteBuffer data, boolean last) {
      try {
        if (active != this || closed) { openSocket.abort(); return null; }
        // The size limit applies to the whole reassembled message, not to each fragment.
        if (message.size() + data.remaining() > Wire.MAX_PACKET) throw new IOException("Packet too large");
        var bytes = new byte[data.remaining()]; data.get(bytes); message.write(bytes);
        if (last) {
          var decoded = Wire.decode(message.toByteArray()); message.reset();
          if (decoded instanceof Wire.Snapshot snapshot) {
            var cosmetics = new HashMap<UUID, CosmeticState>(); var voice = new HashSet<UUID>();
            snapshot.peers().forEach((peer, presence) -> { cosmetics.put(peer, presence.cosmetic()); if (presence.voice()) voice.add(peer); });
            // The first Snapshot marks the link ready; voicePeers keeps only peers whose presence
            // has voice on.
            CosmeticPeers.replace(session, cosmetics, System.nanoTime()); voicePeers = Set.copyOf(voice); ready = true;
            status = "Подключено • рядом " + snapshot.peers().size();
          } else if (decoded instanceof Wire.PlayerRoster roster) {
            playerNames = roster.names();
          } else if (decoded instanceof Wire.GroupState group) {
            var gains = new HashMap<UUID, Float>();
            for (var member : group.members()) gains.put(member, 1f);
            // Joining, leaving or changing group clears queued playback.
            if (!this.group.name().equals(group.name())) VoiceChat.clearPlayback();
            this.group = new GroupView(group.result(), group.name(), Map.copyOf(gains));
          } else if (decoded instanceof Wire.RemoteAudio audio) {
            // Audio is played only from voice-enabled peers in proximity mode, or only from
            // members in a group.
            if (group.name().isEmpty() ? voicePeers.contains(audio.id()) : group.gains().containsKey(audio.id()))
              VoiceChat.receive(audio.id(), audio.pcm());
          } else throw new IOException("Unexpected server message");
        }
      } catch (IOException | RuntimeException e) { fail(); }
      // The next frame is requested even after a failure, which has already aborted the socket.
      openSocket.request(1); return CompletableFuture.completedFuture(null);
    }

    @Override public CompletionStage<?> onClose(WebSocket ignored, int code, String reason) { fail(); return null; }
    @Override public void onError(WebSocket ignored, Throwable error) { fail(); }
  }

  private SocialClient() {}
}
