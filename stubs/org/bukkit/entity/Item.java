// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/** An item lying on the ground. */
public class Item implements Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;
    private final ItemStack itemStack;

    public Item(Location location, ItemStack itemStack) {
        this.location = location.clone();
        this.itemStack = itemStack;
    }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public Location getLocation() { return location.clone(); }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public String getName() { return "Item"; }

    public ItemStack getItemStack() { return itemStack; }
}
