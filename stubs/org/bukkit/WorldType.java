// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

public enum WorldType { NORMAL, FLAT }
