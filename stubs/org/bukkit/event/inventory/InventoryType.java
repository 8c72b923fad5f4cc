// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, ENDER_CHEST, PLAYER, WORKBENCH }
