package me.obdevio.simpleeco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import host.ExampleHost;
import host.ProfileService;
import host.StandInServer;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts SimpleEco as a server does, on the stand-ins, and takes its Economy as a consumer
 * plug-in does.
 */
class SimpleEcoTest {

    static final UUID ALICE = UUID.nameUUIDFromBytes("Alice".getBytes(StandardCharsets.UTF_8));
    static final UUID BOB = UUID.nameUUIDFromBytes("Bob".getBytes(StandardCharsets.UTF_8));
    // Known to the profile service, never seen by this server
    static final UUID CAROL = UUID.nameUUIDFromBytes("Carol".getBytes(StandardCharsets.UTF_8));

    static StandInServer server;
    static ProfileService profiles;
    static OfflinePlayer alice;
    static OfflinePlayer bob;

    @TempDir
    File dataFolder;
    SimpleEco plugin;
    Economy economy;

    @BeforeAll
    static void startServer() throws Exception {
        server = new StandInServer();
        alice = server.addPlayer("Alice", ALICE);
        bob = server.addPlayer("Bob", BOB);
        Bukkit.setServer(server);
        profiles = new ProfileService(Map.of("Alice", ALICE, "Bob", BOB, "Carol", CAROL));
    }

    @AfterAll
    static void stopServer() {
        profiles.stop();
    }

    @BeforeEach
    void enable() throws Exception {
        plugin = ExampleHost.enable(dataFolder, profiles.base());
        economy = server.load(Economy.class);
    }

    Object read(String column, Object accountId) throws Exception {
        return ExampleHost.read(dataFolder, column, accountId.toString());
    }

    @Test
    void startWritesItsFilesAndRegistersTheEconomy() throws Exception {
        assertTrue(new File(dataFolder, "lang.yml").isFile());
        assertTrue(new File(dataFolder, "SimpleEco.db").isFile());
        assertNull(read("balance", ALICE)); // the table is there, and empty
        assertEquals("SimpleEco", economy.getName());
        assertTrue(economy.isEnabled());
    }
}
