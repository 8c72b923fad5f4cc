// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public InventoryDragEvent(HumanEntity who, Inventory inventory) { super(who, inventory); }

    public HumanEntity getWhoClicked() { return who; }
}
