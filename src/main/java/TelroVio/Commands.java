/*
 * Handles the telrovio command for senders holding the telrovio.admin permission, choosing a
 * branch by argument count: none prints the help lines, one runs the editor or reload action, and
 * three gives workbench items to an online player. Each reply reads its prefix and message text
 * from the Configuration held by Main.
 */
package TelroVio;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Commands implements CommandExecutor{

    /**
     * Returns false only when the give amount fails to parse or the target player is offline,
     * which lets Bukkit show the command's usage text; unknown subcommands or argument counts fall
     * through with no reply and return true.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(cmd.getName().equalsIgnoreCase("telrovio")) {
            if(sender.hasPermission("telrovio.admin")) {
                if(args.length == 0) {
                    sender.sendMessage("§7/telroVio editor §8| §9Open the Custom Editor Menu");
                    sender.sendMessage("§7/telroVio give <player> <amount> §8| §9Give Table's");
                    sender.sendMessage("§7/telroVio reload §8| §9Reload the configuration");
                }
                if(args.length == 1) {
                    // The editor branch does nothing for a console sender, since the menu must be
                    // opened for a Player, and no reply is sent in that case.
                    if(args[0].equalsIgnoreCase("editor") && (sender instanceof Player)) {
                        Player player = (Player) sender;
                        Main.getInstance().getInGameEditor().open(player);

                        player.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§7The InGame Editor has been opened.");
                    }
                    if(args[0].equalsIgnoreCase("reload")) {
                        sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§aReloading the configuration..");
                        // The second message is sent only after reload returns, so it marks that
                        // the call has finished.
                        Main.getInstance().reload();
                        sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§aReloading complete.");
                    }
                }
                if(args.length == 3) {
                    if(args[0].equalsIgnoreCase("give")) {
                        String playerName = args[1];
                        String amountValue = args[2];
                        int amount;
                        try {
                            // Any text that is not a whole number, such as "abc" or "2.5", lands
                            // in the catch below.
                            amount = Integer.parseInt(amountValue);
                        }catch(Exception e) {
                            sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§e" + amountValue + " §7is not a valid number");
                            return false;
                        }
                        // Matches the full name exactly; a partial name gives null and the
                        // not-online reply.
                        Player player = Bukkit.getPlayerExact(playerName);
                        if(player == null) {
                            sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§e" + playerName + " §7is not online!");
                            return false;
                        }
                        // addItem returns the stacks that did not fit, keyed by argument index;
                        // dropping each at the player's location means a full inventory still
                        // receives the items.
                        Map<Integer,ItemStack> lostItems = player.getInventory().addItem(ItemStackUtils.getItem(Material.WORKBENCH,amount,0,Main.getInstance().getConfiguration().getMessage("ItemName")));
                        if(!lostItems.isEmpty()) {
                            for(ItemStack itemStack:lostItems.values()) {
                                player.getWorld().dropItem(player.getLocation(),itemStack);
                            }
                        }
                        // The reply echoes the raw argument text, so an amount typed as "05" is
                        // shown as "05".
                        sender.sendMessage(Main.getInstance().getConfiguration().getPrefix() + "§e" + playerName + " §7received §6" + amountValue + "x §7( " + Main.getInstance().getConfiguration().getMessage("ItemName") + " §7)");
                    }
                }
            }
        }
        return true;
    }
}
