/*
 * Checks the plug-in's lifecycle. On enable it logs its start line and writes a default config,
 * and the config's world size and border damage appear on a new merge world's border. On server
 * stop it ends running sessions, deletes and unloads merge worlds, returns members to "world" and
 * logs a closing line last.
 */
package dev.renlatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlatia.session.MergeSession;
import dev.renlatia.settings.MergeSetting;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RenlaTiaPluginTest extends ServerTest {

    @Test
    void enablesThroughPluginYmlWithConfigCommandAndListeners() throws Exception {
        assertTrue(out.contains("[INFO] [r.merge] r.merge enabled — shared fate awaits."));
        String config = Files.readString(new File(dir, "plugins/r.merge/config.yml").toPath());
        // These are the default values written on first enable. The assertions below expect them
        // on the world border.
        assertTrue(config.contains("world-size: 2000") && config.contains("world-border-damage: 2.0"));

        MergeSession session = team(MergeSetting.DOUBLE_DAMAGE);
        assertTrue(last("Alice").contains("Мир готов"));
        assertTrue(session.getSettings().isEnabled(MergeSetting.DOUBLE_DAMAGE));
        assertEquals(2000, session.getMergeWorld().getWorldBorder().getSize());
        assertEquals(2.0, session.getMergeWorld().getWorldBorder().getDamageAmount());
        // Bob receives three dirt and Carol's slot 0 shows the same stack, so shared inventory
        // works from enable onward.
        run("Bob give DIRT 3");
        assertEquals(3, player("Carol").getInventory().getItem(0).getAmount());
    }

    @Test
    void stopEndsSessionsAndDeletesMergeWorlds() {
        MergeSession session = team();
        File folder = session.getMergeWorld().getWorldFolder();
        assertTrue(folder.isDirectory());

        // Stopping the server disables the plug-in, and the asserts below check the cleanup that
        // disable performs.
        server.stop();
        assertTrue(session.isEnded());
        assertFalse(folder.exists());
        assertNull(server.getWorld(session.getWorldName()));
        assertEquals("world", player("Bob").getWorld().getName());
        assertEquals("[INFO] [r.merge] r.merge disabled.", out.getLast());
    }
}
