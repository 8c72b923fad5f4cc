// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event;

/** Handlers run in this order; MONITOR last, to watch the outcome. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
