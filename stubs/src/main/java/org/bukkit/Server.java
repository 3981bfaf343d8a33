// Stand-in for the game server's plug-in API: the server a plug-in runs on, with its ticks.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public class Server {

    private record Task(Runnable runnable, long first, long period) { }

    private final CommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final List<Task> tasks = new ArrayList<>();
    private long ticks;

    public Server(CommandSender console) {
        this.console = console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Logger getLogger() {
        return Logger.getLogger("Server");
    }

    public void broadcastMessage(String message) {
        console.sendMessage(message);
    }

    /** Runs the task first after delay ticks, then every period ticks. */
    public void schedule(Runnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, ticks + delay, period));
    }

    public void tick() {
        ticks++;
        for (Task task : List.copyOf(tasks)) {
            if (ticks >= task.first() && (ticks - task.first()) % Math.max(task.period(), 1) == 0) {
                task.runnable().run();
            }
        }
    }
}
