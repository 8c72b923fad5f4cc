/*
 * Bukkit plugin entry point that builds its managers and settings GUI on enable, wires the "merge"
 * command to one object acting as both executor and tab completer, and registers two event
 * listeners. On disable it shuts down all sessions, then cleans up all worlds. A static instance
 * and getters give other code access to these shared objects.
 */
package dev.renlatia;

import dev.renlatia.command.MergeCommand;
import dev.renlatia.listener.SharedStateListener;
import dev.renlatia.lobby.LobbyManager;
import dev.renlatia.session.SessionManager;
import dev.renlatia.settings.SettingsGui;
import dev.renlatia.world.WorldManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class RenlaTiaPlugin extends JavaPlugin {

    private static RenlaTiaPlugin instance;
    private LobbyManager lobbyManager;
    private SessionManager sessionManager;
    private WorldManager worldManager;
    private SettingsGui settingsGui;

    @Override
    public void onEnable() {
        instance = this;
        // Runs before any manager is built, so the default config file exists by the time they are
        // constructed.
        saveDefaultConfig();

        this.lobbyManager = new LobbyManager(this);
        this.sessionManager = new SessionManager(this);
        this.worldManager = new WorldManager(this);
        this.settingsGui = new SettingsGui(this);

        MergeCommand cmd = new MergeCommand(this);
        PluginCommand mergeCmd = getCommand("merge");
        // getCommand returns null when the command is not declared in plugin.yml; the command then
        // stays unregistered.
        if (mergeCmd != null) {
            mergeCmd.setExecutor(cmd);
            mergeCmd.setTabCompleter(cmd);
        }

        getServer().getPluginManager().registerEvents(new SharedStateListener(this), this);
        getServer().getPluginManager().registerEvents(settingsGui, this);

        getLogger().info("r.merge enabled — shared fate awaits.");
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an enable which failed before these fields
        // were set.
        if (sessionManager != null) sessionManager.shutdownAll();
        if (worldManager != null) worldManager.cleanupAll();
        getLogger().info("r.merge disabled.");
    }

    /**
     * Null until onEnable runs.
     */
    public static RenlaTiaPlugin getInstance() { return instance; }

    public LobbyManager getLobbyManager() { return lobbyManager; }
    public SessionManager getSessionManager() { return sessionManager; }
    public WorldManager getWorldManager() { return worldManager; }
    public SettingsGui getSettingsGui() { return settingsGui; }
}
