// Stand-in for a Minecraft server (Spigot 1.12.2): the host's part that loads TelroVio and plays its console and players.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-ins in plugins/ and turns typed lines into what a console and players do: the
 * lines are listed in the README. Events go to the registered handlers in the order registered,
 * and the tasks that they schedule run after each line.
 */
public class Server implements PluginManager {

    final File folder;
    final PrintStream out;
    final ServerWorld world = new ServerWorld(this);
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<SimpleEntry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final Map<String, String> usages = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
            server.enable(loader, loader.findResource("plugin.yml"));
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            server.line(line);
        }
        server.stop();
    }

    /** Reads the plug-in's plugin.yml, creates its main class with its data folder and commands, and enables it. */
    public JavaPlugin enable(ClassLoader loader, URL description) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = description.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).newInstance();
        Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) yml.getOrDefault("commands", Collections.emptyMap());
        commands.forEach((command, keys) -> usages.put(command, keys == null ? null : keys.get("usage")));
        plugin.init(new File(folder, "plugins/" + name), commands.keySet());
        plugins.put(name, plugin);
        plugin.onEnable();
        out.println("Enabled " + name);
        return plugin;
    }

    public void stop() {
        plugins.forEach((name, plugin) -> {
            plugin.onDisable();
            out.println("Disabled " + name);
        });
    }

    public ServerPlayer getPlayer(String name) {
        return players.get(name);
    }

    /**
     * Takes only public methods and ignores the plugin argument, whereas Bukkit also finds a
     * listener's non-public handlers and ties them to the plugin.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new SimpleEntry<>(listener, method));
            }
        }
    }

    /** Hands the event to each handler of its class; once it is cancelled, those that ignore cancelled events are skipped. */
    public <E extends Event> E call(E event) {
        // Handlers run in the order registered, since this EventHandler has no priority for
        // Bukkit's ordering.
        for (SimpleEntry<Listener, Method> handler : handlers) {
            Method method = handler.getValue();
            if (method.getParameterTypes()[0] == event.getClass()
                    && !(event.isCancelled() && method.getAnnotation(EventHandler.class).ignoreCancelled())) {
                try {
                    method.invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    report(method.getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        return event;
    }

    /**
     * The task runs as soon as the current line is handled, not on the next server tick as in
     * Bukkit.
     */
    public BukkitTask runTask(Runnable task) {
        tasks.add(task);
        return new BukkitTask() {};
    }

    private void report(String where, Throwable error) {
        out.println("error in " + where + ": " + error);
        error.printStackTrace();
    }

    /** Takes one typed line, then runs the tasks it scheduled, and those that they schedule. */
    public void line(String line) {
        String[] words = line.trim().split(" +");
        ServerPlayer chatter = words[0].endsWith(":") ? players.get(words[0].substring(0, words[0].length() - 1)) : null;
        try {
            if (chatter != null) {
                chat(chatter, line.substring(line.indexOf(':') + 1).trim());
            } else if (words[0].equals("join")) {
                // Joining fires no PlayerJoinEvent, which a real server sends to plug-ins.
                players.put(words[1], new ServerPlayer(this, words[1]));
                out.println(words[1] + " joined");
            } else if (words[0].equals("op")) {
                players.get(words[1]).op = true;
                out.println(words[1] + " is op");
            } else if (words[0].equals("gamemode")) {
                players.get(words[2]).gameMode = GameMode.valueOf(words[1].toUpperCase());
                out.println(words[2] + " plays in " + words[1]);
            } else if (words[0].equals("give")) {
                ItemStack item = new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1,
                        (short) (words.length > 4 ? Integer.parseInt(words[4]) : 0));
                out.println(words[1] + " gets " + item + ", left over: " + players.get(words[1]).inventory.addItem(item).values());
            } else if (words[0].equals("explode")) {
                explode(words);
            } else if (players.containsKey(words[0]) && words.length > 1) {
                act(players.get(words[0]), words);
            } else if (!words[0].isEmpty()) {
                command(console, words);
            }
        } catch (RuntimeException e) {
            report(line, e);
        }
        while (!tasks.isEmpty()) {
            List<Runnable> due = new ArrayList<>(tasks);
            tasks.clear();
            for (Runnable task : due) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    report("a task", e);
                }
            }
        }
    }

    private void chat(ServerPlayer player, String text) {
        if (text.startsWith("/")) {
            command(player, text.substring(1).split(" +"));
        } else if (!call(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
            out.println("<" + player.name + "> " + text);
        }
    }

    private void command(CommandSender sender, String[] words) {
        for (JavaPlugin plugin : plugins.values()) {
            PluginCommand command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                // An executor that returns false gets the command's usage sent back.
                String usage = usages.get(command.getName());
                if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)) && usage != null) {
                    sender.sendMessage(usage.replace("<command>", words[0]));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    private Block block(String[] words, int at) {
        return world.getBlockAt(Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]));
    }

    private void explode(String[] words) {
        Block center = block(words, 1);
        List<Block> blocks = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Block block = world.getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (block.getType() != Material.AIR) {
                        blocks.add(block);
                    }
                }
            }
        }
        Event event = words.length > 4 ? new BlockExplodeEvent(blocks) : new EntityExplodeEvent(blocks);
        if (!call(event).isCancelled()) {
            // Every block in the blast drops, whereas a real explosion drops only a share of them.
            for (Block block : blocks) {
                world.dropItem(block.getLocation(), new ItemStack(block.getType(), 1, (short) 0));
                block.setType(Material.AIR);
            }
        }
    }

    private void act(ServerPlayer player, String[] words) {
        switch (words[1]) {
            case "place": {
                Block block = block(words, 2);
                // Slot 0 always serves as the hand, where Bukkit places from the selected hotbar
                // slot.
                ItemStack hand = player.inventory.getItem(0);
                if (hand == null) {
                    out.println(player.name + " holds nothing to place");
                } else if (!call(new BlockPlaceEvent(block, hand)).isCancelled()) {
                    block.setType(hand.getType());
                    player.inventory.setItem(0, less(hand, 1));
                }
                break;
            }
            case "break": {
                Block block = block(words, 2);
                if (!call(new BlockBreakEvent(block, player)).isCancelled()) {
                    if (player.gameMode != GameMode.CREATIVE) {
                        // Drops one item of the block's own type; a real server drops what the
                        // block yields, which can differ.
                        world.dropItem(block.getLocation(), new ItemStack(block.getType(), 1, (short) 0));
                    }
                    block.setType(Material.AIR);
                }
                break;
            }
            case "use":
                call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(words, 2)));
                break;
            case "sneak":
                player.sneaking = words[2].equals("on");
                out.println(player.name + (player.sneaking ? " sneaks" : " stands"));
                break;
            case "click":
                click(player, words);
                break;
            case "drag":
                drag(player, words);
                break;
            case "close":
                player.closeInventory();
                break;
            case "inv":
                out.println(player.view == null ? "no open view" : player.view.getTopInventory());
                out.println("cursor: " + player.cursor);
                out.println(player.inventory);
                break;
            default:
                out.println("Unknown action: " + words[1]);
        }
    }

    private void click(ServerPlayer player, String[] words) {
        if (player.view == null) {
            out.println(player.name + " has no open view");
            return;
        }
        boolean bottom = words[2].equals("bottom");
        Inventory top = player.view.getTopInventory();
        Inventory clicked = bottom ? player.inventory : top;
        int slot = Integer.parseInt(words[bottom ? 3 : 2]);
        InventoryAction action = InventoryAction.valueOf(words[bottom ? 4 : 3]);
        if (call(new InventoryClickEvent(top, clicked, slot, action, player)).isCancelled()) {
            out.println("click cancelled");
            return;
        }
        ItemStack item = clicked.getItem(slot);
        switch (action) {
            case PICKUP_ALL:
                clicked.setItem(slot, player.cursor);
                player.cursor = item;
                break;
            case PLACE_ALL:
                if (item != null && item.isSimilar(player.cursor)) {
                    item.setAmount(item.getAmount() + player.cursor.getAmount());
                    player.cursor = null;
                } else {
                    clicked.setItem(slot, player.cursor);
                    player.cursor = item;
                }
                break;
            case PLACE_ONE:
                clicked.setItem(slot, plusOne(item, player.cursor));
                player.cursor = less(player.cursor, 1);
                break;
            case MOVE_TO_OTHER_INVENTORY:
                if (item != null) {
                    clicked.clear(slot);
                    for (ItemStack left : (bottom ? top : player.inventory).addItem(item).values()) {
                        clicked.setItem(slot, left);
                    }
                }
                break;
            case COLLECT_TO_CURSOR:
                // Gathers stacks like the cursor's from the top, then the bottom inventory, up to a full stack.
                for (Inventory from : new Inventory[] {top, player.inventory}) {
                    for (int i = 0; i < from.getSize() && player.cursor.getAmount() < player.cursor.getMaxStackSize(); i++) {
                        ItemStack found = from.getItem(i);
                        if (player.cursor.isSimilar(found)) {
                            int moved = Math.min(found.getAmount(), player.cursor.getMaxStackSize() - player.cursor.getAmount());
                            player.cursor.setAmount(player.cursor.getAmount() + moved);
                            from.setItem(i, less(found, moved));
                        }
                    }
                }
                break;
            default:
        }
    }

    private void drag(ServerPlayer player, String[] words) {
        Inventory top = player.view.getTopInventory();
        Map<Integer, ItemStack> newItems = new HashMap<>();
        for (int i = 2; i < words.length; i++) {
            int slot = Integer.parseInt(words[i]);
            // Each dragged slot gets one more item, as in a right-button drag; no even split is
            // made as for a left-button drag.
            newItems.put(slot, plusOne(top.getItem(slot), player.cursor));
        }
        if (call(new InventoryDragEvent(top, newItems)).isCancelled()) {
            out.println("drag cancelled");
            return;
        }
        newItems.forEach(top::setItem);
        player.cursor = less(player.cursor, newItems.size());
    }

    /** The slot's stack with one of the cursor's more. */
    private static ItemStack plusOne(ItemStack slot, ItemStack cursor) {
        return ServerInventory.withAmount(slot == null ? cursor : slot, slot == null ? 1 : slot.getAmount() + 1);
    }

    /** The stack with that many fewer, or nothing once none is left. */
    private static ItemStack less(ItemStack item, int amount) {
        return item.getAmount() > amount ? ServerInventory.withAmount(item, item.getAmount() - amount) : null;
    }
}
