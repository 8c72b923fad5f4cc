// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Cannot be cancelled here; in Paper it can.
 */
public class PlayerDeathEvent extends Event {

    private final Player player;
    private final List<ItemStack> drops;

    public PlayerDeathEvent(Player player, List<ItemStack> drops) {
        this.player = player;
        this.drops = drops;
    }

    public Player getEntity() { return player; }

    public Player getPlayer() { return player; }

    /** The items that will fall; a change to the list changes the drops. */
    public List<ItemStack> getDrops() { return drops; }
}
