// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerExpChangeEvent extends PlayerEvent {

    private int amount;

    public PlayerExpChangeEvent(Player who, int amount) {
        super(who);
        this.amount = amount;
    }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }
}
