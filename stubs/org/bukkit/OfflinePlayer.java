// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    boolean isOnline();

    UUID getUniqueId();

    String getName();
}
