/*
 * Decides at each login whether to refuse the player, using the join counter kept on the plugin
 * object and settings re-read from its configuration every time. Each login that is not exempt
 * raises the counter. Once the counter reaches MaxJoin, later logins that are not exempt are
 * refused with the kick message, and the start of the lock is broadcast. Operators and holders of
 * the bypass permission are never counted or refused for flooding. With OnlyOP set, every
 * non-operator is refused with its own message. The plugin's timer task lowers the same counter.
 */
package me.solvalia.antiflood;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class JoinListener implements Listener {

    private antiflood plugin;

    public JoinListener(antiflood instance) {
        plugin = instance;
        plugin.getServer().getLogger().info("[AutoAntiFlood] Loading listener");
    }

    @EventHandler
    public void onPlayerJoin(PlayerLoginEvent event) {
        Player player = event.getPlayer();
        if (plugin.getConfig().getBoolean("AntiFlood.Active")){
            Boolean kicknow = true;
            Boolean isknown = false;
            Boolean onlyop;
            onlyop = plugin.getConfig().getBoolean("AntiFlood.OnlyOP");
            // Below the limit the login passes and is counted: with MaxJoin 5 and the counter at
            // 3, the player joins and the counter becomes 4.
            if (plugin.AnzahlJoins < plugin.getConfig().getInt("AntiFlood.MaxJoin")){
                kicknow = false;
            }
            if (player.isOp()){
                kicknow = false;
                isknown = true;
            }
            if (player.hasPermission("aaf.bypass")){
                kicknow = false;
                isknown = true;
            }
            // Refuses any non-operator whatever the counter says; isknown keeps this login from
            // being counted.
            if (onlyop && (!player.isOp())){
                    kicknow = false;
                    isknown = true;
                    String opmessage;
                    opmessage = plugin.getConfig().getString("AntiFlood.Message.OnlyOPMsg");
                    opmessage = opmessage.replaceAll("%player%",player.getName());
                    event.getResult();
                    event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
                    event.disallow(event.getResult(),ChatColor.DARK_RED + "[AutoAntiFlood]\n" + ChatColor.BLUE + opmessage);
                }
            // Refused logins still raise the counter, so a steady flood keeps the lock active; the
            // plugin's timer caps the counter at MaxJoin plus 5.
            if (kicknow){
                String kickmessage;
                kickmessage = plugin.getConfig().getString("AntiFlood.Message.KickMsg");
                kickmessage = kickmessage.replaceAll("%player%",player.getName());
                event.getResult();
                event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
                event.disallow(event.getResult(),ChatColor.DARK_RED + "[AutoAntiFlood]\n" + ChatColor.BLUE + kickmessage);
                plugin.AnzahlJoins++;
            }else if(!isknown){
                plugin.AnzahlJoins++;
            }
            // Limit reached: announce the flood lock and push the counter past the limit
            if(plugin.AnzahlJoins == plugin.getConfig().getInt("AntiFlood.MaxJoin")){
                String actmessage;
                actmessage = ChatColor.DARK_RED + "[AutoAntiFlood] " + ChatColor.BLUE + plugin.getConfig().getString("AntiFlood.Message.ActMsg");
                plugin.getServer().broadcastMessage(actmessage);
                // Adding 2 moves the counter off equality, so the broadcast fires once per lock.
                // With MaxJoin 5 the counter jumps from 5 to 7, and it takes three timer periods
                // (6, 5, 4) before the lock ends.
                plugin.AnzahlJoins = plugin.AnzahlJoins + 2;
            }
        }
    }
}
