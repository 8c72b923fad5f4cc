// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(HumanEntity who, Inventory inventory) { super(who, inventory); }

    public HumanEntity getPlayer() { return who; }
}
