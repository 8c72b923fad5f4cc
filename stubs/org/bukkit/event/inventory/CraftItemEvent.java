// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.Recipe;

/** A click on the result slot (0) of a crafting inventory. */
public class CraftItemEvent extends InventoryClickEvent {

    private final Recipe recipe;

    public CraftItemEvent(HumanEntity who, Inventory inventory, Recipe recipe) {
        super(who, inventory, 0);
        this.recipe = recipe;
    }

    public Recipe getRecipe() { return recipe; }
}
