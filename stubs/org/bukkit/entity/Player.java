// Stand-in for the Paper API's Player, with the server's side of a player: what a setter stores,
// a getter returns, and each action of the player (below) fires its event before it applies the
// change, skipping the change when the event is cancelled. No Paper server can be had here (see
// README).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.Event;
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
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements HumanEntity, OfflinePlayer {

    /** Every chat message and action bar ("(bar) text") this player got, as plain text. */
    public final List<String> received = new ArrayList<>();
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest =
            new Inventory(this, 27, InventoryType.ENDER_CHEST, Component.text("Ender Chest"));
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Inventory openInventory;
    private boolean online;
    private boolean dead;
    private double health = 20.0;
    private int foodLevel = 20;
    private float saturation = 5f;
    private float exhaustion;
    private int level;
    private float exp;
    private int totalExperience;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location.clone();
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOnline() { return online; }

    @Override
    public void sendMessage(Component message) { receive(plain(message)); }

    @Override
    public void sendActionBar(Component message) { receive("(bar) " + plain(message)); }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public World getWorld() { return location.getWorld(); }

    /** Closes the open inventory first, as the real server does. */
    public boolean teleport(Location destination) {
        // No PlayerTeleportEvent is fired, so the move always succeeds, unlike Bukkit, where a
        // cancelled teleport event stops it and teleport returns false.
        closeInventory();
        location = destination.clone();
        return true;
    }

    public GameMode getGameMode() { return gameMode; }

    /**
     * No PlayerGameModeChangeEvent is fired, so a listener cannot cancel the change as it can in
     * Bukkit.
     */
    public void setGameMode(GameMode mode) { gameMode = mode; }

    public boolean isDead() { return dead; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public Inventory getEnderChest() { return enderChest; }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    @Override
    public double getHealth() { return health; }

    /** Health outside 0 to the maximum is refused; 0 kills the player. */
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ": " + health);
        }
        this.health = health;
        if (health == 0) die();
    }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int level) { foodLevel = level; }

    public float getSaturation() { return saturation; }

    public void setSaturation(float value) { saturation = value; }

    public float getExhaustion() { return exhaustion; }

    public void setExhaustion(float value) { exhaustion = value; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public float getExp() { return exp; }

    public void setExp(float exp) { this.exp = exp; }

    public int getTotalExperience() { return totalExperience; }

    /** Adds points to the bar, levelling up each time it fills. */
    public void giveExp(int amount) {
        totalExperience += amount;
        float points = exp * getExpToLevel() + amount;
        while (points >= getExpToLevel()) {
            points -= getExpToLevel();
            level++;
        }
        exp = points / getExpToLevel();
    }

    public int getExpToLevel() {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    /** The stand-in has no client to send the inventory to again. */
    public void updateInventory() { }

    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired, so a listener cannot stop the opening as it can in
        // Bukkit.
        closeInventory();
        openInventory = inventory;
        return getOpenInventory();
    }

    /** With nothing else open, the player's own inventory is the view. */
    public InventoryView getOpenInventory() {
        // Bukkit's view of a player with nothing open has the 2x2 crafting grid as its top
        // inventory, not the player's own inventory.
        Inventory top = openInventory != null ? openInventory : inventory;
        return () -> top;
    }

    public void closeInventory() {
        if (openInventory == null) return;
        call(new InventoryCloseEvent(this, openInventory));
        openInventory = null;
    }

    @Override
    public void damage(double amount) { damage(amount, null); }

    @Override
    public void damage(double amount, Entity source) {
        // Creative players take damage here, while Bukkit ignores damage() on them because they
        // are invulnerable.
        if (!canAct()) return;
        EntityDamageEvent event = call(source == null ? new EntityDamageEvent(this, amount)
                : new EntityDamageByEntityEvent(source, this, amount));
        if (!event.isCancelled()) setHealth(Math.max(0, health - event.getFinalDamage()));
    }

    // --- the server's side: what the player does ---

    public void join() {
        online = true;
        call(new PlayerJoinEvent(this));
    }

    public void quit() {
        closeInventory();
        online = false;
    }

    public void regainHealth(double amount) {
        if (!canAct()) return;
        EntityRegainHealthEvent event = call(new EntityRegainHealthEvent(this, amount));
        if (!event.isCancelled()) setHealth(Math.min(maxHealth.getValue(), health + event.getAmount()));
    }

    public void changeFoodLevel(int level) {
        FoodLevelChangeEvent event = call(new FoodLevelChangeEvent(this, level));
        if (!event.isCancelled()) foodLevel = event.getFoodLevel();
    }

    public void gainExp(int points) {
        giveExp(call(new PlayerExpChangeEvent(this, points)).getAmount());
    }

    public void pickUp(ItemStack stack) {
        if (canAct() && !call(new EntityPickupItemEvent(this, new Item(location, stack), 0)).isCancelled()) {
            inventory.addItem(stack);
        }
    }

    public void drop(int slot) {
        ItemStack stack = inventory.getItem(slot);
        if (stack == null || !canAct()) return;
        if (!call(new PlayerDropItemEvent(this, new Item(location, stack.clone()))).isCancelled()) {
            inventory.setItem(slot, null);
            getWorld().dropItemNaturally(location, stack);
        }
    }

    public void consume(int slot) {
        ItemStack stack = inventory.getItem(slot);
        if (stack != null && canAct() && !call(new PlayerItemConsumeEvent(this, stack.clone())).isCancelled()) {
            takeOne(slot);
        }
    }

    public void place(int slot) {
        ItemStack stack = inventory.getItem(slot);
        if (stack != null && canAct() && !call(new BlockPlaceEvent(this, stack.clone())).isCancelled()) {
            takeOne(slot);
        }
    }

    /** Crafts one item at a crafting table; the stand-in asks for no ingredients. */
    public void craft(Material material) {
        ItemStack result = new ItemStack(material);
        Inventory table = new Inventory(null, 10, InventoryType.WORKBENCH, Component.text("Crafting"));
        table.setItem(0, result);
        if (canAct() && !call(new CraftItemEvent(this, table, () -> result.clone())).isCancelled()) {
            inventory.addItem(result);
        }
    }

    /** Clicks a slot of the open inventory; without a cursor, the click itself moves nothing. */
    public void click(int slot) {
        call(new InventoryClickEvent(this, getOpenInventory().getTopInventory(), slot));
    }

    /** Dies: the death event, then the drops fall and the inventory and effects are cleared. */
    public void die() {
        if (dead) return;
        dead = true;
        health = 0;
        List<ItemStack> drops = new ArrayList<>(Arrays.stream(inventory.getContents()).filter(Objects::nonNull).toList());
        PlayerDeathEvent event = call(new PlayerDeathEvent(this, drops));
        event.getDrops().forEach(stack -> getWorld().dropItemNaturally(location, stack));
        inventory.clear();
        effects.clear();
    }

    /** Respawns at the main world's spawn, or where the respawn event says, with full vitals. */
    public void respawn() {
        if (!dead) return;
        PlayerRespawnEvent event = call(new PlayerRespawnEvent(this, server.getWorlds().getFirst().getSpawnLocation()));
        dead = false;
        health = maxHealth.getValue();
        foodLevel = 20;
        saturation = 5f;
        exhaustion = 0;
        level = 0;
        exp = 0;
        totalExperience = 0;
        location = event.getRespawnLocation().clone();
    }

    /** One tick of potion effects: each runs down and ends at 0. */
    public void tickEffects() {
        effects.replaceAll((type, effect) -> effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }

    private boolean canAct() {
        return !dead && gameMode != GameMode.SPECTATOR;
    }

    private void takeOne(int slot) {
        ItemStack stack = inventory.getItem(slot);
        stack.setAmount(stack.getAmount() - 1);
        if (stack.getAmount() == 0) inventory.setItem(slot, null);
    }

    private <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void receive(String text) {
        received.add(text);
        server.out.accept("[" + name + "] " + text);
    }

    private static String plain(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(message);
    }
}
