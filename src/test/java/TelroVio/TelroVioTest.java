/*
 * Drives the plugin through a Server object fed with typed lines: console commands, player chat
 * written as "Name: text", and player actions such as place, break, use, click, drag and close.
 * Each test gets a fresh temporary folder in which the server enables the plugin from plugin.yml,
 * then Steve joins and is made op and Alex joins. run() returns only what the server printed for
 * its own batch of lines, so assertions match on that text. State is also checked in config.yml's
 * WorkbenchLocations list, in files under plugins/TelroVio/recipes and in Main's recipe handler.
 */
package TelroVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Server;

/** Runs TelroVio on the stand-in server, fed the lines that a console and players type. */
public class TelroVioTest {

    /**
     * Prefix of the line printed when a logged table drops its named item; tests append the
     * coordinates, so breaking the table at 1 64 0 must print this followed by "1.0 64.0 0.0".
     */
    private static final String NAMED_DROP = "dropped 1 WORKBENCH:0 {name=§6Advanced Workbench} at world ";
    /**
     * Printed form of the default recipe's result: four named apples with lore; it is expected in
     * the result slot 24, on the cursor and as the recipe loaded at start.
     */
    private static final String SUPER_APPLES = "4 APPLE:0 {name=§6Super Amazing Apple, lore=[§aA delicious apple]}";

    /**
     * A new root per test keeps config.yml, recipe files and logged tables from carrying over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Receives everything the server prints; run() resets it so each call sees only its own lines.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private File data;

    @Before
    public void start() throws Exception {
        // Autoflush with UTF-8 so the § colour codes decode intact in run().
        server = new Server(folder.getRoot(), new PrintStream(output, true, "UTF-8"));
        // Loads the plugin through the test's class loader, from the plugin.yml found on the test
        // classpath.
        server.enable(getClass().getClassLoader(), getClass().getResource("/plugin.yml"));
        // Folder where the plugin keeps config.yml and the recipes folder.
        data = new File(folder.getRoot(), "plugins/TelroVio");
        // Steve is op and Alex is not; helpOnlyForAdmins and the editor tests rely on this
        // difference.
        run("join Steve", "op Steve", "join Alex");
    }

    private String run(String... lines) {
        // Drops the output of earlier calls, including the joins made in start().
        output.reset();
        for (String line : lines) {
            server.line(line);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Reads config.yml from disk on each call, so it sees only what the plugin has saved, as
     * "world:x:y:z" entries; a missing key gives an empty list.
     */
    private List<String> loggedTables() {
        return YamlConfiguration.loadConfiguration(new File(data, "config.yml")).getStringList("WorkbenchLocations");
    }

    private Player steve() {
        return Bukkit.getPlayerExact("Steve");
    }

    /**
     * Gives one named workbench, places it at 1 64 0 and right-clicks it, so Steve's view is the
     * 4x4 table afterwards.
     */
    private String openTable() {
        return run("telrovio give Steve 1", "Steve place 1 64 0", "Steve use 1 64 0");
    }

    /**
     * The two gives land in Steve's bottom slots 0 and 1; the diamond goes to grid slot 10 and the
     * stick to result slot 24, the click on 43 makes the plugin ask for a name in chat, and the
     * last line answers with the name.
     */
    private String saveInEditor(String name) {
        return run("Steve: /telrovio editor", "give Steve DIAMOND 1", "give Steve STICK 1", "Steve click bottom 0 PICKUP_ALL",
                "Steve click 10 PLACE_ALL", "Steve click bottom 1 PICKUP_ALL", "Steve click 24 PLACE_ALL", "Steve click 43 PICKUP_ALL",
                "Steve: " + name);
    }

    /**
     * Returns the first recipe whose result has this material; an AssertionError makes a missing
     * recipe fail the test with a readable message.
     */
    private CraftingRecipe recipeMaking(Material result) {
        for (CraftingRecipe recipe : Main.getInstance().getRecipeHandler().getRecipes()) {
            if (recipe.getResult().getType() == result) {
                return recipe;
            }
        }
        throw new AssertionError("no recipe makes " + result);
    }

    @Test
    public void startWritesConfigAndDefaultRecipe() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(new File(data, "config.yml"));
        // getKeys(true) lists nested paths as well, and the set must match exactly, so a fresh
        // start writes no WorkbenchLocations key.
        assertEquals(new HashSet<>(Arrays.asList("Prefix", "Messages", "Messages.InventoryName", "Messages.ItemName", "Messages.RecipeName",
                "Messages.RecipeSaved", "Messages.RecipeAlreadyExist")), config.getKeys(true));
        assertTrue(new File(data, "recipes/defaultRecipe.yml").exists());
        // Only the default recipe is loaded.
        assertEquals(1, Main.getInstance().getRecipeHandler().getRecipes().size());
        assertEquals(SUPER_APPLES, recipeMaking(Material.APPLE).getResult().toString());
    }

    @Test
    public void helpOnlyForAdmins() {
        // A player without admin rights gets no reply at all, not even an error.
        assertEquals("", run("Alex: /telrovio"));
        String help = run("Steve: /telrovio");
        assertEquals(3, help.split("\n").length);
        assertTrue(help.contains("[Steve] §7/telroVio give <player> <amount> §8| §9Give Table's"));
    }

    @Test
    public void giveHandsOutNamedWorkbenches() {
        // One batch covers a valid amount, a non-number amount and an offline player; "Steve inv"
        // then shows the three named workbenches stacked in slot 0.
        String out = run("telrovio give Steve 3", "telrovio give Steve x", "telrovio give Bob 1", "Steve inv");
        assertTrue(out.contains("[console] §7[§cTelroVio§7] §eSteve §7received §63x"));
        assertTrue(out.contains("0: 3 WORKBENCH:0 {name=§6Advanced Workbench}"));
        assertTrue(out.contains("§ex §7is not a valid number"));
        assertTrue(out.contains("§eBob §7is not online!"));
    }

    @Test
    public void reloadReadsEditedPrefix() throws Exception {
        File file = new File(data, "config.yml");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Only the prefix text on disk is changed; reload must use it and print no usage line.
        Files.write(file.toPath(), text.replace("&cTelroVio", "&cEdited").getBytes(StandardCharsets.UTF_8));
        String out = run("telrovio reload");
        assertTrue(out.contains("[console] §7[§cEdited§7] §aReloading complete.") && !out.contains("/telrovio ["));
    }

    @Test
    public void editorSavesNamedRecipeThatCrafts() {
        // From the console the editor does not open.
        assertFalse(run("telrovio editor").contains("Editor"));
        // Slot 0 is part of the editor's frame, so clicking it is cancelled.
        String out = run("Steve: /telrovio editor", "Steve inv", "Steve click 0 PICKUP_ALL");
        assertTrue(out.contains("Steve sees §6InGame Editor §7( §8ACT §7)"));
        // Slot 15 holds a textured player head, whose profile appears in the printed meta.
        assertTrue(out.contains("15: 1 SKULL_ITEM:3 {name=         §6Result, lore=[§7Insert the Result Item], profile="));
        assertTrue(out.contains("{textures=[eyJ0aW1lc3RhbXAiOjE0OTU3NTIwMTE5NjIs"));
        assertTrue(out.contains("click cancelled"));
        out = saveInEditor("stick");
        assertTrue(out.contains("[Steve] §7[§cTelroVio§7]  §7Enter a name in the chat for your recipe"));
        assertTrue(out.contains("Recipe has been saved as §6stick"));
        assertTrue(new File(data, "recipes/stick.yml").exists());
        // With the saved recipe, a diamond in slot 10 of a real table must show the stick in
        // result slot 24.
        openTable();
        assertTrue(run("give Steve DIAMOND 1", "Steve click bottom 0 PICKUP_ALL", "Steve click 10 PLACE_ALL", "Steve inv").contains("24: 1 STICK:0"));
        // Saving under the same name again is refused.
        assertTrue(saveInEditor("stick").contains("§cA Recipe with the Name §6stick §cdoes already exist!"));
    }

    @Test
    public void placingLogsOnlyAdvancedWorkbench() {
        // A workbench with lore but no display name must neither raise an error when placed nor be
        // logged.
        ItemStack withLore = new ItemStack(Material.WORKBENCH, 1, (short) 0);
        ItemMeta meta = withLore.getItemMeta();
        meta.setLore(Arrays.asList("no name"));
        withLore.setItemMeta(meta);
        steve().getInventory().setItem(0, withLore);
        assertFalse(run("Steve place 4 64 0").contains("error"));
        // The plain workbench at 2 64 0 is not logged, so the list holds only the named one at 1
        // 64 0.
        run("give Steve WORKBENCH 1", "Steve place 2 64 0", "telrovio give Steve 1", "Steve place 1 64 0");
        assertEquals(Arrays.asList("world:1:64:0"), loggedTables());
    }

    @Test
    public void breakingLoggedTableDropsNamedItem() {
        // A plain table at x=2 and named ones at x=1 and x=3.
        run("give Steve WORKBENCH 1", "Steve place 2 64 0", "telrovio give Steve 2", "Steve place 1 64 0", "Steve place 3 64 0");
        assertTrue(run("Steve break 1 64 0").contains(NAMED_DROP + "1.0 64.0 0.0"));
        assertEquals(Arrays.asList("world:3:64:0"), loggedTables());
        // In creative mode the block turns to air without any drop, and the table is still removed
        // from the log.
        String out = run("gamemode creative Steve", "Steve break 3 64 0");
        assertTrue(out.contains("block 3 64 0 is now AIR") && !out.contains("dropped"));
        // A plain workbench drops a plain item.
        assertTrue(run("gamemode survival Steve", "Steve break 2 64 0").contains("dropped 1 WORKBENCH:0 at world 2.0 64.0 0.0"));
        assertTrue(loggedTables().isEmpty());
    }

    @Test
    public void explosionsRemoveEveryLoggedTable() {
        // Named tables at x=1, 2, 9 and 10; each explosion at x must also take the table at x+1.
        run("telrovio give Steve 4", "Steve place 1 64 0", "Steve place 2 64 0", "Steve place 9 64 0", "Steve place 10 64 0");
        // One explosion line without and one with the block option, so both explosion paths must
        // drop named items and unlog.
        for (String explosion : new String[] {"explode 1 64 0", "explode 9 64 0 block"}) {
            String out = run(explosion);
            // Takes x from the second word: 1, then 9.
            int x = Integer.parseInt(explosion.split(" ")[1]);
            assertTrue(out.contains(NAMED_DROP + x + ".0 64.0 0.0") && out.contains(NAMED_DROP + (x + 1) + ".0 64.0 0.0"));
            // No table may drop as a plain workbench.
            assertFalse(out.contains("dropped 1 WORKBENCH:0 at"));
        }
        assertTrue(loggedTables().isEmpty());
    }

    @Test
    public void rightClickOpensOnlyLoggedTable() {
        run("give Steve WORKBENCH 1", "Steve place 2 64 0", "telrovio give Steve 1", "Steve place 1 64 0");
        // Neither the plain table nor the named one while sneaking opens a view.
        assertFalse(run("Steve use 2 64 0", "Steve sneak on", "Steve use 1 64 0").contains("sees"));
        assertTrue(run("Steve sneak off", "Steve use 1 64 0").contains("Steve sees Workbench 4x4"));
    }

    @Test
    public void craftingConsumesIngredients() {
        openTable();
        // Leaves apples in grid slots 20, 21, 29 and 30, which match the default recipe and show
        // its result in slot 24.
        run("give Steve APPLE 12", "Steve click bottom 0 PICKUP_ALL", "Steve drag 20 21 29 30", "Steve drag 20 21 29 30", "Steve drag 20 21 29 30");
        assertTrue(run("Steve inv").contains("24: " + SUPER_APPLES));
        // Storage with room for 2 apples: a shift-click crafts nothing, a pickup to the cursor crafts.
        Inventory storage = steve().getInventory();
        for (int slot = 0; slot < 36; slot++) {
            storage.setItem(slot, new ItemStack(slot < 35 ? Material.DIAMOND : Material.APPLE, slot < 35 ? 64 : 62, (short) 0));
        }
        // The shift-click crafts nothing, the pickup crafts once, so slots 20 and 30 are left with
        // 2 apples each and the result sits on the cursor.
        String out = run("Steve click 24 MOVE_TO_OTHER_INVENTORY", "Steve click 24 PICKUP_ALL", "Steve inv");
        assertTrue(!out.contains("dropped") && out.contains("20: 2 APPLE:0") && out.contains("30: 2 APPLE:0") && out.contains("cursor: " + SUPER_APPLES));
        // Empties storage so the next shift-click has room.
        for (int slot = 0; slot < 36; slot++) {
            storage.clear(slot);
        }
        // Collecting to the cursor in the grid, placing onto the result slot and dragging onto it
        // are all cancelled.
        assertTrue(run("Steve click 10 COLLECT_TO_CURSOR").contains("click cancelled"));
        assertTrue(run("Steve click 24 PLACE_ALL").contains("click cancelled"));
        assertTrue(run("Steve drag 24").contains("drag cancelled"));
        // With room, one shift-click crafts until the grid runs out: two crafts of 4 give 8 named
        // apples in slot 0, and slot 20 is left empty.
        out = run("Steve click 24 MOVE_TO_OTHER_INVENTORY", "Steve inv");
        assertTrue(out.contains("0: 8 APPLE:0 {name=§6Super Amazing Apple") && !out.contains("20: "));
        // In an ordinary chest a shift-click from Steve's own inventory is not cancelled.
        Inventory chest = Bukkit.createInventory(null, 54, "Chest");
        chest.setItem(22, new ItemStack(Material.DIAMOND, 1, (short) 0));
        steve().openInventory(chest);
        assertFalse(run("Steve click bottom 0 MOVE_TO_OTHER_INVENTORY").contains("click cancelled"));
    }

    @Test
    public void closingDropsGrid() {
        openTable();
        // Closing the table drops the grid's apples as items at 0 64 0.
        assertTrue(run("give Steve APPLE 3", "Steve click bottom 0 PICKUP_ALL", "Steve click 10 PLACE_ALL", "Steve close")
                .contains("dropped 3 APPLE:0 at world 0.0 64.0 0.0"));
        // A container that only shares the screen's title keeps its items.
        Inventory chest = Bukkit.createInventory(null, 54, "Workbench 4x4");
        // Grid and result slots of the lookalike chest are filled to show they are neither dropped
        // nor cleared on close.
        chest.setItem(10, new ItemStack(Material.APPLE, 3, (short) 0));
        chest.setItem(24, new ItemStack(Material.DIAMOND, 1, (short) 0));
        steve().openInventory(chest);
        assertFalse(run("Steve click bottom 0 PICKUP_ALL", "Steve close").contains("dropped"));
        assertTrue(chest.getItem(24) != null);
    }

    @Test
    public void recipeFileLoadsEveryOption() throws Exception {
        // Q marks empty cells; the numeric TypeId 373 must load as POTION and Durability 5 shows
        // as data 5.
        Files.write(new File(data, "recipes/options.yml").toPath(), ("Shape: [AQQQ, QQQQ, QQQQ, QQQQ]\n"
                + "Ingredient: {A: {TypeId: LEATHER_HELMET, Amount: 1, LeatherEnabled: true, LeatherColor: {Red: 10, Green: 20, Blue: 30}}}\n"
                + "Result: {TypeId: 373, Amount: 1, DurabilityEnabled: true, Durability: 5, Unbreakable: true, LoreEnabled: true, Lore: ['&aL'],"
                + " EnchantmentsEnabled: true, Enchantments: ['DURABILITY:3'], PotionEnabled: true, Potions: ['SPEED:600:1:false:true'],"
                + " ItemFlagsEnabled: true, ItemFlags: [HIDE_ENCHANTS]}\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "recipes/head.yml").toPath(), ("Shape: [AQQQ, QQQQ, QQQQ, QQQQ]\nIngredient: {A: {TypeId: DIAMOND, Amount: 1}}\n"
                + "Result: {TypeId: SKULL_ITEM, Amount: 1, Data: 3, SkullEnabled: true, SkullTexture: dGV4dHVyZQ==}\n").getBytes(StandardCharsets.UTF_8));
        // Reload must read the recipe files written above.
        run("telrovio reload");
        CraftingRecipe options = recipeMaking(Material.POTION);
        assertEquals("1 POTION:5 {lore=[§aL], enchants={DURABILITY=3}, flags=[HIDE_ENCHANTS], unbreakable=true, effects=[SPEED:600:1:false:true]}",
                options.getResult().toString());
        assertEquals("1 LEATHER_HELMET:0 {color=10,20,30}", options.getIngredient('A').toString());
        CraftingRecipe head = recipeMaking(Material.SKULL_ITEM);
        // The texture is read back through the skull meta's profile field.
        assertEquals("dGV4dHVyZQ==", ItemStackUtils.getTexture(head.getResult()));
        // Saving writes recipes/copy.yml, where the texture must survive as SkullTexture.
        assertTrue(head.save("copy"));
        assertEquals("dGV4dHVyZQ==", YamlConfiguration.loadConfiguration(new File(data, "recipes/copy.yml")).getString("Result.SkullTexture"));
    }

    @Test
    public void loadGivesEqualItemsOneLetterAndEmptyCellsQ() {
        // The 4x4 grid uses slots 10 to 13, 19 to 22, 28 to 31 and 37 to 40; the two apples in
        // slot 13 differ from the single apples and get D, while the diamond in slot 40, the last
        // cell, shares B with slot 11.
        Inventory grid = Bukkit.createInventory(null, 54, "grid");
        grid.setItem(10, new ItemStack(Material.APPLE, 1, (short) 0));
        grid.setItem(11, new ItemStack(Material.DIAMOND, 1, (short) 0));
        grid.setItem(12, new ItemStack(Material.APPLE, 1, (short) 0));
        grid.setItem(13, new ItemStack(Material.APPLE, 2, (short) 0));
        grid.setItem(40, new ItemStack(Material.DIAMOND, 1, (short) 0));
        CraftingRecipe recipe = new CraftingRecipe();
        recipe.load(grid);
        assertArrayEquals(new String[] {"ABAD", "QQQQ", "QQQQ", "QQQB"}, recipe.getShape());
    }

    @Test
    public void saveRefusesNameOutsideRecipes() {
        // "../x" would write outside the recipes folder; save must refuse it and leave no x.yml in
        // the data folder.
        assertFalse(new CraftingRecipe().save("../x"));
        assertFalse(new File(data, "x.yml").exists());
    }
}
