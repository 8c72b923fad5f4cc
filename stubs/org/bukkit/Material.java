// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

/** The items the plug-in names, and a few more for the console's lines; all stack to 64 here. */
public enum Material {
    AIR, AMETHYST_SHARD, BOOK, BREAD, CLOCK, COOKED_BEEF, CRAFTING_TABLE, DIAMOND, DIRT, ENDER_CHEST,
    ENDER_EYE, EXPERIENCE_BOTTLE, GOLDEN_APPLE, GRAY_STAINED_GLASS_PANE, HOPPER, IRON_SWORD,
    LIME_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, REDSTONE, SKELETON_SKULL,
    STICK, TNT, ZOMBIE_HEAD;

    public boolean isAir() { return this == AIR; }
}
