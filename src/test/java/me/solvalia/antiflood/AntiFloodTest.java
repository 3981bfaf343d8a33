/*
 * Tests the anti-flood login plug-in on the stub server. Each test calls enable() to build a fresh
 * server and plug-in. It then sends logins through the plug-in manager, runs commands and advances
 * ticks. Last, it checks AnzahlJoins, login results, kick messages and the lines collected in
 * console. Broadcasts and command replies both reach that one list in call order, so assertions
 * pick lines by their index.
 */
package me.solvalia.antiflood;

import static org.bukkit.event.player.PlayerLoginEvent.Result.ALLOWED;
import static org.bukkit.event.player.PlayerLoginEvent.Result.KICK_OTHER;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AntiFloodTest {

    /**
     * JUnit gives each test a new empty directory, so config.yml is absent unless the test writes
     * it before enable().
     */
    @TempDir
    File dir;
    final List<String> console = new ArrayList<>();
    Server server;
    antiflood plugin;

    /**
     * A second call replaces both server and plug-in but keeps dir, so the new plug-in reads the
     * config.yml the old one saved. The old timer stays on the discarded server and never ticks
     * again.
     */
    void enable() {
        server = new Server(console::add);
        plugin = new antiflood();
        plugin.init(server, dir);
        plugin.onEnable();
    }

    /**
     * The permissions become the stub player's permission list. Handlers run synchronously, so the
     * returned event already holds the plug-in's verdict.
     */
    PlayerLoginEvent login(String name, boolean op, String... permissions) throws Exception {
        PlayerLoginEvent event = new PlayerLoginEvent(new Player(name, op, List.of(permissions)));
        server.getPluginManager().callEvent(event);
        return event;
    }

    boolean run(String command, String... args) {
        // Replies go to the same console list, and the boolean is onCommand's own result, which
        // the console runner would answer with the usage text.
        return plugin.onCommand(console::add, new Command(command), command, args);
    }

    /**
     * Each tick runs every scheduled task that is due, so n calls simulate n server ticks with no
     * real waiting.
     */
    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    String config() throws Exception {
        return Files.readString(new File(dir, "config.yml").toPath());
    }

    @Test
    void enableWritesDefaultsRegistersListenerAndStartsTimer() throws Exception {
        enable();
        // The count holds at 1 through tick 199 and drops at tick 200, so the reduce timer first
        // runs on the 200th tick after enabling, matching ReduceRateTicks: 200.
        assertTrue(config().matches("AntiFlood:\n  Active: true\n  OnlyOP: false\n  Message:\n(?s).*OnlyOPMsg.*KickMsg.*ActMsg.*DeActMsg.*MaxJoin: 5\n  ReduceRateTicks: 200\n"));
        login("a", false);
        ticks(199);
        assertEquals(1, plugin.AnzahlJoins);
        ticks(1);
        assertEquals(0, plugin.AnzahlJoins);
    }

    @Test
    void floodLockAnnouncesThenRefusesAndCounts() throws Exception {
        enable();
        run("setflood", "2");
        login("a", false);
        assertEquals(ALLOWED, login("b", false).getResult());
        // The announcement is at index 1 because one console line comes before it; it appears when
        // b is let in, not when b is refused.
        assertEquals("§4[AutoAntiFlood] §9Only members are able to join cause of floods!", console.get(1));
        assertTrue(login("c", false).getKickMessage().startsWith("§4[AutoAntiFlood]\n§9Sorry c, only members"));
        // Three logins give 5, so the test expects the count to rise by more than one per login
        // once the lock is on, refused logins included.
        assertEquals(5, plugin.AnzahlJoins);
    }

    @Test
    void operatorsAndBypassHoldersGetInUncounted() throws Exception {
        enable();
        run("setflood", "1");
        login("a", false);
        assertEquals(ALLOWED, login("op", true).getResult());
        assertEquals(ALLOWED, login("vip", false, "aaf.bypass").getResult());
        assertEquals(3, plugin.AnzahlJoins);
    }

    @Test
    void onlyOpRefusesEveryNonOperator() throws Exception {
        enable();
        assertTrue(run("onlyop", "on"));
        // Holding aaf.bypass does not get past OnlyOP, and the kick message ends with the player's
        // name.
        assertEquals("§4[AutoAntiFlood]\n§9Please try again later, f", login("f", false, "aaf.bypass").getKickMessage());
        assertEquals(ALLOWED, login("op", true).getResult());
        assertTrue(run("onlyop", "off"));
        assertEquals(ALLOWED, login("g", false).getResult());
        // Only the "on" switch leaves a line at index 0; the earlier logins add nothing to
        // console.
        assertEquals("§4[AutoAntiFlood] §9Only OPs are allowed to join the server from now on!", console.get(0));
    }

    @Test
    void timerCapsTheCountThenEndsTheLockAndResets() throws Exception {
        enable();
        run("setflood", "2");
        for (String name : "abcdefghij".split("")) {
            login(name, false);
        }
        ticks(200);
        // Ten logins against a limit of 2 read 7 at tick 200, 2 at tick 1200 and 0 at tick 1400.
        // The "free for all" broadcast comes only once the count reaches 0.
        assertEquals(7, plugin.AnzahlJoins);
        ticks(1000);
        assertEquals(2, plugin.AnzahlJoins);
        ticks(200);
        assertEquals(0, plugin.AnzahlJoins);
        assertEquals("§4[AutoAntiFlood] §rServer is free for all again!", console.get(2));
    }

    @Test
    void antifloodShowsVersionSwitchesAndStatus() throws Exception {
        enable();
        assertTrue(run("antiflood"));
        assertTrue(run("antiflood", "off"));
        login("a", false);
        assertTrue(run("antiflood", "status"));
        assertTrue(run("antiflood", "on"));
        login("a", false);
        assertFalse(run("antiflood", "a", "b"));
        assertFalse(run("antiflood", "x"));
        // "Status: 0/5" after a login made while switched off shows that such logins are not
        // counted. The two false-returning calls leave one line, since "x" adds nothing.
        assertEquals(List.of("§4[AutoAntiFlood] §9AutoAntiFlood v0.9 developed by exampledev", "AutoAntiFlood disabled!",
                "§4[AutoAntiFlood] §9Status: 0/5", "AutoAntiFlood enabled!", "§4Too much arguments!"), console);
    }

    @Test
    void setfloodAppliesAtTheNextLoginAndRefusesNonDigits() throws Exception {
        enable();
        assertTrue(run("setflood", "1"));
        // "-2" is refused, so the limit stays at 1.
        assertFalse(run("setflood", "-2"));
        login("a", false);
        // The new limit takes effect at once, without re-enabling: the second login is already
        // refused.
        assertEquals(KICK_OTHER, login("b", false).getResult());
    }

    @Test
    void setfloodrateIsSavedAndAppliesFromTheNextEnable() throws Exception {
        enable();
        assertTrue(run("setfloodrate", "20"));
        assertFalse(run("setfloodrate", "x"));
        // The rate of 20 is read only by this second plug-in, from the file the first one saved.
        enable();
        login("a", false);
        login("b", false);
        ticks(220);
        assertEquals(0, plugin.AnzahlJoins);
    }

    @Test
    void configIsReadBackAndFilledInOnRestart() throws Exception {
        // A partial config whose KickMsg uses %player%.
        Files.writeString(new File(dir, "config.yml").toPath(), "AntiFlood:\n  MaxJoin: 1\n  Message:\n    KickMsg: Go away %player%\n");
        enable();
        // The saved file keeps the user's MaxJoin 1 and gains the missing defaults such as Active:
        // true.
        assertTrue(config().contains("MaxJoin: 1") && config().contains("Active: true"));
        login("a", false);
        // %player% becomes the refused player's name, after the red prefix line and the blue
        // colour code.
        assertEquals("§4[AutoAntiFlood]\n§9Go away b", login("b", false).getKickMessage());
    }
}
