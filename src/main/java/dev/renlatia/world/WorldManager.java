/*
 * Creates a fresh overworld for a lobby, sets its border and rules from the lobby's settings,
 * moves the team into it, and later removes it again. createMergeWorld records each world it
 * creates in managedWorlds; teleportTeam expects that world to still be loaded. cleanupWorld sends
 * players to the lobby spawn, unloads the world without saving and deletes its folder, and
 * cleanupAll does this for every recorded name. isMergeWorld also treats any name starting with
 * "merge_" as a merge world, so worlds matching the naming pattern count even when they are not in
 * the set.
 */
package dev.renlatia.world;

import dev.renlatia.RenlaTiaPlugin;
import dev.renlatia.lobby.MergeLobby;
import dev.renlatia.settings.MergeSetting;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.entity.Player;

public final class WorldManager {

    private final RenlaTiaPlugin plugin;
    private final Set<String> managedWorlds = new HashSet<>();

    public WorldManager(RenlaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    public String createMergeWorld(MergeLobby lobby) {
        // Lower-cases the team name and replaces every character outside a–z, 0–9, "_" and "-"
        // with "_"; for example "Red Team!" becomes "red_team_", and each Cyrillic letter also
        // becomes "_".
        String safeTeam = lobby.getTeamName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
        // The hex millisecond time keeps repeated worlds for the same team apart; a time of 255
        // would give the suffix "ff".
        String worldName = "merge_" + safeTeam + "_" + Long.toHexString(System.currentTimeMillis());
        WorldCreator creator = new WorldCreator(worldName);
        creator.environment(World.Environment.NORMAL);
        creator.type(WorldType.NORMAL);
        creator.generateStructures(true);

        World world = creator.createWorld();
        if (world == null) {
            throw new IllegalStateException("Не удалось создать мир " + worldName);
        }
        // The name is recorded as soon as the world exists, so cleanup can find it even if a later
        // step throws.
        managedWorlds.add(worldName);

        // Defaults are 2000 blocks and 2.0 damage when the config has no value; the size is the
        // border's full width, so 2000 reaches 1000 blocks each way from the centre.
        int size = plugin.getConfig().getInt("world-size", 2000);
        double damage = plugin.getConfig().getDouble("world-border-damage", 2.0);
        WorldBorder border = world.getWorldBorder();
        // A centre of 0.5, 0.5 puts the border on the middle of block 0, 0, where the spawn is set
        // below.
        border.setCenter(0.5, 0.5);
        border.setSize(size);
        border.setDamageAmount(damage);
        // Players may stand 5 blocks past the border before taking damage, and are warned within
        // 50 blocks of it.
        border.setDamageBuffer(5.0);
        border.setWarningDistance(50);

        world.setSpawnLocation(0, world.getHighestBlockYAt(0, 0) + 1, 0);
        world.setAutoSave(true);

        if (lobby.getSettings().isEnabled(MergeSetting.MOB_FRENZY)) {
            world.setDifficulty(Difficulty.HARD);
            // setRule looks rules up by name and skips any name the server does not know, so an
            // unknown rule leaves the world unchanged without error.
            setRule(world, "doMobSpawning", true);
            setRule(world, "mobGriefing", true);
        } else {
            world.setDifficulty(Difficulty.NORMAL);
        }

        if (lobby.getSettings().isEnabled(MergeSetting.NO_NATURAL_REGEN)) {
            setRule(world, "naturalRegeneration", false);
        }

        if (lobby.getSettings().isEnabled(MergeSetting.NIGHT_CURSE)) {
            // 18000 ticks is midnight, and stopping the daylight cycle keeps the world there.
            world.setTime(18000L);
            setRule(world, "doDaylightCycle", false);
        }

        Location spawn = world.getSpawnLocation();
        // Loading the spawn chunk with generation enabled means the ground exists before
        // teleportTeam reads block heights there.
        world.getChunkAt(spawn).load(true);

        return worldName;
    }

    public void teleportTeam(MergeLobby lobby, String worldName) {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            throw new IllegalStateException("Мир не загружен: " + worldName);
        }
        // The 0.5 offsets move to the centre of the spawn block; each online member then stands
        // 1.5 blocks further along x, so the first three land at +0, +1.5 and +3.0, each placed
        // one block above the highest block at that spot.
        Location base = world.getSpawnLocation().clone().add(0.5, 0, 0.5);
        int index = 0;
        for (Player player : lobby.onlineMembers()) {
            Location loc = base.clone().add(index * 1.5, 0, 0);
            loc.setY(world.getHighestBlockYAt(loc) + 1);
            player.teleport(loc);
            index++;
        }
    }

    /**
     * Prefers the world named "world", then the first normal-environment world that is not a merge
     * world, then the first loaded world; returns null only when no world is loaded.
     */
    public Location getLobbySpawn() {
        World fallback = Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().getFirst();
        if (fallback == null) return null;

        World main = Bukkit.getWorld("world");
        if (main == null) {
            for (World w : Bukkit.getWorlds()) {
                if (w.getEnvironment() == World.Environment.NORMAL && !isMergeWorld(w.getName())) {
                    main = w;
                    break;
                }
            }
        }
        if (main == null) {
            main = fallback;
        }
        return main.getSpawnLocation().clone().add(0.5, 0, 0.5);
    }

    public void cleanupWorld(String worldName) {
        World world = Bukkit.getWorld(worldName);
        if (world != null) {
            Location lobby = getLobbySpawn();
            // Players are switched to survival and sent out first because Bukkit will not unload a
            // world that still has players in it.
            for (Player player : world.getPlayers()) {
                player.setGameMode(GameMode.SURVIVAL);
                if (lobby != null) {
                    player.teleport(lobby);
                }
            }
            // Unloading without saving skips writing chunks that are deleted next; if the unload
            // fails, the name stays in managedWorlds and the folder is kept.
            if (!Bukkit.unloadWorld(world, false)) {
                plugin.getLogger().warning("Could not unload world " + worldName);
                return;
            }
        }
        // When the world is not loaded at all, its name is still dropped and any folder left on
        // disk is still deleted.
        managedWorlds.remove(worldName);
        File folder = new File(Bukkit.getWorldContainer(), worldName);
        if (folder.exists()) {
            try {
                deleteRecursive(folder.toPath());
            } catch (IOException e) {
                plugin.getLogger().log(Level.WARNING, "Failed to delete world folder " + worldName, e);
            }
        }
    }

    public void cleanupAll() {
        // Iterates a copy because cleanupWorld removes names from managedWorlds during the loop.
        for (String name : Set.copyOf(managedWorlds)) {
            cleanupWorld(name);
        }
    }

    public boolean isMergeWorld(String name) {
        return managedWorlds.contains(name) || name.startsWith("merge_");
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRule(World world, String name, T value) {
        GameRule<Object> rule = (GameRule<Object>) GameRule.getByName(name);
        if (rule != null) {
            world.setGameRule(rule, value);
        }
    }

    /**
     * Files are deleted as they are visited and each directory after its contents, so every
     * directory is empty when it is removed; the first failed delete stops the walk and its
     * IOException reaches the caller.
     */
    private static void deleteRecursive(Path path) throws IOException {
        if (!Files.exists(path)) return;
        Files.walkFileTree(path, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
