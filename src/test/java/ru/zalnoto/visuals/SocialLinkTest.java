/*
 * Starts two game processes under GameProcess.radmin and drives them with text commands and
 * awaited status lines. The first to connect hosts the relay, each game sees the cosmetics the
 * other picked, and the roster lists both names. Voice groups must enforce passwords and unique
 * names. When the host leaves, the other game must take over hosting.
 */
package ru.zalnoto.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class SocialLinkTest {
    private static final String SERVER = "26.10.0.1", HOSTED = "status: Сервис ZalnoTo запущен";

    @Test
    @Timeout(110)
    void twoGamesFindOrHostTheRelayAndShareCosmeticsRosterAndGroups() throws Exception {
        String a = "zt9-a", b = "zt9-b";
        try (var net = GameProcess.radmin(a, b); var alice = new GameProcess(a, List.of(), "Alice", "Bob", SERVER)) {
            // Picks one cosmetic between two presses of the same key, then waits for the connected
            // status with no one nearby.
            alice.send("key 229", "click Головы", "click Корона", "key 229");
            alice.await("status", "Подключено • рядом 0");
            try (var bob = new GameProcess(b, List.of(), "Bob", "Alice", SERVER)) {
                bob.send("key 229", "click Головы", "click Крылья", "key 229");
                bob.await("status", "Подключено • рядом 1");
                alice.await("status", "Подключено • рядом 1");
                // The other game's flags follow each pick: the crown shows as 1, wings as 4, and
                // crown plus backpack as 3.
                bob.await("sees", s -> s.contains("flags=1,"));
                alice.await("sees", s -> s.contains("flags=4,"));
                alice.send("key 229", "click Головы", "click Рюкзак", "click Связь");
                bob.await("sees", s -> s.contains("flags=3,"));
                bob.send("key 229", "click Связь");
                for (var game : List.of(alice, bob)) game.await("screen", s -> s.contains("Игроки с ZalnoTo (2) | Alice | Bob |"));

                alice.send("click Голосовые группы", "type Squad", "click Пароль", "type pw1", "click Создать");
                alice.await("group", "Группа «Squad» · 1 чел.");
                // A wrong password, then creating an existing name, must both fail with the group
                // line falling back to proximity voice; only a correct join raises the count to 2
                // in both games.
                bob.send("click Голосовые группы", "type Squad", "click Пароль", "type bad", "click Вступить");
                bob.await("group", "Неверный пароль · Голос близости");
                bob.send("click Пароль", "type pw1", "click Создать");
                bob.await("group", "Группа с таким именем уже есть · Голос близости");
                bob.send("click Пароль", "type pw1", "click Вступить");
                bob.await("group", "Группа «Squad» · 2 чел.");
                alice.await("group", "Группа «Squad» · 2 чел.");
                bob.send("click Выйти");
                bob.await("group", "Голос близости");
                alice.await("group", "Группа «Squad» · 1 чел.");

                // Only alice logged the hosted status, so she is the host. After she leaves, bob's
                // count reaching 1 while he shows no one nearby proves that he took over.
                assertEquals(List.of(1L, 0L), List.of(alice.count(HOSTED), bob.count(HOSTED)));
                alice.send("leave");
                alice.await("status", "Войди в мир");
                bob.await("status", s -> bob.count(HOSTED) == 1 && s.equals("Подключено • рядом 0"));
            }
        }
    }
}
