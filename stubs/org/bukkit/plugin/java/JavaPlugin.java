// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** The stand-in server's loader calls this before onEnable. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // The stub passes the raw message text to the server's output, so log parameters
                // such as {0} stay unfilled, where Paper's log formatter would fill them.
                server.out.accept("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
    }

    public void onEnable() { }

    public void onDisable() { }

    @Override
    public String getName() { return name; }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public File getDataFolder() { return dataFolder; }

    /** Null unless plugin.yml declares the command. */
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    /** Copies the bundled config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data folder's config.yml, read once; empty when there is none. */
    public FileConfiguration getConfig() {
        if (config == null) {
            Map<String, Object> values = null;
            try (Reader reader = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
                values = new Yaml().load(reader);
            } catch (IOException e) {
                logger.warning("Cannot read config.yml: " + e.getMessage());
            }
            // Paper's getConfig also takes the bundled config.yml as defaults; this stub sets no
            // defaults, so a key missing from the data folder's file has no fallback.
            config = new FileConfiguration(values == null ? Map.of() : values);
        }
        return config;
    }
}
