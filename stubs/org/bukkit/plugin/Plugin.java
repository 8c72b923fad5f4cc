// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
