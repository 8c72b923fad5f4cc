// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }

    /**
     * Setting a server replaces any server already set, unlike Bukkit, which throws
     * UnsupportedOperationException when the server is set a second time.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static List<World> getWorlds() { return server.getWorlds(); }

    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }

    public static boolean unloadWorld(World world, boolean save) { return server.unloadWorld(world, save); }

    public static File getWorldContainer() { return server.getWorldContainer(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return server.createInventory(owner, size, title);
    }
}
