/*
 * Builds a three-row chest menu that lets a lobby's host switch each MergeSetting on or off before
 * the world is made, and listens for clicks and drags on it. open checks host and start state,
 * tags the inventory with a Holder carrying the team name, and draws it with fill. onClick uses
 * that team name to find the lobby again, re-checks the same conditions, maps the clicked icon
 * back to a setting by its display name, toggles it, and redraws the whole menu with fill. Every
 * click or drag while this menu is on top is cancelled, so no item can be taken or moved.
 */
package dev.renlatia.settings;

import dev.renlatia.RenlaTiaPlugin;
import dev.renlatia.lobby.MergeLobby;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class SettingsGui implements Listener {

    /**
     * Used as the inventory title when the menu is created.
     */
    public static final Component TITLE = Component.text("Merge · Настройки", NamedTextColor.DARK_PURPLE);

    private final RenlaTiaPlugin plugin;
    private final Map<UUID, String> openLobby = new HashMap<>();

    public SettingsGui(RenlaTiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, MergeLobby lobby) {
        // Only the host may open the menu, and only before the lobby has started; either failure
        // sends a message and opens nothing.
        if (!lobby.isHost(player.getUniqueId())) {
            player.sendMessage(Component.text("Только хост может менять настройки.", NamedTextColor.RED));
            return;
        }
        if (lobby.isStarted()) {
            player.sendMessage(Component.text("Мир уже создан — настройки зафиксированы.", NamedTextColor.RED));
            return;
        }
        // The Holder stores only the team name, which onClick uses to look the lobby up again; 27
        // slots make three rows of nine.
        Inventory inv = Bukkit.createInventory(new Holder(lobby.getTeamName()), 27, TITLE);
        fill(inv, lobby.getSettings());
        openLobby.put(player.getUniqueId(), lobby.getTeamName());
        player.openInventory(inv);
    }

    /**
     * Draws in layers, so later setItem calls overwrite earlier ones; it is also called after
     * every toggle to redraw an already open menu in place.
     */
    private void fill(Inventory inv, MergeSettings settings) {
        ItemStack glassOn = pane(Material.LIME_STAINED_GLASS_PANE, "§aВключено");
        ItemStack glassOff = pane(Material.RED_STAINED_GLASS_PANE, "§cВыключено");
        ItemStack glassDecor = pane(Material.GRAY_STAINED_GLASS_PANE, " ");
        ItemStack glassPurple = pane(Material.PURPLE_STAINED_GLASS_PANE, "§5r.merge");

        // Grey panes first, then purple over the top row (0–8) and bottom row (18–26).
        for (int i = 0; i < 27; i++) inv.setItem(i, glassDecor);

        for (int i = 0; i < 9; i++) {
            inv.setItem(i, glassPurple);
            inv.setItem(18 + i, glassPurple);
        }

        MergeSetting[] all = MergeSetting.values();
        // The first seven settings go in the middle row (10–16), the next seven in the top row
        // over the purple panes; for example an eighth setting lands in slot 1, a ninth in slot 2,
        // and any setting past the fourteenth is not shown.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 1, 2, 3, 4, 5, 6, 7};
        for (int i = 0; i < all.length && i < slots.length; i++) {
            MergeSetting setting = all[i];
            boolean on = settings.isEnabled(setting);
            inv.setItem(slots[i], settingIcon(setting, on));
        }

        // The summary book sits in the bottom-row centre, with the red pane in the bottom-left
        // corner (18) and the lime pane in the bottom-right corner (26).
        inv.setItem(22, infoBook(settings));
        inv.setItem(26, glassOn);
        inv.setItem(18, glassOff);
    }

    /**
     * The display name text is the setting's display name only, with colour showing the state,
     * because resolveSetting matches clicks on that plain text.
     */
    private ItemStack settingIcon(MergeSetting setting, boolean enabled) {
        ItemStack item = new ItemStack(setting.getIcon());
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(setting.getDisplayName(), enabled ? NamedTextColor.GREEN : NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(setting.getDescription(), NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
        lore.add(Component.empty());
        lore.add(Component.text(enabled ? "▶ Сейчас: ВКЛ" : "▶ Сейчас: ВЫКЛ",
                enabled ? NamedTextColor.GREEN : NamedTextColor.RED).decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("ЛКМ — переключить", NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        // The enchantment glint is a second visual cue for an enabled setting.
        if (enabled) meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Lists every enabled setting in declaration order, or a single "(нет)" line when none is
     * enabled.
     */
    private ItemStack infoBook(MergeSettings settings) {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Сводка", NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text("Активные режимы:", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
        int count = 0;
        for (MergeSetting s : MergeSetting.values()) {
            if (settings.isEnabled(s)) {
                lore.add(Component.text(" • " + s.getDisplayName(), NamedTextColor.GREEN)
                        .decoration(TextDecoration.ITALIC, false));
                count++;
            }
        }
        if (count == 0) {
            lore.add(Component.text(" (нет)", NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, false));
        }
        lore.add(Component.empty());
        lore.add(Component.text("Далее: /merge world", NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The name depends only on substrings of the text passed in. Blank or unmatched text becomes a
     * single space.
     */
    private ItemStack pane(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (name.isBlank()) {
            meta.displayName(Component.text(" ").decoration(TextDecoration.ITALIC, false));
        } else if (name.contains("Включ")) {
            meta.displayName(Component.text("Включено", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false));
        } else if (name.contains("Выключ")) {
            meta.displayName(Component.text("Выключено", NamedTextColor.RED).decoration(TextDecoration.ITALIC, false));
        } else if (name.contains("r.merge")) {
            meta.displayName(Component.text("r.merge", NamedTextColor.DARK_PURPLE).decoration(TextDecoration.ITALIC, false));
        } else {
            meta.displayName(Component.text(" ").decoration(TextDecoration.ITALIC, false));
        }
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Any click while this menu is the top inventory is caught, including clicks in the
        // player's own inventory slots, and it is cancelled before anything else so nothing can be
        // moved.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof Holder holder)) return;
        event.setCancelled(true);

        MergeLobby lobby = plugin.getLobbyManager().getByTeam(holder.teamName()).orElse(null);
        // Conditions are checked again at click time because the lobby may be gone, the clicker
        // may no longer be host, or the game may have started since the menu opened; in those
        // cases the menu is closed.
        if (lobby == null || !lobby.isHost(player.getUniqueId()) || lobby.isStarted()) {
            player.closeInventory();
            return;
        }

        ItemStack current = event.getCurrentItem();
        if (current == null || current.getType() == Material.AIR) return;

        Material type = current.getType();
        // Panes and the book are decoration, so clicks on them do nothing.
        if (type.name().endsWith("STAINED_GLASS_PANE") || type == Material.BOOK) return;

        MergeSetting clicked = resolveSetting(current);
        if (clicked == null) {
            return;
        }

        // After the toggle the state is read back rather than assumed, and both the chat message
        // and the redraw use that value.
        lobby.getSettings().toggle(clicked);
        boolean on = lobby.getSettings().isEnabled(clicked);
        player.sendMessage(Component.text()
                .append(Component.text("[r.merge] ", NamedTextColor.GOLD))
                .append(Component.text(clicked.getDisplayName() + ": ", NamedTextColor.WHITE))
                .append(Component.text(on ? "ВКЛ" : "ВЫКЛ", on ? NamedTextColor.GREEN : NamedTextColor.RED))
                .build());
        fill(event.getInventory(), lobby.getSettings());
    }

    /**
     * Matches the plain text of the item's display name against each setting's display name;
     * colours are dropped by the serializer, so green (on) and grey (off) icons both resolve, and
     * an item with no meta or no name yields null.
     */
    private MergeSetting resolveSetting(ItemStack stack) {
        if (stack == null || !stack.hasItemMeta()) return null;
        Component name = stack.getItemMeta().displayName();
        if (name == null) return null;
        String plain = PlainTextComponentSerializer.plainText().serialize(name);
        for (MergeSetting setting : MergeSetting.values()) {
            if (setting.getDisplayName().equals(plain)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Drags are cancelled as a whole whenever this menu is the top inventory.
     */
    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof Holder) {
            event.setCancelled(true);
        }
    }

    /**
     * Marks inventories built by open so both handlers can recognise them and read the lobby's
     * team name.
     */
    public record Holder(String teamName) implements InventoryHolder {
        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
