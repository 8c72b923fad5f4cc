// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private final int slot;
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public InventoryClickEvent(HumanEntity who, Inventory inventory, int slot) {
        super(who, inventory);
        this.slot = slot;
    }

    public HumanEntity getWhoClicked() { return who; }

    public int getSlot() { return slot; }

    /**
     * Reads the top inventory only; Paper reads whichever inventory the click landed in.
     */
    public ItemStack getCurrentItem() { return getInventory().getItem(slot); }
}
