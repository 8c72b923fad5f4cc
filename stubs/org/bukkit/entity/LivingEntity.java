// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.entity;

public interface LivingEntity extends Entity {

    double getHealth();

    void damage(double amount);

    void damage(double amount, Entity source);
}
