// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.attribute;

public interface Attribute {

    Attribute MAX_HEALTH = new Attribute() { };
}
