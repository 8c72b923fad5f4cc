/*
 * Tracks every merge lobby by a normalized team name, with two reverse indexes from player to the
 * key of the lobby they joined or were last invited to. createOrInvite creates a lobby the first
 * time a name is used and records invites, acceptInvite moves an invited player in, and leave or
 * disband unwind the indexes. The mutating methods update each MergeLobby's own sets and these
 * maps together so both views agree.
 */
package dev.renlatia.lobby;

import dev.renlatia.RenlaTiaPlugin;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class LobbyManager {

    private final RenlaTiaPlugin plugin;
    /**
     * Keys come from normalize, so " Red " and "red" share one lobby, while the lobby keeps the
     * name as typed.
     */
    private final Map<String, MergeLobby> byTeam = new ConcurrentHashMap<>();
    private final Map<UUID, String> playerTeam = new ConcurrentHashMap<>();
    /**
     * Holds one invite per player: a later invite to another team overwrites the entry.
     */
    private final Map<UUID, String> inviteToTeam = new ConcurrentHashMap<>();

    public LobbyManager(RenlaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    public Optional<MergeLobby> getByTeam(String teamName) {
        if (teamName == null) return Optional.empty();
        return Optional.ofNullable(byTeam.get(normalize(teamName)));
    }

    public Optional<MergeLobby> getByPlayer(UUID playerId) {
        String team = playerTeam.get(playerId);
        if (team == null) return Optional.empty();
        return Optional.ofNullable(byTeam.get(team));
    }

    public Optional<MergeLobby> getInvite(UUID playerId) {
        String team = inviteToTeam.get(playerId);
        if (team == null) return Optional.empty();
        return Optional.ofNullable(byTeam.get(team));
    }

    public Collection<MergeLobby> all() {
        return byTeam.values();
    }

    /**
     * An unknown key creates a lobby hosted by host, and a known key lets only its host invite
     * before the start. Every check throws IllegalStateException before anything is stored.
     */
    public MergeLobby createOrInvite(Player host, Player target, String teamName) {
        String key = normalize(teamName);
        MergeLobby lobby = byTeam.get(key);

        if (lobby == null) {
            // создаём новый
            if (playerTeam.containsKey(host.getUniqueId())) {
                throw new IllegalStateException("Вы уже в лобби. Выйдите: /merge leave");
            }
            if (playerTeam.containsKey(target.getUniqueId())) {
                throw new IllegalStateException("Игрок " + target.getName() + " уже в другом лобби.");
            }
            lobby = new MergeLobby(teamName, host.getUniqueId());
            byTeam.put(key, lobby);
            playerTeam.put(host.getUniqueId(), key);
        } else {
            if (!lobby.isHost(host.getUniqueId())) {
                throw new IllegalStateException("Только хост команды может приглашать.");
            }
            if (lobby.isStarted()) {
                throw new IllegalStateException("Мир уже создан — поздно приглашать.");
            }
            if (lobby.contains(target.getUniqueId())) {
                throw new IllegalStateException("Игрок уже в этой команде.");
            }
            if (playerTeam.containsKey(target.getUniqueId())) {
                throw new IllegalStateException("Игрок уже в другом лобби.");
            }
        }

        lobby.invite(target.getUniqueId());
        inviteToTeam.put(target.getUniqueId(), key);
        return lobby;
    }

    public boolean acceptInvite(Player player) {
        MergeLobby lobby = getInvite(player.getUniqueId()).orElse(null);
        // Returns false when there is no invite, the lobby was disbanded, the invite is no longer
        // pending, or the player is already in a lobby.
        if (lobby == null || !lobby.hasInvite(player.getUniqueId())) return false;
        if (playerTeam.containsKey(player.getUniqueId())) return false;

        String key = normalize(lobby.getTeamName());
        lobby.addMember(player.getUniqueId());
        playerTeam.put(player.getUniqueId(), key);
        inviteToTeam.remove(player.getUniqueId());
        return true;
    }

    public void leave(Player player) {
        UUID id = player.getUniqueId();
        inviteToTeam.remove(id);
        String key = playerTeam.remove(id);
        if (key == null) return;

        MergeLobby lobby = byTeam.get(key);
        if (lobby == null) return;

        lobby.removeMember(id);
        // A host leaving dissolves the lobby; members are read after the removal, so the loop
        // clears everyone else.
        if (lobby.isHost(id) || lobby.size() == 0) {
            // роспуск лобби
            for (UUID m : lobby.getMembers()) playerTeam.remove(m);
            // Two-argument remove clears only invites that still point at this team, so a newer
            // invite to another lobby survives.
            for (UUID inv : lobby.getPendingInvites()) inviteToTeam.remove(inv, key);
            byTeam.remove(key);
        }
    }

    public void disband(MergeLobby lobby) {
        String key = normalize(lobby.getTeamName());
        for (UUID m : lobby.getMembers()) playerTeam.remove(m);
        for (UUID inv : lobby.getPendingInvites()) inviteToTeam.remove(inv, key);
        byTeam.remove(key);
    }

    /**
     * Once set, createOrInvite refuses further invites to this lobby.
     */
    public void markStarted(MergeLobby lobby) {
        lobby.setStarted(true);
    }

    /**
     * "Red Team " becomes "red team"; the root locale keeps lowercasing independent of the
     * server's default locale.
     */
    private static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT).trim();
    }
}
