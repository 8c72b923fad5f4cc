/*
 * Holds one copy of a player's health, hunger, experience, inventory, held slot and potion
 * effects, so it can be read from one player and written onto others. captureFrom or
 * captureInventoryOnly fill the fields from a Player. The apply methods write them back, and
 * applyTo runs them according to its flags, skipping spectators. Setters clamp each value into its
 * range. Item arrays are copied on the way in and out, with air stored as null.
 */
package dev.renlatia.session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

public final class SharedState {

    private double health = 20.0;
    private double maxHealth = 20.0;
    private int foodLevel = 20;
    private float saturation = 5.0f;
    private float exhaustion = 0f;
    private int totalExperience = 0;
    private int level = 0;
    private float exp = 0f;

    /**
     * Slot array, at least 41 long; empty slots hold null rather than air, because every
     * assignment comes from snapshotInventory, cloneArray or a fresh array.
     */
    private ItemStack[] contents = new ItemStack[41];
    private int heldSlot = 0;
    /**
     * Holds copies made by cloneEffect; getEffects returns this live list, so callers can change
     * it directly.
     */
    private final List<PotionEffect> effects = new ArrayList<>();

    // --- getters & setters ---

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // Clamps against the current maximum, so set the maximum first: with maxHealth 20,
        // setHealth(30) stores 20 even if setMaxHealth(40) follows.
        this.health = Math.max(0.0, Math.min(health, maxHealth));
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        // The floor of 1 keeps the maximum positive; lowering it also pulls health down, e.g.
        // health 18 followed by setMaxHealth(10) leaves health at 10.
        this.maxHealth = Math.max(1.0, maxHealth);
        if (this.health > this.maxHealth) {
            this.health = this.maxHealth;
        }
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = Math.max(0f, Math.min(20f, saturation));
    }

    public float getExhaustion() {
        return exhaustion;
    }

    public void setExhaustion(float exhaustion) {
        this.exhaustion = Math.max(0f, exhaustion);
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = Math.max(0, totalExperience);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(0, level);
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        // In Bukkit, exp is the progress fraction toward the next level, so it is held to 0..1.
        this.exp = Math.max(0f, Math.min(1f, exp));
    }

    public ItemStack[] getContents() {
        // Returns a copy, so callers cannot change the stored stacks through the result.
        return cloneArray(contents);
    }

    public int getHeldSlot() {
        return heldSlot;
    }

    public List<PotionEffect> getEffects() {
        return effects;
    }

    // --- capture & apply ---

    /**
     * Снимок состояния с игрока.
     */
    public void captureFrom(Player player) {
        AttributeInstance maxAttr = player.getAttribute(Attribute.MAX_HEALTH);
        // Fields are assigned directly, not through the setters, so nothing is clamped here; e.g.
        // a base of 20 with a +4 modifier and health 22 stores maxHealth 20 and health 22.
        this.maxHealth = maxAttr != null ? maxAttr.getBaseValue() : 20.0;
        this.health = Math.min(player.getHealth(), maxAttr != null ? maxAttr.getValue() : this.maxHealth);
        this.foodLevel = player.getFoodLevel();
        this.saturation = player.getSaturation();
        this.exhaustion = player.getExhaustion();
        this.totalExperience = player.getTotalExperience();
        this.level = player.getLevel();
        this.exp = player.getExp();
        this.heldSlot = player.getInventory().getHeldItemSlot();
        // A fresh copy, so later changes to the player's items do not reach this state.
        this.contents = snapshotInventory(player.getInventory());
        // Clearing first keeps effects from an earlier capture from staying in the list.
        this.effects.clear();
        for (PotionEffect effect : player.getActivePotionEffects()) {
            this.effects.add(cloneEffect(effect));
        }
    }

    /**
     * Снимок только инвентаря.
     */
    public void captureInventoryOnly(Player player) {
        // Vitals and effects are left as they were.
        this.heldSlot = player.getInventory().getHeldItemSlot();
        this.contents = snapshotInventory(player.getInventory());
    }

    /**
     * Восстановить сохранённый инвентарь на игроке.
     */
    public void applyInventory(Player player) {
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return; // инвентарь в спектраторе не трогаем
        }
        PlayerInventory inv = player.getInventory();
        // The player gets a copy, so this state's stacks are never shared with the live inventory.
        inv.setContents(cloneArray(this.contents));
        // Only hotbar indices 0..8 are valid held slots; any other stored value is skipped, and
        // the player keeps the current selection.
        if (heldSlot >= 0 && heldSlot < 9) {
            inv.setHeldItemSlot(heldSlot);
        }
        // Sends the changed contents to the client.
        player.updateInventory();
    }

    /**
     * Восстановить жизнь, а по флагам — голод и опыт на игроке.
     */
    public void applyVitals(Player player, boolean applyHunger, boolean applyExp) {
        if (player.getGameMode() == GameMode.SPECTATOR || player.isDead()) {
            return; // нельзя трогать сущность спектратора/мертвеца
        }

        // Сначала максимум здоровья, потом нынешнее здоровье.
        AttributeInstance maxAttr = player.getAttribute(Attribute.MAX_HEALTH);
        if (maxAttr != null) {
            maxAttr.setBaseValue(this.maxHealth);
        }
        // The floor of 0.1 means a stored health of 0 never sets the player to zero health, which
        // would kill them.
        double safeHealth = Math.max(0.1, this.health);
        // Caps at the attribute's effective value after modifiers, because that can differ from the
        // base value set just above.
        double currentMax = maxAttr != null ? maxAttr.getValue() : this.maxHealth;
        // Skips the write when the player is already within 0.001 of the target; the check uses
        // the unclamped value, while the write uses the value clamped to currentMax.
        if (Math.abs(player.getHealth() - safeHealth) > 1.0E-3) {
            player.setHealth(Math.min(safeHealth, currentMax));
        }

        if (applyHunger) {
            player.setFoodLevel(this.foodLevel);
            player.setSaturation(this.saturation);
            player.setExhaustion(this.exhaustion);
        }

        if (applyExp) {
            player.setLevel(this.level);
            player.setExp(this.exp);
        }
    }

    /**
     * Применить сохранённые эффекты зелий.
     */
    public void applyEffects(Player player) {
        if (player.getGameMode() == GameMode.SPECTATOR || player.isDead()) {
            return;
        }
        // Чистим существующий список, чтобы не накладывались одинаковые эффекты.
        for (PotionEffect current : player.getActivePotionEffects()) {
            // Removing by type drops every active effect, including ones not in the stored list,
            // before the stored ones are re-added.
            player.removePotionEffect(current.getType());
        }
        for (PotionEffect effect : this.effects) {
            // Each add gets a fresh copy, so the stored effect objects are never handed to the
            // player.
            player.addPotionEffect(cloneEffect(effect));
        }
    }

    /**
     * Применить сохранённое состояние согласно флагам.
     */
    public void applyTo(Player player, boolean applyHunger, boolean applyExp,
            boolean applyInventory, boolean applyEffects) {
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        // A dead player skips vitals but still gets the inventory, because applyInventory checks
        // only spectator mode; applyEffects returns on its own for the dead.
        if (!player.isDead()) {
            applyVitals(player, applyHunger, applyExp);
        }
        if (applyInventory) {
            applyInventory(player);
        }
        if (applyEffects) {
            applyEffects(player);
        }
    }

    // --- сброс и приём от игрока ---

    /**
     * Очистить содержимое инвентаря.
     */
    public void clearInventory() {
        // All 41 slots become null; the held slot is left unchanged.
        this.contents = new ItemStack[41];
    }

    /**
     * Заменить список эффектов копиями переданных эффектов.
     */
    public void setEffects(Collection<PotionEffect> newEffects) {
        // Copies each effect in, so later changes to the caller's collection do not affect this
        // state.
        this.effects.clear();
        for (PotionEffect effect : newEffects) {
            this.effects.add(cloneEffect(effect));
        }
    }

    /**
     * Совпадает ли (с точностью до ItemStack#isSimilar и количества) инвентарь игрока с общим состоянием.
     */
    public boolean inventoryMatches(Player player) {
        // Snapshots first, so the player's air slots become null and the array is padded the same
        // way as the stored one.
        ItemStack[] theirs = snapshotInventory(player.getInventory());
        return inventoriesEqual(this.contents, theirs);
    }

    public static boolean inventoriesEqual(ItemStack[] a, ItemStack[] b) {
        // The same reference, including both null, counts as equal; a single null or differing
        // lengths does not.
        if (a == b) return true;
        if (a == null || b == null || a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (!itemsEqual(a[i], b[i])) return false;
        }
        return true;
    }

    public static boolean itemsEqual(ItemStack a, ItemStack b) {
        // Null and air count as the same empty slot, so an air stack matches a null slot.
        if (a == null || a.getType().isAir()) {
            return b == null || b.getType().isAir();
        }
        if (b == null || b.getType().isAir()) return false;
        // Amount is checked separately because isSimilar ignores stack size; e.g. 16 and 64 of the
        // same item are not equal here.
        if (a.getAmount() != b.getAmount()) return false;
        return a.isSimilar(b);
    }

    // --- helpers ---

    private static ItemStack[] snapshotInventory(PlayerInventory inv) {
        ItemStack[] raw = inv.getContents();
        // Pads to at least 41, so a shorter inventory array still gives a full-size snapshot with
        // trailing nulls.
        ItemStack[] copy = new ItemStack[Math.max(41, raw.length)];
        for (int i = 0; i < raw.length && i < copy.length; i++) {
            ItemStack stack = raw[i];
            copy[i] = (stack == null || stack.getType().isAir()) ? null : stack.clone();
        }
        return copy;
    }

    private static ItemStack[] cloneArray(ItemStack[] source) {
        // A null source gives an empty 41-slot array instead of failing.
        if (source == null) return new ItemStack[41];
        ItemStack[] copy = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            ItemStack stack = source[i];
            copy[i] = (stack == null || stack.getType().isAir()) ? null : stack.clone();
        }
        return copy;
    }

    private static PotionEffect cloneEffect(PotionEffect effect) {
        // Rebuilds the effect from its type, duration, amplifier and its ambient, particle and
        // icon flags, so the copy carries exactly those six properties.
        return new PotionEffect(effect.getType(), effect.getDuration(), effect.getAmplifier(),
                effect.isAmbient(), effect.hasParticles(), effect.hasIcon());
    }

    @Override
    public String toString() {
        // Counts non-null entries, which equals the non-empty slots because air is never stored.
        long filled = Arrays.stream(contents).filter(Objects::nonNull).count();
        return "SharedState{hp=" + health + ", invSlots=" + filled + "}";
    }
}
