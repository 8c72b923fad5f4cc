// Stand-in for the Paper server and its API: in memory, played by the console (standin.Console)
// and the tests; no Paper server can be had here (see README).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** Receives every chat line and action bar a player gets, and the plug-in's log lines. */
    public Consumer<String> out = line -> { };
    private final File container;
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private JavaPlugin plugin;

    /** The main world "world" exists from the start, with its folder under the container. */
    public Server(File container) {
        this.container = container;
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        // Names match case-sensitively here; Bukkit's getPlayerExact ignores case.
        Player player = players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public List<World> getWorlds() { return List.copyOf(worlds); }

    public World createWorld(WorldCreator creator) {
        World world = getWorld(creator.name());
        if (world == null) {
            // The type and generateStructures settings are ignored here.
            world = new World(creator.name(), creator.environment(), new File(container, creator.name()));
            worlds.add(world);
        }
        return world;
    }

    /** Refuses the main world and any world with players in it, as the real server does. */
    public boolean unloadWorld(World world, boolean save) {
        // The save flag is ignored, and nothing is written.
        return worlds.indexOf(world) > 0 && world.getPlayers().isEmpty() && worlds.remove(world);
    }

    public File getWorldContainer() { return container; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public PluginManager getPluginManager() { return pluginManager; }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // There is no size check here; Bukkit throws unless the size is a multiple of 9, up to 54.
        return new Inventory(owner, size, InventoryType.CHEST, title);
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    // --- the server's side ---

    /** Loads the plug-in that plugin.yml on the class path names, declares its commands, enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(container, "plugins/" + name));
        for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(command, new PluginCommand(command));
        }
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        if (plugin != null) plugin.onDisable();
    }

    /** A player joins, or joins again after quitting. */
    public Player join(String name) {
        Player player = players.computeIfAbsent(name, n -> new Player(this, n, worlds.getFirst().getSpawnLocation()));
        player.join();
        return player;
    }

    /** The player types a command line, such as "/merge world". */
    public void command(Player player, String line) {
        String[] words = line.substring(1).split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            player.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        } else {
            command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The completions a player gets for a partly typed line; a trailing space starts a new word. */
    public List<String> tabComplete(Player player, String line) {
        String[] words = (line.contains(" ") ? line : line + " ").substring(1).split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        return command == null ? List.of()
                : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Advances the given number of ticks: scheduled tasks, world time and potion effects. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            worlds.forEach(World::tick);
            getOnlinePlayers().forEach(Player::tickEffects);
        }
    }
}
