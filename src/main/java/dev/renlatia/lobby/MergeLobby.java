/*
 * Holds one team's state: the host, who is a member from construction, the ordered member and
 * pending-invite sets, its own settings object, a start flag and the creation time. LobbyManager
 * drives the move from invite to member and reads the sets through read-only views.
 */
package dev.renlatia.lobby;

import dev.renlatia.settings.MergeSettings;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class MergeLobby {

    private final String teamName;
    private final UUID hostId;
    /**
     * Insertion order is kept, so onlineMembers and broadcast visit players in join order with the
     * host first.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Set<UUID> pendingInvites = new LinkedHashSet<>();
    private final MergeSettings settings = new MergeSettings();
    private final long createdAt;
    private boolean started;

    public MergeLobby(String teamName, UUID hostId) {
        this.teamName = teamName;
        this.hostId = hostId;
        this.createdAt = System.currentTimeMillis();
        this.members.add(hostId);
    }

    public String getTeamName() { return teamName; }

    public UUID getHostId() { return hostId; }

    public boolean isHost(UUID id) { return hostId.equals(id); }

    public Set<UUID> getMembers() { return Collections.unmodifiableSet(members); }

    public Set<UUID> getPendingInvites() { return Collections.unmodifiableSet(pendingInvites); }

    public MergeSettings getSettings() { return settings; }

    public boolean isStarted() { return started; }

    public void setStarted(boolean started) { this.started = started; }

    public long getCreatedAt() { return createdAt; }

    /**
     * Clearing the invite first keeps a player from being both pending and a member; returns false
     * if the player is already a member.
     */
    public boolean addMember(UUID id) {
        pendingInvites.remove(id);
        return members.add(id);
    }

    public boolean removeMember(UUID id) {
        pendingInvites.remove(id);
        return members.remove(id);
    }

    /**
     * Members cannot be invited; returns false for a member or a duplicate invite.
     */
    public boolean invite(UUID id) {
        if (members.contains(id)) return false;
        return pendingInvites.add(id);
    }

    public boolean hasInvite(UUID id) { return pendingInvites.contains(id); }

    public boolean contains(UUID id) { return members.contains(id); }

    public int size() { return members.size(); }

    /**
     * Bukkit.getPlayer gives null for players who are not online, so those are dropped, and the
     * result keeps member order.
     */
    public Set<Player> onlineMembers() {
        return members.stream()
                .map(Bukkit::getPlayer)
                .filter(Objects::nonNull)
                .filter(OfflinePlayer::isOnline)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public void broadcast(Component message) {
        for (Player p : onlineMembers()) p.sendMessage(message);
    }
}
