// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

public class Chunk {

    private boolean loaded;

    /** The stand-in's flat terrain is made on demand, so a load always succeeds. */
    public boolean load(boolean generate) {
        loaded = true;
        return true;
    }

    public boolean isLoaded() { return loaded; }
}
