// The console: plays the Paper server's part by hand, since no Paper server can be had here (see
// README). It loads the plug-in through plugin.yml into the stand-in server, reads one line at a
// time from standard input, runs one tick after each line, and prints what players receive.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Console {

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File(System.getProperty("server.dir", "target/server")));
        server.out = out::println;
        server.loadPlugin();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) continue;
            out.println("> " + line);
            console.line(line);
        }
        server.stop();
    }

    /** Runs one console line, then one tick; a failure is printed, not thrown. */
    public void line(String line) {
        try {
            run(line.stripLeading().split(" +"), line);
        } catch (RuntimeException e) {
            print("error: " + e);
        }
        // Game time therefore moves only when input arrives, unlike a Paper server, which ticks
        // about twenty times a second on its own.
        server.tick(1);
    }

    private void run(String[] w, String line) {
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "quit" -> player(w[1]).quit();
            case "worlds" -> server.getWorlds().forEach(this::printWorld);
            case "tick" -> server.tick(Integer.parseInt(w[1]));
            default -> act(player(w[0]), w, line);
        }
    }

    private void act(Player p, String[] w, String line) {
        switch (w[1]) {
            case "tab" -> print("[" + p.getName() + "] (tab) "
                    + String.join(", ", server.tabComplete(p, line.substring(line.indexOf('/')))));
            case "click" -> p.click(Integer.parseInt(w[2]));
            case "give" -> p.pickUp(new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "drop" -> p.drop(Integer.parseInt(w[2]));
            case "eat" -> p.consume(Integer.parseInt(w[2]));
            case "place" -> p.place(Integer.parseInt(w[2]));
            case "craft" -> p.craft(Material.valueOf(w[2]));
            case "ender" -> {
                p.openInventory(p.getEnderChest());
                p.getEnderChest().addItem(new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
                p.closeInventory();
            }
            case "damage" -> p.damage(Double.parseDouble(w[2]), w.length > 3 ? player(w[3]) : null);
            case "heal" -> p.regainHealth(Double.parseDouble(w[2]));
            case "food" -> p.changeFoodLevel(Integer.parseInt(w[2]));
            case "xp" -> p.gainExp(Integer.parseInt(w[2]));
            case "die" -> p.die();
            case "respawn" -> p.respawn();
            case "look" -> look(p);
            default -> {
                if (!w[1].startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                server.command(p, line.substring(line.indexOf('/')));
            }
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void look(Player p) {
        Location l = p.getLocation();
        String who = "[" + p.getName() + "] ";
        print(String.format("%sworld=%s pos=%.1f,%.1f,%.1f mode=%s health=%.1f/%.1f food=%d saturation=%.1f "
                        + "level=%d exp=%.2f held=%d", who, p.getWorld().getName(), l.getX(), l.getY(), l.getZ(),
                p.getGameMode(), p.getHealth(), p.getAttribute(Attribute.MAX_HEALTH).getValue(),
                p.getFoodLevel(), p.getSaturation(), p.getLevel(), p.getExp(), p.getInventory().getHeldItemSlot()));
        print(who + "inventory: " + slots(p.getInventory(), false));
        print(who + "ender chest: " + slots(p.getEnderChest(), false));
        print(who + "effects: " + p.getActivePotionEffects().stream()
                .map(e -> e.getType().getKey().getKey() + " " + (e.getAmplifier() + 1) + " (" + e.getDuration() + "t)")
                .collect(Collectors.joining(", ")));
        Inventory open = p.getOpenInventory().getTopInventory();
        if (open != p.getInventory()) print(who + "open " + plain(open.title()) + ": " + slots(open, true));
    }

    private static String slots(Inventory inv, boolean names) {
        return IntStream.range(0, inv.getSize()).filter(i -> inv.getItem(i) != null).mapToObj(i -> {
            ItemStack s = inv.getItem(i);
            String name = names && s.hasItemMeta() && s.getItemMeta().hasDisplayName()
                    ? " \"" + plain(s.getItemMeta().displayName()) + "\"" : "";
            return i + ":" + s.getType() + "x" + s.getAmount() + name;
        }).collect(Collectors.joining(" "));
    }

    private void printWorld(World w) {
        print(String.format("%s folder=%s border=%.0f damage=%.1f difficulty=%s time=%d storm=%s rules=%s "
                        + "players=%s items=%s", w.getName(), w.getWorldFolder(), w.getWorldBorder().getSize(),
                w.getWorldBorder().getDamageAmount(), w.getDifficulty(), w.getTime(), w.hasStorm(), w.gameRulesSet(),
                w.getPlayers().stream().map(Player::getName).toList(),
                w.getItems().stream().map(i -> i.getItemStack().getType() + "x" + i.getItemStack().getAmount()).toList()));
    }

    private void print(String text) {
        server.out.accept(text);
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
