package dev.renlatia.listener;

import dev.renlatia.RenlaTiaPlugin;
import dev.renlatia.session.MergeSession;
import dev.renlatia.settings.MergeSetting;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Joins the server's events to the member's running MergeSession: changes to one body are pulled
 * into the shared state one tick later, when the server has applied them, and the combat and item
 * modes act here. Nothing happens for a player with no running session, nor while the session
 * pushes its own state (isSyncing).
 */
public final class SharedStateListener implements Listener {

    private final RenlaTiaPlugin plugin;
    /** Set while BLOOD_MIRROR deals its reflected damage, so that damage is not mirrored again. */
    private boolean mirroring;

    public SharedStateListener(RenlaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    private MergeSession sessionOf(Entity entity) {
        if (!(entity instanceof Player player)) return null;
        MergeSession session = plugin.getSessionManager().getByPlayer(player.getUniqueId()).orElse(null);
        // A syncing session counts as none, so the session's own pushes to members are not pulled
        // straight back.
        return session == null || session.isEnded() || session.isSyncing() ? null : session;
    }

    private void later(Runnable task) {
        // runTask runs the task on the main thread on the next tick, after the server has applied
        // the event's change.
        Bukkit.getScheduler().runTask(plugin, task);
    }

    private void pullLater(Entity entity) {
        MergeSession session = sessionOf(entity);
        if (session != null) later(() -> session.pullFrom((Player) entity));
    }

    private void pullInventoryLater(Entity entity) {
        MergeSession session = sessionOf(entity);
        if (session == null) return;
        // Marks this member as the last inventory actor now, so a reconcile that runs before the
        // pull below takes this member's change as the source instead of undoing it.
        session.pullInventoryFrom((Player) entity);
        later(() -> session.pullInventoryFrom((Player) entity));
    }

    /**
     * HIGH rather than MONITOR, because the damage is changed and may be cancelled here.
     * ignoreCancelled keeps hits cancelled earlier from being doubled, mirrored or pulled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        MergeSession session = sessionOf(event.getEntity());
        if (session == null) return;
        Player player = (Player) event.getEntity();
        // Only hits between members of this session are stopped; a hit from an outsider passes and
        // is doubled like any other.
        if (event instanceof EntityDamageByEntityEvent byEntity && byEntity.getDamager() instanceof Player attacker
                && session.contains(attacker.getUniqueId())
                && !session.getSettings().isEnabled(MergeSetting.FRIENDLY_FIRE)) {
            event.setCancelled(true);
            return;
        }
        if (session.getSettings().isEnabled(MergeSetting.DOUBLE_DAMAGE)) {
            // Doubled before the final damage is read, so BLOOD_MIRROR reflects a quarter of the
            // doubled hit.
            event.setDamage(event.getDamage() * 2);
        }
        // Read now, while the event still holds its final damage: a 4 point hit reflects 1. A hit
        // that is itself a reflection reflects nothing.
        double reflected = !mirroring && session.getSettings().isEnabled(MergeSetting.BLOOD_MIRROR)
                ? event.getFinalDamage() / 4 : 0;
        // Both run next tick, after the health loss is applied. The mirrored hit fires its own
        // damage event and is pulled in turn.
        later(() -> {
            session.pullFrom(player);
            if (reflected > 0) mirror(session, player, reflected);
        });
    }

    /** Deals the damage to the nearest other living member in the same world, if there is one. */
    private void mirror(MergeSession session, Player source, double damage) {
        // Squared distance gives the same order as distance without a square root. Self, the dead,
        // spectators and members in other worlds are never chosen.
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player member : session.onlineMembers()) {
            if (member.equals(source) || member.isDead() || member.getGameMode() == GameMode.SPECTATOR
                    || !member.getWorld().equals(source.getWorld())) continue;
            double distance = member.getLocation().distanceSquared(source.getLocation());
            if (distance < best) {
                best = distance;
                nearest = member;
            }
        }
        if (nearest == null) return;
        // damage() fires the target's damage event before it returns, so onDamage sees the flag.
        // finally clears it even if that call throws.
        mirroring = true;
        try {
            nearest.damage(damage);
        } finally {
            mirroring = false;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onRegain(EntityRegainHealthEvent event) {
        pullLater(event.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFood(FoodLevelChangeEvent event) {
        MergeSession session = sessionOf(event.getEntity());
        // Food changes are pulled only with SHARED_HUNGER on.
        if (session != null && session.getSettings().isEnabled(MergeSetting.SHARED_HUNGER)) {
            pullLater(event.getEntity());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onExp(PlayerExpChangeEvent event) {
        MergeSession session = sessionOf(event.getPlayer());
        if (session != null && session.getSettings().isEnabled(MergeSetting.EXP_LINK)) {
            pullLater(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        pullLater(event.getPlayer());
    }

    /** Clicks in the settings menu are cancelled by SettingsGui, so they are not seen here. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        pullInventoryLater(event.getWhoClicked());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        pullInventoryLater(event.getWhoClicked());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        pullInventoryLater(event.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        pullInventoryLater(event.getPlayer());
    }

    /** ITEM_BOND: the dropped item also falls at the feet of every other living member. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        MergeSession session = sessionOf(player);
        if (session == null) return;
        if (session.getSettings().isEnabled(MergeSetting.ITEM_BOND)) {
            // Each member gets a clone, so no two dropped entities share one stack. The original
            // drop is not cancelled and stays where it fell.
            ItemStack dropped = event.getItemDrop().getItemStack();
            for (Player member : session.onlineMembers()) {
                if (member.equals(player) || member.isDead() || member.getGameMode() == GameMode.SPECTATOR) continue;
                member.getWorld().dropItemNaturally(member.getLocation(), dropped.clone());
            }
        }
        // Pulled for every drop, bonded or not, since the item has left the dropper's inventory.
        pullInventoryLater(player);
    }

    /** SCAVENGER: no crafting table while the mode's time runs. */
    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        MergeSession session = sessionOf(event.getWhoClicked());
        if (session == null || !session.isScavengerActive()
                || event.getRecipe().getResult().getType() != Material.CRAFTING_TABLE) return;
        event.setCancelled(true);
        event.getWhoClicked().sendMessage(Component.text()
                .append(Component.text("[r.merge] ", NamedTextColor.LIGHT_PURPLE))
                .append(Component.text("Мусорщик: верстак можно скрафтить через "
                        + session.getScavengerMinutesLeft() + " мин.", NamedTextColor.RED))
                .build());
    }

    /** SHARED_ENDER: the closed ender chest's contents go into every other member's ender chest. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
        MergeSession session = sessionOf(event.getPlayer());
        if (session == null || event.getInventory().getType() != InventoryType.ENDER_CHEST
                || !session.getSettings().isEnabled(MergeSetting.SHARED_ENDER)) return;
        // The closer's chest wins: each other member's ender chest is overwritten whole, including
        // items that were only theirs.
        ItemStack[] contents = event.getInventory().getContents();
        for (Player member : session.onlineMembers()) {
            if (!member.equals(event.getPlayer())) member.getEnderChest().setContents(contents);
        }
    }

    /** A member coming back gets the shared state. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        MergeSession session = sessionOf(event.getPlayer());
        // Only a member of a running session gets the push; other players join unchanged.
        if (session != null) session.pushFullTo(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        MergeSession session = sessionOf(event.getEntity());
        if (session != null) session.onTeamDeath(event.getEntity());
    }

    /** Back in the merge world with the shared state, or as a spectator once hardcore has failed. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        MergeSession session = sessionOf(player);
        if (session == null) return;
        Location spawn = session.getMergeSpawn();
        // Without a merge spawn, the server's own respawn point stands.
        if (spawn != null) event.setRespawnLocation(spawn);
        // Runs next tick, once the respawn has completed; hardcore failure is checked then, not at
        // death.
        later(() -> {
            if (session.isHardcoreFailed()) {
                player.setGameMode(GameMode.SPECTATOR);
            } else {
                session.pushFullTo(player);
            }
        });
    }
}
