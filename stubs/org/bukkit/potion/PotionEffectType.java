// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

public final class PotionEffectType {

    /**
     * The stub has only these twelve types, while Paper defines many more.
     */
    public static final PotionEffectType SPEED = new PotionEffectType("speed"),
            SLOWNESS = new PotionEffectType("slowness"), STRENGTH = new PotionEffectType("strength"),
            WEAKNESS = new PotionEffectType("weakness"), JUMP_BOOST = new PotionEffectType("jump_boost"),
            BLINDNESS = new PotionEffectType("blindness"), NIGHT_VISION = new PotionEffectType("night_vision"),
            REGENERATION = new PotionEffectType("regeneration"), POISON = new PotionEffectType("poison"),
            HASTE = new PotionEffectType("haste"), GLOWING = new PotionEffectType("glowing"),
            LEVITATION = new PotionEffectType("levitation");

    private final NamespacedKey key;

    private PotionEffectType(String key) { this.key = NamespacedKey.minecraft(key); }

    public NamespacedKey getKey() { return key; }
}
