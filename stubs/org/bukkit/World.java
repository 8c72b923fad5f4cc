// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    /** The stand-in's terrain is flat: the top block stands at this height everywhere. */
    private static final int SURFACE = 64;
    private final String name;
    private final Environment environment;
    private final File folder;
    private final WorldBorder border = new WorldBorder();
    private final Map<String, Object> rules = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();
    private Location spawn = new Location(this, 0, SURFACE + 1, 0);
    private Difficulty difficulty = Difficulty.EASY;
    private long time;
    private boolean storm;
    private boolean autoSave = true;

    /** Makes the world's folder with its level.dat under the world container. */
    public World(String name, Environment environment, File folder) {
        this.name = name;
        this.environment = environment;
        this.folder = folder;
        try {
            Files.createDirectories(folder.toPath());
            Files.writeString(new File(folder, "level.dat").toPath(), name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getName() { return name; }

    public Environment getEnvironment() { return environment; }

    public File getWorldFolder() { return folder; }

    public Location getSpawnLocation() { return spawn.clone(); }

    public boolean setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        return true;
    }

    public int getHighestBlockYAt(int x, int z) { return SURFACE; }

    public int getHighestBlockYAt(Location location) {
        return getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
    }

    public long getTime() { return time; }

    /**
     * A negative time stays negative here, while Bukkit's setTime moves ahead to the matching time
     * of day, within 0 to 23999.
     */
    public void setTime(long time) { this.time = time % 24000; }

    public boolean hasStorm() { return storm; }

    public void setStorm(boolean storm) { this.storm = storm; }

    public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }

    public WorldBorder getWorldBorder() { return border; }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        rules.put(rule.getName(), value);
        return true;
    }

    /**
     * Each call gives a new chunk that reports itself unloaded, while Bukkit's getChunkAt loads
     * the chunk it returns.
     */
    public Chunk getChunkAt(Location location) { return new Chunk(); }

    public List<Player> getPlayers() {
        return Bukkit.getServer().getOnlinePlayers().stream().filter(p -> p.getWorld() == this).toList();
    }

    /**
     * The item lies exactly at the given location, while Bukkit's dropItemNaturally adds a random
     * offset.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = new Item(location, item.clone());
        items.add(dropped);
        return dropped;
    }

    // --- the server's side ---

    /** The game rules set on this world, by name. */
    public Map<String, Object> gameRulesSet() { return Map.copyOf(rules); }

    /** The items lying on the ground. */
    public List<Item> getItems() { return List.copyOf(items); }

    /** One tick: the daylight cycle runs unless doDaylightCycle is off. */
    void tick() {
        if (!Boolean.FALSE.equals(rules.get("doDaylightCycle"))) time = (time + 1) % 24000;
    }
}
