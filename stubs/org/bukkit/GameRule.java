// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public final class GameRule<T> {

    /**
     * Only four rules exist here, so getByName misses the other rules Bukkit defines.
     */
    private static final Map<String, GameRule<?>> BY_NAME = new HashMap<>();
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle");
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning");
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mobGriefing");
    public static final GameRule<Boolean> NATURAL_REGENERATION = new GameRule<>("naturalRegeneration");

    private final String name;

    private GameRule(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() { return name; }

    public static GameRule<?> getByName(String name) { return BY_NAME.get(name); }
}
