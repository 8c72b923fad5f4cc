// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** 41 slots: 0-8 the hotbar, 9-35 storage, 36-39 armour, 40 the off hand. */
public class PlayerInventory extends Inventory {

    private int heldItemSlot;

    public PlayerInventory(HumanEntity holder) {
        super(holder, 41, InventoryType.PLAYER, Component.text("Inventory"));
    }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    public int getHeldItemSlot() { return heldItemSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8: " + slot);
        heldItemSlot = slot;
    }

    @Override
    protected int storageSize() { return 36; }
}
