// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Holds only player and item; Paper's event also gives the placed block.
 */
public class BlockPlaceEvent extends Event implements Cancellable {

    private final Player player;
    private final ItemStack itemInHand;
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public BlockPlaceEvent(Player player, ItemStack itemInHand) {
        this.player = player;
        this.itemInHand = itemInHand;
    }

    public Player getPlayer() { return player; }

    public ItemStack getItemInHand() { return itemInHand; }
}
