/*
 * Drives /merge through console lines and checks the exact tagged messages each player receives,
 * along with the lobby and session state after each step. Teams are typed as "Red" but looked up
 * as "red", so the lobby manager's team lookup does not depend on the case typed. Each test begins
 * on a fresh server with no lobbies.
 */
package dev.renlatia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlatia.ServerTest;
import dev.renlatia.lobby.MergeLobby;
import dev.renlatia.session.MergeSession;
import dev.renlatia.settings.MergeSetting;

import java.io.File;
import java.util.List;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

class MergeCommandTest extends ServerTest {

    private MergeLobby lobby() {
        // Returns null rather than throwing, so tests can assert that the lobby is gone.
        return plugin.getLobbyManager().getByTeam("red").orElse(null);
    }

    @Test
    void inviteMakesTheLobbyAndAcceptJoinsIt() {
        run("join Alice", "join Bob", "Alice /merge invite Bob Red");
        assertTrue(lobby().isHost(player("Alice").getUniqueId()));
        assertEquals("[r.merge] Приглашение для Bob в команду Red отправлено.", last("Alice"));
        assertEquals("[r.merge] Alice приглашает вас в команду Red. Принять: /merge accept", last("Bob"));

        run("Bob /merge accept");
        assertTrue(lobby().contains(player("Bob").getUniqueId()));
        assertEquals("[r.merge] Bob вступил в команду Red.", last("Alice"));
    }

    @Test
    void leaveDropsTheInviteOrTheLobbyAndTheHostDisbandsIt() {
        // Bob declines before Carol accepts, so his later accept finds no invite, while Carol
        // becomes a member.
        run("join Alice", "join Bob", "join Carol", "Alice /merge invite Bob Red", "Alice /merge invite Carol Red",
                "Bob /merge leave", "Carol /merge accept");
        assertEquals("[r.merge] Приглашение отклонено.", last("Bob"));
        run("Bob /merge accept");
        assertEquals("[r.merge] Нет приглашения, которое можно принять.", last("Bob"));

        // When the host leaves, the lobby disbands: it can no longer be found, and Carol is left
        // in no lobby.
        run("Alice /merge leave");
        assertEquals("[r.merge] Вы покинули команду Red.", last("Alice"));
        assertEquals("[r.merge] Хост покинул лобби — команда Red распущена.", last("Carol"));
        assertEquals(null, lobby());
        assertTrue(plugin.getLobbyManager().getByPlayer(player("Carol").getUniqueId()).isEmpty());

        // Bob's later invite to another team outlives the lobby that invited him first.
        run("join Dave", "Alice /merge invite Bob Red", "Dave /merge invite Bob Blue", "Alice /merge leave",
                "Bob /merge accept");
        assertTrue(plugin.getLobbyManager().getByTeam("blue").orElseThrow().contains(player("Bob").getUniqueId()));
    }

    @Test
    void settingsOpensTheMenuWhereAClickTogglesAMode() {
        // Slot 14 is FRIENDLY_FIRE's place in the menu, and one click switches it on.
        run("join Alice", "join Bob", "Alice /merge invite Bob Red", "Bob /merge accept", "Alice /merge settings",
                "Alice click 14");
        assertTrue(lobby().getSettings().isEnabled(MergeSetting.FRIENDLY_FIRE));
        assertEquals("[r.merge] Огонь по своим: ВКЛ", last("Alice"));
        // Slot 9 maps to no mode, so Alice gets no second "on" message. Bob is not the host, so
        // the menu refuses him with an untagged line.
        run("Alice click 9", "Bob /merge settings");
        assertEquals(1, player("Alice").received.stream().filter(m -> m.contains("ВКЛ")).count());
        assertEquals("Только хост может менять настройки.", last("Bob"));
    }

    @Test
    void worldTeleportsTheTeamAndStartsTheSessionFromTheHost() {
        // Alice holds diamonds and Bob holds dirt. After the host starts the world, Bob's slot 0
        // holds DIAMOND, so the shared inventory begins from the host's.
        run("join Alice", "join Bob", "Alice give DIAMOND 2", "Bob give DIRT", "Alice /merge invite Bob Red",
                "Bob /merge accept", "Alice /merge world");
        MergeSession session = plugin.getSessionManager().getByPlayer(player("Bob").getUniqueId()).orElseThrow();
        assertTrue(lobby().isStarted());
        assertEquals(session.getWorldName(), player("Bob").getWorld().getName());
        // The world name begins with "merge_", then the lower-case team name and an underscore.
        assertTrue(session.getWorldName().startsWith("merge_red_"));
        assertEquals("DIAMOND", player("Bob").getInventory().getItem(0).getType().name());
        // Nothing was toggled, yet four modes are listed, so these four are on by default.
        assertEquals("[r.merge] Мир готов — теперь у вас одно тело на всех! Режимы: Общий голод, Эхо души, "
                + "Связь предметов, Связь опыта", last("Bob"));
    }

    @Test
    void endRemovesTheWorldAndDisbandsTheLobby() {
        MergeSession session = team();
        File folder = session.getMergeWorld().getWorldFolder();
        // Bob is a member but not the host, so the session keeps running.
        run("Bob /merge end");
        assertEquals("[r.merge] Только хост может завершить сессию.", last("Bob"));
        assertFalse(session.isEnded());

        // Carol dies before the end. Afterwards Bob is back in "world" in survival mode, with the
        // world folder deleted.
        run("Carol die", "Alice /merge end");
        assertTrue(session.isEnded());
        assertEquals(null, lobby());
        assertFalse(folder.exists());
        assertEquals("world", player("Bob").getWorld().getName());
        assertEquals(GameMode.SURVIVAL, player("Bob").getGameMode());
        assertEquals("[r.merge] Хост завершил сессию. Вы в лобби, мир удалён.", last("Bob"));
        // A second end finds no session, because endSession removed it.
        run("Alice /merge end");
        assertEquals("[r.merge] У вас нет запущенной сессии.", last("Alice"));
    }

    @Test
    void harmlessMistakesGetAMessageAndChangeNothing() {
        // Six mistakes give exactly six replies, in order: missing team, offline player,
        // self-invite, settings and world with no lobby (the same reply twice) and an unknown
        // subcommand.
        run("join Alice", "join Bob", "Alice /merge invite Bob", "Alice /merge invite Zed Red",
                "Alice /merge invite Alice Red", "Alice /merge settings", "Alice /merge world", "Alice /merge oops");
        assertEquals(List.of("[r.merge] Использование: /merge invite <игрок> <команда>",
                "[r.merge] Игрок Zed не в сети.", "[r.merge] Нельзя пригласить самого себя.",
                "[r.merge] Вы не в лобби. Создайте его: /merge invite <игрок> <команда>",
                "[r.merge] Вы не в лобби. Создайте его: /merge invite <игрок> <команда>",
                "[r.merge] Команды: /merge invite <игрок> <команда>, /merge accept, /merge leave, /merge settings, "
                        + "/merge world, /merge end"), player("Alice").received);
        assertEquals(null, lobby());

        // Bob's message 0 is Alice's invite, so index 1 is the refusal of his own invite attempt.
        // After accepting, he is refused the world because he is not the host.
        run("Alice /merge invite Bob Red", "Bob /merge invite Alice Red", "Bob /merge accept", "Bob /merge world");
        assertEquals("[r.merge] Только хост команды может приглашать.", player("Bob").received.get(1));
        assertEquals("[r.merge] Только хост может создать мир.", last("Bob"));
        assertFalse(lobby().isStarted());
        // The second world call is refused, and only the main world and one merge world exist.
        run("Alice /merge world", "Alice /merge world");
        assertEquals("[r.merge] Мир уже создан.", last("Alice"));
        assertEquals(2, server.getWorlds().size());
    }

    @Test
    void tabCompletesSubCommandsThenOnlinePlayers() {
        // Bea leaves, so "b" matches only Bob. "world " ends with an empty argument, which gets no
        // suggestions and prints as an empty list.
        run("join Alice", "join Bob", "join Bea", "quit Bea", "Alice tab /merge", "Alice tab /merge Se",
                "Alice tab /merge invite b", "Alice tab /merge world ");
        assertEquals(List.of("[Alice] (tab) invite, accept, leave, settings, world, end", "[Alice] (tab) settings",
                "[Alice] (tab) Bob", "[Alice] (tab) "), out.stream().filter(l -> l.contains("(tab)")).toList());
    }
}
