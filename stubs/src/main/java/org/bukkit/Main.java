// Stand-in for the game server: a console that loads one plug-in jar and runs it at 20 ticks a second.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Main {

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) description.get("commands");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        // Strips the colour codes that a real console shows as colours.
        CommandSender console = message -> System.out.println(message.replaceAll("\u00A7.", ""));
        Server server = new Server(console);
        plugin.init(server, new File("plugins", (String) description.get("name")));
        plugin.onEnable();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        }).start();
        while (true) {
            // Sleeps a fixed 50 ms before each tick, so ticks fall below 20 a second as work
            // grows. The game server times ticks against the clock and catches up.
            Thread.sleep(50);
            server.tick();
            for (String line; (line = lines.poll()) != null; ) {
                String[] words = line.trim().split("\\s+");
                try {
                    if (words[0].equals("stop")) {
                        plugin.onDisable();
                        System.exit(0);
                    } else if (words[0].equals("login") && words.length > 1) {
                        List<String> permissions = Arrays.asList(words).subList(2, words.length);
                        PlayerLoginEvent event = new PlayerLoginEvent(new Player(words[1], permissions.contains("op"), permissions));
                        server.getPluginManager().callEvent(event);
                        console.sendMessage(words[1] + (event.getResult() == PlayerLoginEvent.Result.ALLOWED ? " logged in" : " was refused: " + event.getKickMessage()));
                    } else if (commands.containsKey(words[0])) {
                        if (!plugin.onCommand(console, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
                            console.sendMessage(commands.get(words[0]).get("usage").replace("<command>", words[0]));
                        }
                    } else {
                        console.sendMessage("Unknown command. Type one of " + commands.keySet() + ", login NAME [op] [PERMISSION...] or stop");
                    }
                } catch (Exception e) {
                    console.sendMessage("Error: " + e);
                }
            }
        }
    }
}
