// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public abstract class InventoryEvent extends Event {

    protected final HumanEntity who;
    private final Inventory inventory;

    protected InventoryEvent(HumanEntity who, Inventory inventory) {
        this.who = who;
        this.inventory = inventory;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() { return inventory; }
}
