// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {

    private Location respawnLocation;

    public PlayerRespawnEvent(Player who, Location respawnLocation) {
        super(who);
        this.respawnLocation = respawnLocation;
    }

    public Location getRespawnLocation() { return respawnLocation; }

    /**
     * Takes null here; Paper rejects a null location.
     */
    public void setRespawnLocation(Location location) { respawnLocation = location; }
}
