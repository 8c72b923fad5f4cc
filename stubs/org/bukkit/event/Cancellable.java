// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
