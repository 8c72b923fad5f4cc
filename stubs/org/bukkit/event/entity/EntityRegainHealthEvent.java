// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityRegainHealthEvent extends Event implements Cancellable {

    private final Entity entity;
    private double amount;
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    /**
     * Takes no regain reason, unlike Paper, whose event carries one.
     */
    public EntityRegainHealthEvent(Entity entity, double amount) {
        this.entity = entity;
        this.amount = amount;
    }

    public Entity getEntity() { return entity; }

    public double getAmount() { return amount; }

    public void setAmount(double amount) { this.amount = amount; }
}
