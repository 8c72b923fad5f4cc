/*
 * Keeps the running sessions reachable both by team name and by member UUID in two concurrent
 * maps. startSession registers a new session in both maps before it seeds the session from the
 * host and starts its timers. unregister and endSession remove the session again, and shutdownAll
 * ends every session and clears both maps.
 */
package dev.renlatia.session;

import dev.renlatia.RenlaTiaPlugin;
import dev.renlatia.lobby.MergeLobby;
import dev.renlatia.settings.MergeSettings;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class SessionManager {

    private final RenlaTiaPlugin plugin;
    private final Map<UUID, MergeSession> byPlayer = new ConcurrentHashMap<>();
    private final Map<String, MergeSession> byTeam = new ConcurrentHashMap<>();

    public SessionManager(RenlaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    public MergeSession startSession(MergeLobby lobby, String worldName, Player host) {
        MergeSettings settings = new MergeSettings(lobby.getSettings());
        // Members are copied into an immutable set, so later lobby changes do not alter who
        // belongs to the session.
        Set<UUID> members = Set.copyOf(lobby.getMembers());
        MergeSession session = new MergeSession(plugin, lobby.getTeamName(),
                lobby.getHostId(), members, settings, worldName);

        // Team keys are lower-cased here and in every lookup, so team names match regardless of
        // letter case.
        byTeam.put(lobby.getTeamName().toLowerCase(), session);
        for (UUID id : members) {
            // A member who is already in another session is pointed at this one instead.
            byPlayer.put(id, session);
        }
        session.initializeFromHost(host);
        session.startTasks();
        return session;
    }

    public Optional<MergeSession> getByPlayer(UUID id) {
        return Optional.ofNullable(byPlayer.get(id));
    }

    public Optional<MergeSession> getByTeam(String team) {
        return Optional.ofNullable(byTeam.get(team.toLowerCase()));
    }

    /**
     * Returns a live view of the map values rather than a copy.
     */
    public Collection<MergeSession> all() {
        return byTeam.values();
    }

    public void unregister(MergeSession session) {
        byTeam.remove(session.getTeamName().toLowerCase());
        for (UUID id : session.getMembers()) {
            // Two-argument remove deletes the entry only while it still points to this session, so
            // a player already moved to a newer session keeps that mapping.
            byPlayer.remove(id, session);
        }
    }

    public void endSession(MergeSession session) {
        session.end();
        unregister(session);
    }

    /**
     * Ends each session without calling unregister, then clears both maps at once.
     */
    public void shutdownAll() {
        for (MergeSession session : byTeam.values()) {
            session.end();
        }
        byTeam.clear();
        byPlayer.clear();
    }
}
