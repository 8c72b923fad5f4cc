// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    /** Every material stacks up to this many in the stand-in. */
    private static final int MAX_STACK = 64;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, InventoryType type, Component title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    public InventoryType getType() { return type; }

    public int getSize() { return items.length; }

    /** The stack in the slot itself, so a change to it changes the slot. */
    public ItemStack getItem(int slot) { return items[slot]; }

    /** Stores a copy; air empties the slot. */
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() { return items.clone(); }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Too many items: " + contents.length + " > " + items.length);
        }
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            int amount = stacks[n].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < storageSize() && amount > 0; i++) {
                    if (pass == 1 && items[i] == null) {
                        items[i] = stacks[n].clone();
                        items[i].setAmount(0);
                    }
                    if (items[i] != null && items[i].isSimilar(stacks[n])) {
                        int moved = Math.min(amount, MAX_STACK - items[i].getAmount());
                        items[i].setAmount(items[i].getAmount() + moved);
                        amount -= moved;
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    public void clear() { Arrays.fill(items, null); }

    // --- the server's side ---

    /** The title the client shows. */
    public Component title() { return title; }

    /** The slots that addItem fills. */
    protected int storageSize() { return items.length; }
}
