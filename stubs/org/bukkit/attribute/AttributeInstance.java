// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.attribute;

/** With no modifiers in the stand-in, the value is the base value. */
public class AttributeInstance {

    private double baseValue;

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double value) { baseValue = value; }

    public double getValue() { return baseValue; }
}
