/*
 * Plugin entry point that owns the join counter raised by JoinListener. On enable it registers the
 * listener, writes default settings and starts a repeating task that lowers the counter by one per
 * period, caps it, and broadcasts the end of a flood lock once it drops below MaxJoin. The
 * commands change and save the same settings. The listener reads them at every login, so Active,
 * OnlyOP and MaxJoin take effect at once, while ReduceRateTicks is read only when the timer is
 * scheduled.
 */
package me.solvalia.antiflood;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class antiflood extends JavaPlugin {

    /**
     * Counted logins in the current window. JoinListener raises it, the timer lowers it, and it
     * never goes below zero because the decrement is guarded and resets go to 0.
     */
    public Integer AnzahlJoins = 0;
    /**
     * Snapshot taken before each decrement so the timer can tell when the counter crosses below
     * MaxJoin.
     */
    public Integer OldJoins = 0;

    @Override
    public void onEnable() {
        // Plugin startup logic
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new JoinListener(this), this);
        loadConfig();
        // Periodically lowers the join counter and announces when the flood lock ends
        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void run() {
                OldJoins = AnzahlJoins;
                if (AnzahlJoins > 0){
                    AnzahlJoins--;
                }
                // The cap bounds how long a lock outlasts a flood. With MaxJoin 5 the counter tops
                // out at 10 and needs six periods (9, 8, 7, 6, 5, 4) to get below the limit.
                if (AnzahlJoins > getConfig().getInt("AntiFlood.MaxJoin") + 5){
                    AnzahlJoins = getConfig().getInt("AntiFlood.MaxJoin") + 5;
                }
                // Fires only on the period where the counter crosses from at or above MaxJoin to
                // below it, e.g. 5 down to 4. Resetting to 0 then clears what remains, so the next
                // lock needs a full MaxJoin logins.
                if (OldJoins >= getConfig().getInt("AntiFlood.MaxJoin") && AnzahlJoins < getConfig().getInt("AntiFlood.MaxJoin")){
                    String deactmessage;
                    deactmessage = ChatColor.DARK_RED + "[AutoAntiFlood] " + ChatColor.RESET + getConfig().getString("AntiFlood.Message.DeActMsg");
                    getServer().broadcastMessage(deactmessage);
                    AnzahlJoins = 0;
                }
            }

    };
    // The first run comes after 200 ticks. The period is taken from the configuration only here,
    // so a rate saved by setfloodrate does not change the running task.
    runnable.runTaskTimer(this, 200,getConfig().getInt("AntiFlood.ReduceRateTicks"));
    }

    @Override
    public void onDisable() {
    }

    /**
     * addDefault with copyDefaults(true) adds only the keys missing from the file and keeps values
     * already set. saveConfig then writes the merged result back.
     */
    public void loadConfig(){
        getConfig().addDefault("AntiFlood.Active",true);
        getConfig().addDefault("AntiFlood.OnlyOP",false);
        getConfig().addDefault("AntiFlood.Message.OnlyOPMsg","Please try again later, %player%");
        getConfig().addDefault("AntiFlood.MaxJoin",5);
        getConfig().addDefault("AntiFlood.ReduceRateTicks",200);
        getConfig().addDefault("AntiFlood.Message.KickMsg","Sorry %player%, only members are able to join because of floods.\nPlease try again later!");
        getConfig().addDefault("AntiFlood.Message.ActMsg","Only members are able to join cause of floods!");
        getConfig().addDefault("AntiFlood.Message.DeActMsg","Server is free for all again!");
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Commands are chosen by name. Returning false makes Bukkit show the command's usage text.
        if (cmd.getName().equalsIgnoreCase("antiflood")){
            if(args.length == 0){
                sender.sendMessage(ChatColor.DARK_RED + "[AutoAntiFlood] " + ChatColor.BLUE + "AutoAntiFlood v0.9 developed by exampledev");
                return true;
            } else if(args.length == 1) {
                if(args[0].equalsIgnoreCase("on")){
                   getConfig().set("AntiFlood.Active",true);
                   saveConfig();
                   sender.sendMessage("AutoAntiFlood enabled!");
                   return true;
                } else if(args[0].equalsIgnoreCase("off")){
                    getConfig().set("AntiFlood.Active",false);
                    saveConfig();
                    sender.sendMessage("AutoAntiFlood disabled!");
                    return true;
                } else if(args[0].equalsIgnoreCase("status")){
                    Integer max;
                    max = getConfig().getInt("AntiFlood.MaxJoin");
                    sender.sendMessage(ChatColor.DARK_RED + "[AutoAntiFlood] " + ChatColor.BLUE + "Status: " + AnzahlJoins + "/" + max);
                    return true;
                } else {
                    return false;
                }
            } else {
                sender.sendMessage(ChatColor.DARK_RED + "Too much arguments!");
                return false;
            }
        } else if (cmd.getName().equalsIgnoreCase("setflood")){
            if(args.length == 1){
                // Only strings of digits pass, so a minus sign or letters return false before
                // parsing.
                if(!args[0].matches("\\d*")){return false;}
                Integer floodlimit;
                floodlimit = Integer.parseInt(args[0]);
                if (floodlimit >= 0){
                    // The counter is not reset. Raising MaxJoin from 5 to 10 while the counter is
                    // 7 ends refusals at the next login, since 7 is below 10.
                    getConfig().set("AntiFlood.MaxJoin",floodlimit);
                    saveConfig();
                    sender.sendMessage(ChatColor.DARK_RED + "[AutoAntiFlood] " + ChatColor.BLUE + "Ok!");
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (cmd.getName().equalsIgnoreCase("onlyop")){
            if(args.length == 1){
                if(args[0].equalsIgnoreCase("on")){
                    getConfig().set("AntiFlood.OnlyOP",true);
                    saveConfig();
                    getServer().broadcastMessage(ChatColor.DARK_RED + "[AutoAntiFlood] " + ChatColor.BLUE + "Only OPs are allowed to join the server from now on!");
                    return true;
                } else if(args[0].equalsIgnoreCase("off")){
                    getConfig().set("AntiFlood.OnlyOP",false);
                    saveConfig();
                    getServer().broadcastMessage(ChatColor.DARK_RED + "[AutoAntiFlood] " + ChatColor.BLUE + "All are allowed to join the Server again!");
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (cmd.getName().equalsIgnoreCase("setfloodrate")){
            if(args.length == 1){
                if(!args[0].matches("\\d*")){return false;}
                Integer floodrate;
                floodrate = Integer.parseInt(args[0]);
                if (floodrate >= 0){
                    // The saved rate is used only when the timer is scheduled again at the next
                    // enable.
                    getConfig().set("AntiFlood.ReduceRateTicks",floodrate);
                    saveConfig();
                    sender.sendMessage(ChatColor.DARK_RED + "[AutoAntiFlood] " + ChatColor.BLUE + "Ok!");
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Command names not handled above fall through to false.
        return false;
    }
}
