/*
 * Handles /bungeenews and its alias bn, dispatching on the first argument without regard to case.
 * set, edit, reset and reload need bungeenews.config; start and stop need bungeenews.use; send or
 * s needs bungeenews.chat. Each check goes through hasPerm, which notifies the sender on failure.
 * Message text starts at a fixed argument index and is passed to the managers, which do the file
 * work. No arguments, or an unknown subcommand, prints help limited to the sender's permissions.
 */
package de.selsarel.messages;

import de.selsarel.configuration.Config;
import de.selsarel.bungeenews.messages.MessageManager;
import de.selsarel.bungeenews.motd.MotdManager;
import de.selsarel.bungeenews.utils.Utils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class Commands extends Command {

	@SuppressWarnings("deprecation")
	public Commands() {
		// A null permission leaves the command open to every sender, so the per-subcommand hasPerm
		// checks are the only gate.
		super("bungeenews",null,"bn");
	}
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		
		if(args.length == 0) {
			sendHelp(sender);
		}
		else if(args[0].equalsIgnoreCase("set")) {
				if(!hasPerm(sender, "config")) {return;}
				// For "set" alone, args[1] throws and the empty catch swallows it, so the usage
				// text below is shown. "set message", with a valid category but no text, also
				// reaches that usage.
				if(args.length <=2) {
					try {
							if (!args[1].equalsIgnoreCase("message") && !args[1].equalsIgnoreCase("motd")) {
								Utils.sM(sender, "§cWrong category! §aUse §6message §aor §emotd");
								return;
							}
					}
					catch (Exception e) {
							
					}
					
				}
				// The text starts at index 2, so "/bn set motd Hello" passes the arguments from
				// "Hello" onward.
				if(args.length > 2) {
					if(args[1].equalsIgnoreCase("message")) {
						MessageManager.addMessage(sender, args, 2);
					}
					else if(args[1].equalsIgnoreCase("motd")) {
						MotdManager.addMotd(sender, args, 2);
					}
					else {
						Utils.sM(sender, "§cWrong category! §aUse §6message §aor §emotd");
						return;
					}
						
				} else {
				Utils.sM(sender, "§eUse: §8/§7BungeeNews §6set §8<§aCategory§8> §8<§aMessage§8>");
				return;
				}
		}
			else if (args[0].equalsIgnoreCase("edit")) {
				if(!hasPerm(sender, "config")) {return;}
				// Every path in this block returns. A wrong category, a non-number or missing text
				// each get a message, and "edit" alone lands in the catch.
				if(args.length <=3) {
					try {
							if (!args[1].equalsIgnoreCase("message") && !args[1].equalsIgnoreCase("motd")) {
								Utils.sM(sender, "§cWrong category! §aUse §6message §aor §emotd");
								return;	
							}
							
							if(!Utils.isNumeric(args[2])) {
								Utils.sM(sender, "§cYou have to use a number instead! §8/§eBungeeNews §6edit §8<§aNumber§8> §8<§eMessage§8>");
								return;
							} else {
							Utils.sM(sender, "§aUse §8/§eBungeeNews §6edit §8<§aCategory§8> §8<§aNumber§8> §8<§eMessage§8>");
							return;	
							}
							
					}
						catch (Exception e) {
							Utils.sM(sender, "§aUse §8/§eBungeeNews §6edit §8<§aCategory§8> §8<§aNumber§8> §8<§eMessage§8>");
							return;	
						}
				}
				// args[2] is the entry number and the text starts at index 3; the managers check
				// the number against the stored entries.
				if(args.length > 3) {
					if(args[1].equalsIgnoreCase("message")) {
							MessageManager.editMessage(sender, args[2], args, 3, MessageManager.filename);
					}
					else if(args[1].equalsIgnoreCase("motd")) {
						MotdManager.editMotd(sender, args[2], args, 3, MotdManager.filename);
					}
					else {
						Utils.sM(sender, "§cWrong category! §aUse §6message §aor §emotd");
						return;
					}
						
				} else {
					Utils.sM(sender, "§aUse §8/§eBungeeNews §6edit §8<§aCategory§8> §8<§aNumber§8> §8<§eMessage§8>");
					return;
				}
		}
			else if (args[0].equalsIgnoreCase("reset")) {
				if(!hasPerm(sender, "config")) {return;}
				// With only "reset", args[1] throws and is ignored, so the sender sees the usage
				// text below.
				if (args.length < 2) {
					try {
						if (!args[1].equalsIgnoreCase("message") && !args[1].equalsIgnoreCase("motd")) {
							Utils.sM(sender, "§cWrong category! §aUse §6message §aor §emotd");
							return;
						}
					} catch (Exception e) {
						
					}
				}

				// Exactly one category word is accepted; extra words show usage instead of
				// resetting anything.
				if (args.length == 2) {
					if (!args[1].equalsIgnoreCase("message") && !args[1].equalsIgnoreCase("motd")) {
						Utils.sM(sender, "§cWrong category! §aUse §6message §aor §emotd");
						return;
					} else if (args[1].equalsIgnoreCase("message")) {
						MessageManager.resetMessages(sender, MessageManager.filename);
					} else if (args[1].equalsIgnoreCase("motd")) {
						MotdManager.resetMotds(sender, MotdManager.filename);
					}
				} else {
					Utils.sM(sender, "§aUse: §8/§6BungeeNews §ereset §8<§aCategory§8>");
				}
		}else if (args.length == 1 && args[0].equalsIgnoreCase("stop")) {
			if(!hasPerm(sender, "use")) {return;}
			MessageManager.onStop(sender);
		}
		else if (args.length == 1 && args[0].equalsIgnoreCase("start")) {
			if(!hasPerm(sender, "use")) {return;}
			MessageManager.onStart(sender);
		}
		else if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
			if(!hasPerm(sender, "config")) {return;}
			Config.reloadConfig(sender);
		}
		else if(args[0].equalsIgnoreCase("send") || args[0].equalsIgnoreCase("s")){
			if(!hasPerm(sender, "chat")) {return;}
			// args[1] names the recipient and the text starts at index 2, so at least three
			// arguments are needed.
			if(args.length < 3) {
				Utils.sM(sender, "§aUse §8/§eBn §asend §8<§ePlayername§8> §8<§aMessage§8>");	
				return;
			}
			else if(args.length >=3) {
				MessageManager.sendMessage(sender, args[1], args);
			}
		}
		else {
			sendHelp(sender);
		}
	}
	
	/**
	 * Prefixes the node with "bungeenews." and sends the no-permission notice itself, so callers
	 * only need to return on false.
	 */
	public static boolean hasPerm(CommandSender sender, String permission) {
		if(sender.hasPermission("bungeenews."+permission)) {
			return true;
		} else {
			Utils.noPerm(sender);
			return false;
		}
	}
	
	public static void sendHelp(CommandSender sender) {
		// Checked from widest to narrowest: both permissions show every option, either one alone
		// shows its own subset, and neither gets the no-permission notice.
		if(sender.hasPermission("bungeenews.use") && sender.hasPermission("bungeenews.config")) {
			sender.sendMessage(new TextComponent(""));
			Utils.sM(sender, "§aUse §8/§eBungeeNews \n§6Options: "
					+ "\n§aset §8| §aSet a message or motd "
					+ "\n§6edit §8| §eEdit a existing message or motd "
					+ "\n§creset §8| §cReset all messages or motds "
					+ "\n§2reload §8| §aReload the config file"
					+ "\n§astart §8| Start the messages "
					+ "\n§4stop §8| §cStop the messages");
			return;
		} 
		
		if(sender.hasPermission("bungeenews.config")) {
			Utils.sM(sender, "§aUse §8/§eBungeeNews \n§6Options: "
					+ "\n§aset §8| §aSet a message or motd "
					+ "\n§6edit §8| §eEdit a existing message or motd "
					+ "\n§creset §8| §cReset all messages "
					+ "\n§2reload §8| §aReload the config file");
			return;
		} 
		else if(sender.hasPermission("bungeenews.use")) {
			Utils.sM(sender, "§aUse §8/§eBungeeNews \n§6Options: "
					+ "\n§astart §8| Start the messages "
					+ "\n§4stop §8| §cStop the messages");
			return;
		} else {
			Utils.noPerm(sender);
		}
	}
}
