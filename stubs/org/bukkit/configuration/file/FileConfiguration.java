// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) { this.values = values; }

    public int getInt(String path, int def) {
        // Dotted paths aren't split here.
        return values.get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number n ? n.doubleValue() : def;
    }
}
