// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.List;

/** The value is the base value plus the amounts of the modifiers (ADD_NUMBER is the only operation). */
public class AttributeInstance {

    private double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double value) { baseValue = value; }

    /**
     * Bukkit refuses a modifier whose key is already applied; this adds it again.
     */
    public void addModifier(AttributeModifier modifier) { modifiers.add(modifier); }

    public double getValue() { return baseValue + modifiers.stream().mapToDouble(AttributeModifier::getAmount).sum(); }
}
