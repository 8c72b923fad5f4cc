/*
 * Handles the player-only /merge command by sending each subcommand to a plug-in service: the
 * lobby manager, the settings menu, the world manager or the session manager. Every reply goes
 * through send or prefixed, so player messages carry the same coloured "[r.merge] " tag. A team
 * forms through invite and accept. The host's world call creates the merge world, marks the lobby
 * started, teleports the team and then starts the session. The host's end call undoes these steps
 * in reverse order: it ends the session, disbands the lobby and deletes the world.
 */
package dev.renlatia.command;

import dev.renlatia.RenlaTiaPlugin;
import dev.renlatia.lobby.LobbyManager;
import dev.renlatia.lobby.MergeLobby;
import dev.renlatia.session.MergeSession;
import dev.renlatia.settings.MergeSetting;
import dev.renlatia.world.WorldManager;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /merge: the team lobby (invite, accept, leave), the host's settings menu, the merge world and
 * the manual end of a session. Player-only.
 */
public final class MergeCommand implements CommandExecutor, TabCompleter {

    /**
     * Tab completion offers the subcommands in this order, and the completion test expects exactly
     * this sequence.
     */
    private static final List<String> SUBCOMMANDS = List.of("invite", "accept", "leave", "settings", "world", "end");

    private final RenlaTiaPlugin plugin;

    public MergeCommand(RenlaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks get an untagged reply, because send and prefixed only work on
        // a Player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Эта команда только для игроков.", NamedTextColor.RED));
            return true;
        }
        // With no arguments the switch key is "", which falls to the help text. Lower-casing with
        // Locale.ROOT lets "INVITE" match and keeps the result the same under any server locale.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "invite" -> invite(player, args);
            case "accept" -> accept(player);
            case "leave" -> leave(player);
            case "settings" -> settings(player);
            case "world" -> world(player);
            case "end" -> end(player);
            default -> send(player, "Команды: /merge invite <игрок> <команда>, /merge accept, /merge leave, "
                    + "/merge settings, /merge world, /merge end", NamedTextColor.GOLD);
        }
        // Returns true on every path, including errors, so Bukkit never prints the command's usage
        // line on top of these messages.
        return true;
    }

    private void invite(Player host, String[] args) {
        // A player name and a team name are needed. Any words after the team name are ignored.
        if (args.length < 3) {
            send(host, "Использование: /merge invite <игрок> <команда>", NamedTextColor.RED);
            return;
        }
        // Only online players are found, so an offline name gives null and the "not online" reply.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            send(host, "Игрок " + args[1] + " не в сети.", NamedTextColor.RED);
            return;
        }
        // The check compares UUIDs, so inviting yourself is refused before the lobby manager is
        // asked.
        if (target.getUniqueId().equals(host.getUniqueId())) {
            send(host, "Нельзя пригласить самого себя.", NamedTextColor.RED);
            return;
        }
        MergeLobby lobby;
        // The lobby manager signals a refusal, such as a non-host trying to invite, by throwing
        // IllegalStateException. Its message is shown to the host as is, and neither player is
        // told of an invite.
        try {
            lobby = plugin.getLobbyManager().createOrInvite(host, target, args[2]);
        } catch (IllegalStateException e) {
            send(host, e.getMessage(), NamedTextColor.RED);
            return;
        }
        // Both messages use the lobby's team name rather than args[2], so an invite to an existing
        // lobby shows the name that lobby already has.
        send(host, "Приглашение для " + target.getName() + " в команду " + lobby.getTeamName() + " отправлено.",
                NamedTextColor.GREEN);
        send(target, host.getName() + " приглашает вас в команду " + lobby.getTeamName()
                + ". Принять: /merge accept", NamedTextColor.YELLOW);
    }

    private void accept(Player player) {
        LobbyManager lobbies = plugin.getLobbyManager();
        // A false result means the player had no pending invite, so no lobby is looked up.
        if (!lobbies.acceptInvite(player)) {
            send(player, "Нет приглашения, которое можно принять.", NamedTextColor.RED);
            return;
        }
        // The lobby is looked up after joining, so the broadcast also reaches the new member. For
        // example, Alice is told "Bob ... Red".
        lobbies.getByPlayer(player.getUniqueId()).ifPresent(lobby -> lobby.broadcast(prefixed(
                player.getName() + " вступил в команду " + lobby.getTeamName() + ".", NamedTextColor.GREEN)));
    }

    private void leave(Player player) {
        LobbyManager lobbies = plugin.getLobbyManager();
        UUID id = player.getUniqueId();
        // The lobby is read before leave runs, because afterwards the player no longer maps to it,
        // but its name and host check are still needed below.
        MergeLobby lobby = lobbies.getByPlayer(id).orElse(null);
        // It is an error only if the player has neither a lobby nor a pending invite.
        if (lobby == null && lobbies.getInvite(id).isEmpty()) {
            send(player, "Вы не в лобби и у вас нет приглашений.", NamedTextColor.RED);
            return;
        }
        // One call covers both cases: declining an invite, or leaving a lobby.
        lobbies.leave(player);
        // A null lobby here means only an invite existed, so leaving it counts as declining.
        if (lobby == null) {
            send(player, "Приглашение отклонено.", NamedTextColor.YELLOW);
            return;
        }
        send(player, "Вы покинули команду " + lobby.getTeamName() + ".", NamedTextColor.YELLOW);
        // The disband notice goes out through the lobby object read before leave, so it reaches
        // the members it still lists.
        if (lobby.isHost(id)) {
            lobby.broadcast(prefixed("Хост покинул лобби — команда " + lobby.getTeamName() + " распущена.",
                    NamedTextColor.RED));
        }
    }

    private void settings(Player player) {
        MergeLobby lobby = lobbyOf(player);
        // No host check is made here. open receives both the player and the lobby.
        if (lobby != null) plugin.getSettingsGui().open(player, lobby);
    }

    private void world(Player host) {
        MergeLobby lobby = lobbyOf(host);
        if (lobby == null) return;
        if (!lobby.isHost(host.getUniqueId())) {
            send(host, "Только хост может создать мир.", NamedTextColor.RED);
            return;
        }
        // A started lobby already has a world, so a second call is refused and no second world is
        // created.
        if (lobby.isStarted()) {
            send(host, "Мир уже создан.", NamedTextColor.RED);
            return;
        }
        WorldManager worlds = plugin.getWorldManager();
        String worldName;
        // All three steps share one catch, so a refusal from any of them is reported to the host
        // and no session starts. markStarted runs before the teleport.
        try {
            worldName = worlds.createMergeWorld(lobby);
            plugin.getLobbyManager().markStarted(lobby);
            worlds.teleportTeam(lobby, worldName);
        } catch (IllegalStateException e) {
            send(host, e.getMessage(), NamedTextColor.RED);
            return;
        }
        // The session starts only once the team stands in the new world. The host passed here is
        // the one that end checks later.
        plugin.getSessionManager().startSession(lobby, worldName, host);
        // Builds a comma-joined list of the display names of the enabled modes. An empty set
        // prints a fixed word in place of the list.
        String modes = lobby.getSettings().enabledSet().stream()
                .map(MergeSetting::getDisplayName).collect(Collectors.joining(", "));
        lobby.broadcast(prefixed("Мир готов — теперь у вас одно тело на всех! Режимы: "
                + (modes.isEmpty() ? "нет" : modes), NamedTextColor.GREEN));
    }

    private void end(Player host) {
        // end looks up the running session, not the lobby, so only someone inside a started
        // session gets past this check.
        MergeSession session = plugin.getSessionManager().getByPlayer(host.getUniqueId()).orElse(null);
        if (session == null) {
            send(host, "У вас нет запущенной сессии.", NamedTextColor.RED);
            return;
        }
        // Only the session's host may end it. Other members get a refusal, and the session keeps
        // running.
        if (!session.getHostId().equals(host.getUniqueId())) {
            send(host, "Только хост может завершить сессию.", NamedTextColor.RED);
            return;
        }
        // The order matters. The session ends first, then the lobby is found by the session's team
        // name and disbanded, and then the world is removed. The final broadcast still goes
        // through the session's own member list.
        plugin.getSessionManager().endSession(session);
        LobbyManager lobbies = plugin.getLobbyManager();
        // ifPresent skips the disband when no lobby with that team name is left.
        lobbies.getByTeam(session.getTeamName()).ifPresent(lobbies::disband);
        plugin.getWorldManager().cleanupWorld(session.getWorldName());
        session.broadcast(prefixed("Хост завершил сессию. Вы в лобби, мир удалён.", NamedTextColor.YELLOW));
    }

    /** The player's lobby, or null after telling the player there is none. */
    private MergeLobby lobbyOf(Player player) {
        MergeLobby lobby = plugin.getLobbyManager().getByPlayer(player.getUniqueId()).orElse(null);
        if (lobby == null) {
            send(player, "Вы не в лобби. Создайте его: /merge invite <игрок> <команда>", NamedTextColor.RED);
        }
        return lobby;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument completes against SUBCOMMANDS, so an empty typed word lists all six.
        if (args.length == 1) return startingWith(SUBCOMMANDS, args[0]);
        // Only "invite" gets second-argument completion, from online player names. Every other
        // position returns an empty list, so no names are suggested there.
        if (args.length == 2 && args[0].equalsIgnoreCase("invite")) {
            return startingWith(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }
        return List.of();
    }

    private static List<String> startingWith(List<String> options, String typed) {
        // Matching is by case-insensitive prefix: "Se" matches "settings", and "b" matches "Bob".
        String prefix = typed.toLowerCase(Locale.ROOT);
        return options.stream().filter(o -> o.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
    }

    private static Component prefixed(String text, NamedTextColor color) {
        // The tag is light purple and the text takes the given colour. As plain text this reads
        // "[r.merge] " followed by the text, which is the form the tests compare.
        return Component.text()
                .append(Component.text("[r.merge] ", NamedTextColor.LIGHT_PURPLE))
                .append(Component.text(text, color))
                .build();
    }

    private static void send(Player player, String text, NamedTextColor color) {
        player.sendMessage(prefixed(text, color));
    }
}
