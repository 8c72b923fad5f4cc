// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

/** A change to an attribute's value, such as the extra health that armour or an effect gives. */
public class AttributeModifier {

    public enum Operation { ADD_NUMBER }

    private final double amount;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation) {
        // The key and operation are dropped here; Bukkit keeps them.
        this.amount = amount;
    }

    public double getAmount() { return amount; }
}
