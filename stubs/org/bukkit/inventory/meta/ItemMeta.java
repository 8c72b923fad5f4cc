// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

/**
 * Holds only a name, lore and glint override, where Paper's meta also keeps enchantments, flags
 * and more.
 */
public class ItemMeta implements Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Boolean enchantmentGlintOverride;

    public Component displayName() { return displayName; }

    public void displayName(Component name) { displayName = name; }

    public boolean hasDisplayName() { return displayName != null; }

    public List<Component> lore() { return lore; }

    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }

    public Boolean getEnchantmentGlintOverride() { return enchantmentGlintOverride; }

    public void setEnchantmentGlintOverride(Boolean override) { enchantmentGlintOverride = override; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.enchantmentGlintOverride = enchantmentGlintOverride;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(enchantmentGlintOverride, m.enchantmentGlintOverride);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, enchantmentGlintOverride); }
}
