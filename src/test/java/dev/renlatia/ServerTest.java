package dev.renlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.renlatia.session.MergeSession;
import dev.renlatia.settings.MergeSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Enables the plug-in through plugin.yml in the stand-in server and drives it with console lines. */
public abstract class ServerTest {

    /** The settings menu's slot for each MergeSetting, in declaration order. */
    private static final int[] SLOTS = {10, 11, 12, 13, 14, 15, 16, 1, 2, 3, 4, 5, 6, 7};

    @TempDir
    protected File dir;
    protected Server server;
    protected RenlaTiaPlugin plugin;
    protected final List<String> out = new ArrayList<>();
    private Console console;

    @BeforeEach
    void enable() throws Exception {
        server = new Server(dir);
        // Every logged line is kept for assertions, and noErrors fails a test that logged any line
        // starting with "error:".
        server.out = out::add;
        plugin = (RenlaTiaPlugin) server.loadPlugin();
        console = new Console(server);
    }

    /** Stops the plug-in and starts a fresh server in the same folder. */
    protected void restart() throws Exception {
        // The same folder is reused, so files the plug-in wrote, such as config.yml, survive.
        server.stop();
        enable();
    }

    @AfterEach
    void noErrors() {
        assertEquals(List.of(), out.stream().filter(line -> line.startsWith("error:")).toList());
    }

    protected void run(String... lines) {
        Arrays.stream(lines).forEach(console::line);
    }

    protected Player player(String name) {
        return server.getPlayerExact(name);
    }

    /** Alice hosts team Red with Bob and Carol, toggles the given modes in the menu, makes the world. */
    protected MergeSession team(MergeSetting... toggles) {
        // Invites and accepts come before the menu opens, so the clicks below land in it.
        run("join Alice", "join Bob", "join Carol", "Alice /merge invite Bob Red", "Bob /merge accept",
                "Alice /merge invite Carol Red", "Carol /merge accept", "Alice /merge settings");
        // A click toggles, so a mode that starts on is switched off and one that starts off is
        // switched on.
        for (MergeSetting setting : toggles) run("Alice click " + SLOTS[setting.ordinal()]);
        run("Alice /merge world");
        return plugin.getSessionManager().getByPlayer(player("Alice").getUniqueId()).orElseThrow();
    }

    protected String last(String name) {
        return player(name).received.getLast();
    }
}
