/*
 * Runs one team's shared-body game in its own world by mirroring every member's inventory, vitals
 * and potion effects through one SharedState. The state is captured from whichever member acted
 * and then applied to the other online, living, non-spectator members. The syncing flag is raised
 * around each capture-and-apply, so pull calls made in the meantime return early; ended and
 * hardcoreFailed stop most syncing for good. startTasks schedules the optional chaos, night and
 * soul timers plus an inventory drift check every 5 ticks. A death clears the shared inventory,
 * and with HARDCORE on it puts everyone in spectator and counts down to a lobby teleport,
 * unregistration and world removal.
 */
package dev.renlatia.session;

import dev.renlatia.RenlaTiaPlugin;
import dev.renlatia.lobby.LobbyManager;
import dev.renlatia.settings.MergeSetting;
import dev.renlatia.settings.MergeSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public final class MergeSession {

    /**
     * Converted to seconds by dividing by 20 in getHardcoreSecondsLeft, so the countdown starts at
     * 6000 / 20 = 300 seconds.
     */
    public static final long HARDCORE_CLEANUP_TICKS = 6000L; // 5 мин

    private final RenlaTiaPlugin plugin;
    private final String teamName;
    private final UUID hostId;
    /**
     * Kept in insertion order, so onlineMembers and the fallback source in reconcileInventories
     * follow the order the members were given.
     */
    private final Set<UUID> members;
    private final MergeSettings settings;
    private final SharedState sharedState = new SharedState();
    private final String worldName;
    private boolean syncing;
    private boolean ended;
    private boolean hardcoreFailed;
    private long hardcoreFailAt;
    /**
     * Member whose inventory was last captured; reconcileInventories prefers them as the source
     * when inventories drift apart.
     */
    private UUID lastInventoryActor;
    private BukkitTask pulseTask;
    private BukkitTask nightTask;
    private BukkitTask soulTask;
    private BukkitTask reconcileTask;
    private BukkitTask hardcoreCleanupTask;
    private BukkitTask hardcoreCountdownTask;
    /**
     * Wall-clock end of the scavenger window in milliseconds; it stays 0 when SCAVENGER is off.
     */
    private long scavengerUntil;

    public MergeSession(RenlaTiaPlugin plugin, String teamName, UUID hostId, Set<UUID> members,
                        MergeSettings settings, String worldName) {
        this.plugin = plugin;
        this.teamName = teamName;
        this.hostId = hostId;
        // Members and settings are copied, so later changes to the caller's set or settings object
        // do not reach this session.
        this.members = new LinkedHashSet<>(members);
        this.settings = new MergeSettings(settings);
        this.worldName = worldName;
        if (settings.isEnabled(MergeSetting.SCAVENGER)) {
            // Ten minutes from construction: 10 * 60,000 = 600,000 ms.
            this.scavengerUntil = System.currentTimeMillis() + 10 * 60_000L;
        }
    }

    public String getTeamName() { return teamName; }
    public UUID getHostId() { return hostId; }
    public Set<UUID> getMembers() { return Collections.unmodifiableSet(members); }
    public MergeSettings getSettings() { return settings; }
    public SharedState getSharedState() { return sharedState; }
    public String getWorldName() { return worldName; }
    public boolean isSyncing() { return syncing; }
    public void setSyncing(boolean syncing) { this.syncing = syncing; }
    public boolean isEnded() { return ended; }
    public boolean isHardcoreFailed() { return hardcoreFailed; }

    public long getHardcoreSecondsLeft() {
        // Returns 0 before any hardcore failure, including when the failure time was never set.
        if (!hardcoreFailed || hardcoreFailAt <= 0) return 0;
        long elapsed = (System.currentTimeMillis() - hardcoreFailAt) / 1000L;
        // Elapsed whole seconds are subtracted from 300, so 120 s after the failure this returns
        // 180; the result is clamped at 0 once the window has passed.
        return Math.max(0, HARDCORE_CLEANUP_TICKS / 20 - elapsed);
    }

    public boolean contains(UUID id) {
        return members.contains(id);
    }

    public boolean isScavengerActive() {
        return settings.isEnabled(MergeSetting.SCAVENGER)
                && System.currentTimeMillis() < scavengerUntil;
    }

    public long getScavengerMinutesLeft() {
        if (!isScavengerActive()) return 0;
        // Rounds the remaining time up to whole minutes: 61,000 ms left gives (61,000 + 59,999) /
        // 60,000 = 2, and 30,000 ms gives 1.
        return Math.max(1, (scavengerUntil - System.currentTimeMillis() + 59_999) / 60_000);
    }

    public World getMergeWorld() {
        return Bukkit.getWorld(worldName);
    }

    /**
     * Returns null when the merge world is not loaded, and callers must handle that.
     */
    public Location getMergeSpawn() {
        World world = getMergeWorld();
        if (world == null) return null;
        // The 0.5 offsets centre the point on the spawn block; the clone keeps the world's own
        // spawn location unchanged.
        Location spawn = world.getSpawnLocation().clone().add(0.5, 0, 0.5);
        // Places the player one block above the highest block in that column.
        spawn.setY(world.getHighestBlockYAt(spawn) + 1);
        return spawn;
    }

    /**
     * Drops members who have no online Player object, and returns a fresh ordered set on each
     * call.
     */
    public Set<Player> onlineMembers() {
        return members.stream()
                .map(Bukkit::getPlayer)
                .filter(Objects::nonNull)
                .filter(OfflinePlayer::isOnline)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Seeds the shared state from the host and pushes it to everyone, the host included, because
     * except is null; it does not raise the syncing flag itself.
     */
    public void initializeFromHost(Player host) {
        sharedState.captureFrom(host);
        lastInventoryActor = host.getUniqueId();
        forceInventoryToAll();
        pushVitalsAndEffectsToAll(null);
    }

    /**
     * Ignored while another sync is running, after the session has ended or failed, and for dead
     * or spectating sources.
     */
    public void pullFrom(Player source) {
        if (ended || syncing || source.isDead() || hardcoreFailed) return;
        if (source.getGameMode() == GameMode.SPECTATOR) return;
        syncing = true;
        try {
            sharedState.captureFrom(source);
            lastInventoryActor = source.getUniqueId();
            // The inventory goes to every member, the source included, while vitals and effects
            // skip the source because they were just read from it.
            forceInventoryToAll();
            pushVitalsAndEffectsToAll(source.getUniqueId());
        } finally {
            syncing = false;
        }
    }

    /**
     * Same guards as pullFrom, but only inventory is captured and pushed, and vitals and effects
     * stay as they are.
     */
    public void pullInventoryFrom(Player source) {
        if (ended || syncing || source.isDead() || hardcoreFailed) return;
        if (source.getGameMode() == GameMode.SPECTATOR) return;
        syncing = true;
        try {
            sharedState.captureInventoryOnly(source);
            lastInventoryActor = source.getUniqueId();
            forceInventoryToAll();
        } finally {
            syncing = false;
        }
    }

    /**
     * Dead and spectating members are skipped, so they keep whatever inventory they had until they
     * are pushed to again.
     */
    public void forceInventoryToAll() {
        for (Player member : onlineMembers()) {
            if (member.isDead() || member.getGameMode() == GameMode.SPECTATOR) continue;
            sharedState.applyInventory(member);
        }
    }

    private void pushVitalsAndEffectsToAll(UUID except) {
        boolean hungerShare = settings.isEnabled(MergeSetting.SHARED_HUNGER);
        boolean xpShare = settings.isEnabled(MergeSetting.EXP_LINK);
        for (Player member : onlineMembers()) {
            if (except != null && member.getUniqueId().equals(except)) continue;
            if (member.isDead() || member.getGameMode() == GameMode.SPECTATOR) continue;
            sharedState.applyVitals(member, hungerShare, xpShare);
            sharedState.applyEffects(member);
        }
    }

    /**
     * Pushes the full shared state to one player, with both boolean flags set to true; unlike the
     * pull methods it does not check syncing or hardcoreFailed.
     */
    public void pushFullTo(Player player) {
        if (ended || player.getGameMode() == GameMode.SPECTATOR || player.isDead()) return;
        syncing = true;
        try {
            sharedState.applyTo(player,
                    settings.isEnabled(MergeSetting.SHARED_HUNGER),
                    settings.isEnabled(MergeSetting.EXP_LINK),
                    true, true);
        } finally {
            syncing = false;
        }
    }

    /**
     * Run every 5 ticks by reconcileTask; it returns early when no online member is alive and
     * outside spectator mode.
     */
    public void reconcileInventories() {
        if (ended || syncing || hardcoreFailed) return;
        List<Player> living = onlineMembers().stream()
                .filter(p -> !p.isDead() && p.getGameMode() != GameMode.SPECTATOR)
                .toList();
        if (living.isEmpty()) return;

        boolean drift = false;
        for (Player member : living) {
            // A single mismatching member is enough to trigger a resync of the whole team.
            if (!sharedState.inventoryMatches(member)) {
                drift = true;
                break;
            }
        }
        if (!drift) return;

        Player source = null;
        if (lastInventoryActor != null) {
            for (Player member : living) {
                if (member.getUniqueId().equals(lastInventoryActor)) {
                    source = member;
                    break;
                }
            }
        }
        // When the last actor is offline, dead or spectating, the first living member in member
        // order becomes the source.
        if (source == null) {
            source = living.getFirst();
        }
        // Called with syncing still false, so the guards in pullInventoryFrom pass and the
        // source's inventory becomes the shared one.
        pullInventoryFrom(source);
    }

    /**
     * Empties the shared inventory for every living member, then either starts the hardcore
     * failure or refills the shared vitals.
     */
    public void onTeamDeath(Player dead) {
        if (ended || hardcoreFailed) return;
        syncing = true;
        try {
            sharedState.clearInventory();
            forceInventoryToAll();

            for (Player member : onlineMembers()) {
                // The dead player is skipped for this notice; in hardcore mode everyone, the dead
                // player included, gets the failure messages.
                if (member.getUniqueId().equals(dead.getUniqueId())) continue;
                member.sendMessage(Component.text(
                        "Тиммейт погиб — общий инвентарь очищен!",
                        NamedTextColor.RED));
            }

            if (settings.isEnabled(MergeSetting.HARDCORE)) {
                beginHardcoreFail(dead);
            } else {
                // Only the shared values change here, to 20 health, 20 food and 5 saturation; they
                // reach players when the shared state is next applied to them.
                sharedState.setHealth(20.0);
                sharedState.setFoodLevel(20);
                sharedState.setSaturation(5f);
            }
        } finally {
            syncing = false;
        }
    }

    private void beginHardcoreFail(Player dead) {
        hardcoreFailed = true;
        hardcoreFailAt = System.currentTimeMillis();
        // May be null when the world is unloaded; in that case members outside the world are not
        // moved.
        Location stay = getMergeSpawn();

        for (Player member : onlineMembers()) {
            member.sendMessage(Component.text()
                    .append(Component.text("ХАРДКОР: ", NamedTextColor.DARK_RED, TextDecoration.BOLD))
                    .append(Component.text(dead.getName() + " умер. Команда выбыла.", NamedTextColor.RED))
                    .build());
            member.sendMessage(Component.text(
                    "Остаётесь в мире ещё 5 минут (spectator), затем телепорт в лобби и удаление мира.",
                    NamedTextColor.GOLD));

            if (stay != null && !member.getWorld().getName().equals(worldName)) {
                member.teleport(stay);
            }
            // Living members become spectators, so every later sync that skips spectators leaves
            // them alone.
            if (!member.isDead()) {
                member.setGameMode(GameMode.SPECTATOR);
            }
        }

        // Only the gameplay timers stop here; the countdown and cleanup timers started next stay
        // alive until end().
        stopGameplayTasks();
        startHardcoreCleanup();
    }

    private void startHardcoreCleanup() {
        // Any earlier countdown is cancelled first, so two timers never run at once.
        if (hardcoreCountdownTask != null) {
            hardcoreCountdownTask.cancel();
        }
        // First run is 20 ticks after the start and then every 20 ticks; each run reads the
        // remaining seconds from the wall clock rather than counting runs.
        hardcoreCountdownTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long left = getHardcoreSecondsLeft();
            if (left <= 0) {
                return;
            }
            // Chat warnings go out at set marks (240, 180, 120, 60, 30 and 10 seconds) and every
            // second from 5 down; the action bar updates on every run.
            if (left == 240 || left == 180 || left == 120 || left == 60
                    || left == 30 || left == 10 || left <= 5) {
                broadcast(Component.text(
                        "Мир будет удалён через " + left + " сек. → лобби", NamedTextColor.YELLOW));
            }
            for (Player member : onlineMembers()) {
                member.sendActionBar(Component.text(
                        "Хардкор · удаление мира через " + left + "с", NamedTextColor.RED));
            }
        }, 20L, 20L);

        if (hardcoreCleanupTask != null) {
            hardcoreCleanupTask.cancel();
        }
        // Fires after the full 6000 ticks and does the teleport, unregistration and world removal.
        hardcoreCleanupTask = Bukkit.getScheduler().runTaskLater(plugin,
                this::finishHardcoreAndCleanup, HARDCORE_CLEANUP_TICKS);
    }

    /**
     * Public and guarded by ended, so a second call after cleanup, or a call after end(), does
     * nothing.
     */
    public void finishHardcoreAndCleanup() {
        if (ended) return;
        broadcast(Component.text(
                "5 минут истекли. Телепорт в лобби, мир удаляется…", NamedTextColor.LIGHT_PURPLE));

        Location lobby = plugin.getWorldManager().getLobbySpawn();
        for (Player member : onlineMembers()) {
            // Members are reset to survival with an empty inventory before they leave, so nothing
            // from the merge world comes along to the lobby.
            member.setGameMode(GameMode.SURVIVAL);
            member.getInventory().clear();
            if (lobby != null) {
                member.teleport(lobby);
            }
            member.sendMessage(Component.text()
                    .append(Component.text("[r.merge] ", NamedTextColor.LIGHT_PURPLE))
                    .append(Component.text("Сессия завершена. Вы в лобби.", NamedTextColor.GREEN))
                    .build());
        }

        // end() cancels every timer, the countdown included, before the session is dropped from
        // the manager and the team's lobby is disbanded.
        end();
        plugin.getSessionManager().unregister(this);
        LobbyManager lobbies = plugin.getLobbyManager();
        lobbies.getByTeam(teamName).ifPresent(lobbies::disband);

        // World removal runs 40 ticks (2 seconds) later, after the teleports above have been
        // issued.
        Bukkit.getScheduler().runTaskLater(plugin, () ->
                plugin.getWorldManager().cleanupWorld(worldName), 40L);
    }

    public void startTasks() {
        if (settings.isEnabled(MergeSetting.CHAOS_PULSE)) {
            // The first pulse comes after 3600 ticks (3 minutes) and then one every 3600 ticks.
            pulseTask = Bukkit.getScheduler().runTaskTimer(plugin, this::applyChaosPulse, 3600L, 3600L);
        }
        if (settings.isEnabled(MergeSetting.NIGHT_CURSE)) {
            // Every 100 ticks the merge world's time is set back to 18000 and any storm is
            // cleared; it does nothing while the world is unloaded.
            nightTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                World world = Bukkit.getWorld(worldName);
                if (world != null) {
                    world.setTime(18000L);
                    world.setStorm(false);
                }
            }, 20L, 100L);
        }
        if (settings.isEnabled(MergeSetting.SOUL_ECHO)) {
            soulTask = Bukkit.getScheduler().runTaskTimer(plugin, this::checkSoulEcho, 40L, 40L);
        }
        // Always scheduled, whatever the settings, so inventory drift is corrected about four
        // times a second.
        reconcileTask = Bukkit.getScheduler().runTaskTimer(plugin, this::reconcileInventories, 5L, 5L);
    }

    private void applyChaosPulse() {
        if (ended || hardcoreFailed) return;
        List<PotionEffectType> pool = List.of(
                PotionEffectType.SPEED, PotionEffectType.SLOWNESS, PotionEffectType.STRENGTH,
                PotionEffectType.WEAKNESS, PotionEffectType.JUMP_BOOST, PotionEffectType.BLINDNESS,
                PotionEffectType.NIGHT_VISION, PotionEffectType.REGENERATION, PotionEffectType.POISON,
                PotionEffectType.HASTE, PotionEffectType.GLOWING, PotionEffectType.LEVITATION);
        // Picks one of the 12 types uniformly, with an amplifier of 0 or 1 because the upper bound
        // of nextInt is exclusive.
        PotionEffectType type = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        int amp = ThreadLocalRandom.current().nextInt(0, 2);
        // Lasts 500 ticks (25 seconds).
        PotionEffect effect = new PotionEffect(type, 500, amp, false, true, true);
        syncing = true;
        try {
            List<PotionEffect> updated = new ArrayList<>(sharedState.getEffects());
            // Any shared effect of the same type is replaced, so the shared list keeps at most one
            // pulse effect per type.
            updated.removeIf(e -> e.getType().equals(type));
            updated.add(effect);
            sharedState.setEffects(updated);
            for (Player member : onlineMembers()) {
                if (member.getGameMode() == GameMode.SPECTATOR) continue;
                member.addPotionEffect(effect);
                member.sendMessage(Component.text("Пульс хаоса: ", NamedTextColor.LIGHT_PURPLE)
                        .append(Component.text(type.getKey().getKey() + " " + (amp + 1), NamedTextColor.AQUA)));
            }
        } finally {
            syncing = false;
        }
    }

    private void checkSoulEcho() {
        // Runs only when shared health is 8.0 or less, and checks again every 40 ticks.
        if (ended || hardcoreFailed || sharedState.getHealth() > 8.0) return;
        for (Player member : onlineMembers()) {
            if (member.getGameMode() == GameMode.SPECTATOR) continue;
            // The 50-tick glow outlasts the 40-tick check interval, so it overlaps the next run
            // while health stays low.
            member.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 50, 0, false, false, true));
            member.sendActionBar(Component.text("⚠ Эхо души: команда на грани!", NamedTextColor.GOLD));
        }
    }

    public void broadcast(Component message) {
        for (Player member : onlineMembers()) {
            member.sendMessage(message);
        }
    }

    private void stopGameplayTasks() {
        if (pulseTask != null) { pulseTask.cancel(); pulseTask = null; }
        if (nightTask != null) { nightTask.cancel(); nightTask = null; }
        if (soulTask != null) { soulTask.cancel(); soulTask = null; }
        if (reconcileTask != null) { reconcileTask.cancel(); reconcileTask = null; }
    }

    /**
     * Cancels both the gameplay timers and the hardcore timers, and nulls each field so a later
     * call finds nothing left to cancel.
     */
    public void stopTasks() {
        stopGameplayTasks();
        if (hardcoreCleanupTask != null) {
            hardcoreCleanupTask.cancel();
            hardcoreCleanupTask = null;
        }
        if (hardcoreCountdownTask != null) {
            hardcoreCountdownTask.cancel();
            hardcoreCountdownTask = null;
        }
    }

    public void end() {
        // The flag is set before the timers are cancelled, so any timer body that still runs sees
        // ended and returns early.
        ended = true;
        stopTasks();
    }
}
