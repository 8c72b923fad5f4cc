/*
 * Checks that the shared-state listener and the session keep three bodies as one. A change to any
 * member's inventory, health, food or level reaches all three members, including one who rejoins
 * or respawns. It also covers the combat, item, ender-chest and timed modes, and the cases where
 * nothing is shared. team() builds the session with Alice as host, and run() plays console lines
 * that advance server ticks.
 */
package dev.renlatia.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlatia.ServerTest;
import dev.renlatia.session.MergeSession;
import dev.renlatia.settings.MergeSetting;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class SharedStateListenerTest extends ServerTest {

    /**
     * Runs the check on all three team members, so a failure names the member who differs.
     */
    private void each(Consumer<Player> check) {
        List.of("Alice", "Bob", "Carol").forEach(name -> check.accept(player(name)));
    }

    private static void slot(Player p, int slot, Material type, int amount) {
        ItemStack stack = p.getInventory().getItem(slot);
        // Compares a "TYPExAMOUNT" string, so an empty slot reads null and a mismatch shows both
        // the type and the count. The player's name is the failure message.
        assertEquals(type + "x" + amount, stack == null ? null : stack.getType() + "x" + stack.getAmount(), p.getName());
    }

    @Test
    void aChangeToOneBodyReachesEveryMember() {
        team();
        run("Bob give BREAD 3");
        each(p -> slot(p, 0, Material.BREAD, 3));
        // Carol takes 5 and Alice heals 2, so every member ends at 20 - 5 + 2 = 17.
        run("Carol damage 5", "Alice heal 2");
        each(p -> assertEquals(17.0, p.getHealth()));
        // Food 12 and 10 xp reach everyone, and 10 xp is enough for level 1.
        run("Bob food 12", "Carol xp 10");
        each(p -> assertEquals(12, p.getFoodLevel()));
        each(p -> assertEquals(1, p.getLevel()));
        // Eating and placing each use one bread, so the shared stack goes from 3 to 1.
        run("Alice eat 0", "Carol place 0");
        each(p -> slot(p, 0, Material.BREAD, 1));
        // Five ticks in a row, so one pick-up lands on a reconcile tick, which must not undo it.
        run("Bob give DIRT", "Carol give DIRT", "Bob give DIRT", "Carol give DIRT", "Bob give DIRT");
        each(p -> slot(p, 1, Material.DIRT, 5));
        // A change no event tells of is spread by the member's next click, without waiting for a reconcile.
        player("Bob").getInventory().setItem(9, new ItemStack(Material.STICK));
        run("Bob click 9");
        each(p -> slot(p, 9, Material.STICK, 1));
        // Extra health from Bob's armour stays his own and is not added to anyone's base maximum.
        player("Bob").getAttribute(Attribute.MAX_HEALTH).addModifier(
                new AttributeModifier(NamespacedKey.minecraft("armour"), 4, AttributeModifier.Operation.ADD_NUMBER));
        // Bob's armour raises his maximum to 24, so healing 20 fills him to 24. After he rejoins,
        // every base maximum is still 20, and Carol's health stays capped at 20.
        run("Bob heal 20", "quit Bob", "join Bob");
        each(p -> assertEquals(20.0, p.getAttribute(Attribute.MAX_HEALTH).getBaseValue()));
        assertEquals(24.0, player("Bob").getHealth());
        assertEquals(20.0, player("Carol").getHealth());
    }

    @Test
    void aMemberWhoRejoinsGetsTheSharedState() {
        team();
        // While Bob is away, the team gets diamonds, takes 6 damage (20 - 6 = 14) and reaches
        // level 1. All of this is pushed to him when he joins.
        run("quit Bob", "Alice give DIAMOND 2", "Alice damage 6", "Carol xp 10", "join Bob");
        Player bob = player("Bob");
        slot(bob, 0, Material.DIAMOND, 2);
        assertEquals(14.0, bob.getHealth());
        assertEquals(1, bob.getLevel());
    }

    @Test
    void aDeathClearsTheSharedInventoryAndTheMemberRespawnsInTheMergeWorld() {
        MergeSession session = team();
        // Bob's death clears the shared inventory for everyone, but the experience stays, so Bob
        // is level 1 after respawning.
        run("Bob give DIAMOND 4", "Carol xp 10", "Bob die");
        each(p -> assertNull(p.getInventory().getItem(0)));
        assertEquals("Тиммейт погиб — общий инвентарь очищен!", last("Alice"));
        // The shared state is pushed one tick after respawn, so the asserts come after tick 1.
        run("Bob respawn", "tick 1");
        Player bob = player("Bob");
        assertEquals(session.getMergeSpawn().getY(), bob.getLocation().getY());
        assertEquals(session.getWorldName(), bob.getWorld().getName());
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        assertEquals(1, bob.getLevel());
    }

    @Test
    void aHardcoreDeathMakesSpectatorsAndDeletesTheWorldAfterFiveMinutes() {
        MergeSession session = team(MergeSetting.HARDCORE);
        File folder = session.getMergeWorld().getWorldFolder();
        // After 5990 ticks the world still exists. After 50 more it is deleted, so the deletion
        // falls between those two points, around five minutes at 20 ticks per second.
        run("Bob give DIAMOND", "Bob die", "Bob respawn", "tick 5990");
        each(p -> assertEquals(GameMode.SPECTATOR, p.getGameMode()));
        assertEquals(session.getWorldName(), player("Bob").getWorld().getName());
        assertTrue(folder.exists());

        run("tick 50");
        assertFalse(folder.exists());
        assertTrue(session.isEnded());
        assertTrue(plugin.getLobbyManager().getByTeam("Red").isEmpty());
        each(p -> assertEquals(GameMode.SURVIVAL, p.getGameMode()));
        each(p -> assertEquals("world", p.getWorld().getName()));
        each(p -> assertEquals("[r.merge] Сессия завершена. Вы в лобби.", last(p.getName())));
    }

    @Test
    void doubleDamageAndFriendlyFire() throws Exception {
        team(MergeSetting.DOUBLE_DAMAGE);
        // The hit from Alice, a member, is cancelled because friendly fire is off. The hit from
        // Dave, who is not a member, is doubled from 3 to 6, so every member ends at 20 - 6 = 14.
        run("join Dave", "Bob damage 4 Alice", "Bob damage 3 Dave");
        each(p -> assertEquals(14.0, p.getHealth()));

        restart();
        // In a fresh server with friendly fire on and no doubling, Alice's hit of 4 lands once,
        // giving 16.
        team(MergeSetting.FRIENDLY_FIRE);
        run("Bob damage 4 Alice");
        each(p -> assertEquals(16.0, p.getHealth()));
    }

    @Test
    void bloodMirrorHitsTheNearestMemberOnce() {
        team(MergeSetting.BLOOD_MIRROR);
        // Carol takes 4, so the shared health is 16. A quarter of that, 1, is dealt to Bob as the
        // nearest member, giving 15. After the next ticks everyone is at 15, so the mirrored hit
        // was not mirrored again.
        run("Carol damage 4");
        assertEquals(15.0, player("Bob").getHealth());
        assertEquals(16.0, player("Alice").getHealth());
        run("tick 3");
        each(p -> assertEquals(15.0, p.getHealth()));
    }

    @Test
    void itemBondDropsTheItemAtEveryMembersFeet() throws Exception {
        MergeSession session = team();
        // With the default modes, Bob's drop also falls at the other two members' feet, three
        // items in all. Toggling ITEM_BOND in the second team leaves only Bob's own dropped item.
        run("Bob give DIAMOND 2", "Bob drop 0");
        each(p -> assertNull(p.getInventory().getItem(0)));
        assertEquals(3, session.getMergeWorld().getItems().size());

        restart();
        session = team(MergeSetting.ITEM_BOND);
        run("Bob give DIAMOND 2", "Bob drop 0");
        each(p -> assertNull(p.getInventory().getItem(0)));
        assertEquals(1, session.getMergeWorld().getItems().size());
    }

    @Test
    void scavengerRefusesTheCraftingTable() {
        team(MergeSetting.SCAVENGER);
        // The crafting table is refused with 10 minutes left, but a stick is still crafted and
        // shared.
        run("Bob craft CRAFTING_TABLE");
        assertEquals("[r.merge] Мусорщик: верстак можно скрафтить через 10 мин.", last("Bob"));
        run("Bob craft STICK");
        each(p -> slot(p, 0, Material.STICK, 1));
    }

    @Test
    void sharedEnderCopiesTheClosedEnderChest() throws Exception {
        team(MergeSetting.SHARED_ENDER);
        // With SHARED_ENDER on, closing the chest copies it to everyone. Without the toggle,
        // Alice's chest stays empty.
        run("Bob ender DIAMOND 3");
        each(p -> assertEquals(Material.DIAMOND, p.getEnderChest().getItem(0).getType()));

        restart();
        team();
        run("Bob ender DIAMOND 3");
        assertNull(player("Alice").getEnderChest().getItem(0));
    }

    @Test
    void nothingIsSharedWithoutARunningSessionWhileSyncingOrWithTheModeOff() {
        // No session exists yet, so Alice's damage leaves Bob at 20.
        run("join Alice", "join Bob", "Alice damage 5");
        assertEquals(20.0, player("Bob").getHealth());

        // Toggling SHARED_HUNGER and EXP_LINK turns them off here, so Bob's food and xp do not
        // reach Alice.
        MergeSession session = team(MergeSetting.SHARED_HUNGER, MergeSetting.EXP_LINK);
        run("Bob food 5", "Bob xp 10");
        assertEquals(20, player("Alice").getFoodLevel());
        assertEquals(0, player("Alice").getLevel());
        // This hit is dealt while the session reports syncing, which the listener skips.
        session.setSyncing(true);
        player("Bob").damage(4);
        session.setSyncing(false);
        run("tick 2");
        assertEquals(15.0, player("Alice").getHealth());
    }

    @Test
    void worldAndTimedModesRunThroughTheServer() {
        MergeSession session = team(MergeSetting.MOB_FRENZY, MergeSetting.NO_NATURAL_REGEN, MergeSetting.NIGHT_CURSE,
                MergeSetting.CHAOS_PULSE);
        World world = session.getMergeWorld();
        assertEquals(Difficulty.HARD, world.getDifficulty());
        assertEquals(Map.of("doMobSpawning", true, "mobGriefing", true, "naturalRegeneration", false,
                "doDaylightCycle", false), world.gameRulesSet());
        // The time starts at 1000. After 3600 ticks it is set to 18000 and held there, because the
        // daylight cycle is off, and each member has exactly one potion effect.
        world.setTime(1000);
        run("tick 3600");
        assertEquals(18000, world.getTime());
        each(p -> assertEquals(1, p.getActivePotionEffects().size()));
        assertTrue(last("Carol").startsWith("Пульс хаоса: "));

        // 13 damage leaves the team low on health, and within 40 ticks every member's bar shows
        // the warning.
        run("Bob damage 13", "tick 40");
        each(p -> assertTrue(p.received.contains("(bar) ⚠ Эхо души: команда на грани!")));
    }
}
