// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

public class WorldCreator {

    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private WorldType type = WorldType.NORMAL;
    private boolean generateStructures = true;

    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }

    public World.Environment environment() { return environment; }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }

    public WorldType type() { return type; }

    public WorldCreator type(WorldType type) {
        this.type = type;
        return this;
    }

    public boolean generateStructures() { return generateStructures; }

    public WorldCreator generateStructures(boolean generate) {
        this.generateStructures = generate;
        return this;
    }

    public World createWorld() { return Bukkit.createWorld(this); }
}
