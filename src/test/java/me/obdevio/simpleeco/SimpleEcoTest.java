/*
 * Drives SimpleEco end to end. A StandInServer holding Alice and Bob is set as the Bukkit server
 * once, and a local ProfileService answers name lookups. Before each test, a new temporary data
 * folder gets the default config with the lookup pointed at that service, and then onEnable runs.
 * Each test then calls the registered Economy as a consumer plug-in would and checks the SQLite
 * file directly through ExampleHost.read. Because the folder is new for each test, every test
 * starts with an empty table, and the tests expect a starting balance of 100.
 */
package me.obdevio.simpleeco;

import static net.milkbowl.vault.economy.EconomyResponse.ResponseType.FAILURE;
import static net.milkbowl.vault.economy.EconomyResponse.ResponseType.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.ExampleHost;
import host.ProfileService;
import host.StandInServer;

import me.obdevio.simpleeco.utils.UUIDFetcher;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts SimpleEco as a server does, on the stand-ins, and takes its Economy as a consumer
 * plug-in does.
 */
class SimpleEcoTest {

    /**
     * nameUUIDFromBytes gives the same UUID for the same name on every run, so rows can be looked
     * up by ALICE.toString().
     */
    static final UUID ALICE = UUID.nameUUIDFromBytes("Alice".getBytes(StandardCharsets.UTF_8));
    static final UUID BOB = UUID.nameUUIDFromBytes("Bob".getBytes(StandardCharsets.UTF_8));
    // Known to the profile service, never seen by this server
    static final UUID CAROL = UUID.nameUUIDFromBytes("Carol".getBytes(StandardCharsets.UTF_8));
    // Plays as Dave, then as David after a name change
    static final UUID DAVE = UUID.nameUUIDFromBytes("Dave".getBytes(StandardCharsets.UTF_8));

    /**
     * These are shared by all tests, so players added inside one test, such as Dave and David, are
     * still there in later ones.
     */
    static StandInServer server;
    static ProfileService profiles;
    static OfflinePlayer alice;
    static OfflinePlayer bob;

    /**
     * JUnit gives each test its own empty folder, so no rows carry over from one test to the next.
     */
    @TempDir
    File dataFolder;
    SimpleEco plugin;
    Economy economy;

    @BeforeAll
    static void startServer() throws Exception {
        server = new StandInServer();
        alice = server.addPlayer("Alice", ALICE);
        bob = server.addPlayer("Bob", BOB);
        // Set before any enable, so code that asks Bukkit for an offline player gets this server.
        Bukkit.setServer(server);
        // Carol is given to the profile service but never added to the server. This lets a test
        // separate a name the service resolves from a player this server has seen.
        profiles = new ProfileService(Map.of("Alice", ALICE, "Bob", BOB, "Carol", CAROL));
    }

    @AfterAll
    static void stopServer() {
        profiles.stop();
    }

    @BeforeEach
    void enable() throws Exception {
        // Each enable registers a new Economy, and it replaces the previous provider in the
        // server's map, so load returns the one for this test.
        plugin = ExampleHost.enable(dataFolder, profiles.base());
        economy = server.load(Economy.class);
    }

    Object read(String column, Object accountId) throws Exception {
        return ExampleHost.read(dataFolder, column, accountId.toString());
    }

    /**
     * All four fields are compared, so a success must carry an empty message, not null.
     */
    static void assertResponse(EconomyResponse response, double amount, double balance, ResponseType type, String message) {
        assertEquals(amount, response.amount);
        assertEquals(balance, response.balance);
        assertEquals(type, response.type);
        assertEquals(message, response.errorMessage);
    }

    @Test
    void startWritesItsFilesAndRegistersTheEconomy() throws Exception {
        assertTrue(new File(dataFolder, "lang.yml").isFile());
        assertTrue(new File(dataFolder, "SimpleEco.db").isFile());
        // read throws SQLException when the table is absent, so getting null shows that the CREATE
        // ran.
        assertNull(read("balance", ALICE)); // the table is there, and empty
        assertEquals("SimpleEco", economy.getName());
        assertTrue(economy.isEnabled());
    }

    @Test
    void selectGivesNullOnAnSqlError() {
        // SQLite rejects the unknown column, and select logs the error and gives null instead of
        // throwing.
        assertNull(plugin.sql.select("noSuchColumn", "SimpleEco", "", "", ""));
    }

    @Test
    void currencyFollowsConfig() throws Exception {
        assertEquals("$1,234.50", economy.format(1234.5));
        // This overwrites the whole file. The second onEnable reads the new keys and registers a
        // new Economy, which the next load returns.
        Files.writeString(new File(dataFolder, "config.yml").toPath(),
                "currency_name: Euro\ncurrency_plural: Euros\ncurrency_format: '#,##0.0 EUR'\ndecimal_places: 1\n");
        SimpleEco restarted = new SimpleEco();
        restarted.setDataFolder(dataFolder);
        restarted.onEnable();
        Economy euros = server.load(Economy.class);
        // The pattern '#,##0.0 EUR' groups thousands and keeps one decimal, so 1234.5 becomes
        // 1,234.5 EUR.
        assertEquals("1,234.5 EUR", euros.format(1234.5));
        assertEquals(1, euros.fractionalDigits());
        assertEquals("Euro", euros.currencyNameSingular());
        assertEquals("Euros", euros.currencyNamePlural());
        assertTrue(euros.hasBankSupport());
    }

    @Test
    void createPlayerAccountWritesTheStartingBalance() throws Exception {
        assertTrue(economy.createPlayerAccount(alice));
        assertEquals(100.0, read("balance", ALICE));
        assertEquals("Alice", read("accountName", ALICE));
        economy.depositPlayer(alice, 5);
        // Creating the account again neither fails nor keeps the row: the balance of 105 goes back
        // to 100.
        assertTrue(economy.createPlayerAccount(alice)); // made again, the row starts over
        assertEquals(100.0, read("balance", ALICE));
    }

    @Test
    void hasAccountOnlyForPlayersWithARow() {
        economy.createPlayerAccount(alice);
        assertTrue(economy.hasAccount(alice));
        assertFalse(economy.hasAccount(bob));
        economy.createBank("Bob", alice);
        // The bank's id is "Bob-" followed by Alice's UUID, which differs from Bob's UUID text, so
        // Bob still has no row.
        assertFalse(economy.hasAccount(bob)); // a bank named like him is no account of his
        economy.createPlayerAccount(server.addPlayer("Dave", DAVE));
        // addPlayer with DAVE again replaces the entry under the same UUID with the name David.
        // The row is keyed by UUID, so the renamed player still finds it.
        assertTrue(economy.hasAccount(server.addPlayer("David", DAVE)));
    }

    @Test
    void getBalanceReadsTheRowOrZero() {
        economy.createPlayerAccount(alice);
        assertEquals(100.0, economy.getBalance(alice));
        assertEquals(0.0, economy.getBalance(bob));
        economy.createBank("Bob", alice);
        economy.bankDeposit("Bob", 40);
        // The 40 goes to the bank row, so Bob's own balance, with no row of his, stays 0.
        assertEquals(0.0, economy.getBalance(bob));
        economy.createPlayerAccount(server.addPlayer("Dave", DAVE));
        assertEquals(100.0, economy.getBalance(server.addPlayer("David", DAVE)));
    }

    @Test
    void hasCountsAnEqualBalanceAsEnough() {
        economy.createPlayerAccount(alice);
        assertTrue(economy.has(alice, 100));
        assertFalse(economy.has(alice, 100.01));
        // With no row, even 0 counts as not had, although getBalance reports 0 for the same
        // player.
        assertFalse(economy.has(bob, 0));
    }

    @Test
    void depositPlayerRaisesTheBalance() throws Exception {
        economy.createPlayerAccount(alice);
        assertResponse(economy.depositPlayer(alice, 25), 25, 125, SUCCESS, "");
        assertEquals(125.0, read("balance", ALICE));
    }

    @Test
    void withdrawPlayerLowersTheBalanceWithNoFloor() throws Exception {
        economy.createPlayerAccount(alice);
        // 100 minus 130 leaves -30, because nothing stops a balance from going below zero.
        assertResponse(economy.withdrawPlayer(alice, 130), 130, -30, SUCCESS, "");
        assertEquals(-30.0, read("balance", ALICE));
    }

    @Test
    void createBankWritesARowOwnedByThePlayer() throws Exception {
        // The apostrophes check that such a name still reaches the table intact.
        assertResponse(economy.createBank("O'Neil's", alice), 0, 0, SUCCESS, "");
        String accountId = "O'Neil's-" + ALICE;
        assertEquals("O'Neil's", read("accountName", accountId));
        assertEquals(ALICE.toString(), read("playerId", accountId));
        // The members are stored as text: the owner's UUID inside braces.
        assertEquals("{" + ALICE + "}", read("bankMembers", accountId));
        assertEquals(0.0, read("balance", accountId));
    }

    @Test
    void deleteBankReportsWhatItHeld() throws Exception {
        economy.createBank("Gold", alice);
        economy.bankDeposit("Gold", 40);
        economy.createBank("Gold", bob); // a second bank of that name
        // Bank names match ignoring case. "gold" removes Alice's Gold only and reports its 40 as
        // the amount, with a balance of 0.
        assertResponse(economy.deleteBank("gold"), 40, 0, SUCCESS, "");
        assertNull(read("balance", "Gold-" + ALICE));
        assertEquals(0.0, read("balance", "Gold-" + BOB));
        economy.createPlayerAccount(alice);
        economy.createBank("Alice", alice);
        // "Alice" names both a player row and a bank, and the delete removes only the bank.
        assertResponse(economy.deleteBank("Alice"), 0, 0, SUCCESS, "");
        assertEquals(100.0, read("balance", ALICE)); // her own account stays
    }

    @Test
    void bankBalanceReadsTheBankOrZero() {
        economy.createBank("Gold", alice);
        economy.bankDeposit("Gold", 40);
        assertResponse(economy.bankBalance("GOLD"), 0, 40, SUCCESS, "");
        // An unknown bank is a success with a balance of 0, while bankHas below fails for it.
        assertResponse(economy.bankBalance("Iron"), 0, 0, SUCCESS, "");
    }

    @Test
    void bankHasCountsAnEqualBalanceAsEnough() {
        economy.createBank("Gold", alice);
        economy.bankDeposit("Gold", 50);
        assertResponse(economy.bankHas("Gold", 50), 0, 50, SUCCESS, "");
        assertResponse(economy.bankHas("Gold", 50.01), 0, 50, FAILURE, "Insufficient funds.");
        assertResponse(economy.bankHas("Iron", 0), 0, 0, FAILURE, "Insufficient funds.");
    }

    @Test
    void bankDepositAndWithdrawChangeTheBalance() throws Exception {
        economy.createBank("Gold", alice);
        economy.createBank("Gold", bob); // a second bank of that name
        assertResponse(economy.bankDeposit("Gold", 50), 50, 50, SUCCESS, "");
        assertEquals(50.0, read("balance", "Gold-" + ALICE));
        // 50 minus 70 gives -20 on Alice's Gold, and Bob's Gold of the same name stays at 0.
        assertResponse(economy.bankWithdraw("Gold", 70), 70, -20, SUCCESS, "");
        assertEquals(-20.0, read("balance", "Gold-" + ALICE));
        assertEquals(0.0, read("balance", "Gold-" + BOB));
    }

    @Test
    void isBankOwnerOnlyForTheOwner() {
        economy.createBank("Gold", alice);
        assertResponse(economy.isBankOwner("Gold", alice), 0, 0, SUCCESS, "");
        assertResponse(economy.isBankOwner("Gold", bob), 0, 0, FAILURE, "That player does not own this bank.");
        assertResponse(economy.isBankOwner("Iron", alice), 0, 0, FAILURE, "That player does not own this bank.");
        assertEquals(ALICE, plugin.eco.getBankOwner("Gold").getUniqueId());
        assertNull(plugin.eco.getBankOwner("Iron"));
        economy.createPlayerAccount(alice);
        economy.createBank("Alice", bob);
        // Bob owns the bank named Alice, even though a player row for Alice also exists.
        assertResponse(economy.isBankOwner("Alice", bob), 0, 0, SUCCESS, "");
    }

    @Test
    void isBankMemberOnlyForMembers() {
        economy.createBank("Gold", alice);
        assertResponse(economy.isBankMember("Gold", alice), 0, 0, SUCCESS, "");
        assertResponse(economy.isBankMember("Gold", bob), 0, 0, FAILURE, "That player is not a member of this bank.");
        assertResponse(economy.isBankMember("Iron", alice), 0, 0, FAILURE, "That player is not a member of this bank.");
        economy.createBank("Gold", bob); // a second bank of that name: "Gold" is still Alice's
        // Looking up "Gold" finds Alice's bank, so Bob, as owner of the other Gold, is still not a
        // member.
        assertResponse(economy.isBankMember("Gold", bob), 0, 0, FAILURE, "That player is not a member of this bank.");
    }

    @Test
    void getBanksListsBanksAndNoPlayers() {
        economy.createPlayerAccount(alice);
        economy.createBank("Gold", alice);
        economy.createBank("Iron", bob);
        // Sorted because the order in which getBanks returns names is not relied on.
        assertEquals(List.of("Gold", "Iron"), economy.getBanks().stream().sorted().toList());
        assertTrue(plugin.eco.isBank("gold"));
        assertFalse(plugin.eco.isBank("Copper"));
        assertFalse(plugin.eco.isBank("alice")); // a player, not a bank
    }

    @Test
    void topBalancesAreTheTenHighestFirst() {
        // With no rows at all, the top list is null rather than empty.
        assertNull(plugin.eco.getTopBalances());
        // This makes 11 banks, Bank0 to Bank10, holding 0 to 100. The top ten leave out Bank0, and
        // key 0 holds Bank10 with 100.0.
        for (int i = 0; i <= 10; i++) {
            economy.createBank("Bank" + i, alice);
            economy.bankDeposit("Bank" + i, i * 10);
        }
        HashMap<Integer, HashMap<String, Double>> top = plugin.eco.getTopBalances();
        assertEquals(10, top.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(Map.of("Bank" + (10 - i), (10 - i) * 10.0), top.get(i));
        }
    }

    @Test
    void nameOverloadsResolveTheNameWithTheProfileService() throws Exception {
        // Lower-case "alice" works because the profile service matches names ignoring case and
        // answers with Alice's UUID.
        assertTrue(economy.createPlayerAccount("alice"));
        assertEquals(100.0, read("balance", ALICE));
        assertTrue(economy.hasAccount("Alice"));
        assertTrue(economy.has("Alice", 100));
        assertResponse(economy.depositPlayer("Alice", 5), 5, 105, SUCCESS, "");
        assertResponse(economy.withdrawPlayer("Alice", 10), 10, 95, SUCCESS, "");
        assertEquals(95.0, economy.getBalance("Alice"));
        assertResponse(economy.createBank("Gold", "Alice"), 0, 0, SUCCESS, "");
        assertEquals(ALICE.toString(), read("playerId", "Gold-" + ALICE));
        assertResponse(economy.isBankOwner("Gold", "Alice"), 0, 0, SUCCESS, "");
        assertResponse(economy.isBankMember("Gold", "Alice"), 0, 0, SUCCESS, "");
    }

    @Test
    void namesThatCantBeResolvedGiveTheNeutralResult() throws Exception {
        economy.createPlayerAccount(alice);
        economy.createBank("Gold", alice);
        // The service answers 204 for Nobody, so getUUIDOf gives null.
        assertNotFound("Nobody"); // unknown to the profile service
        // Carol's UUID resolves, but the server has never seen it, so getOfflinePlayer gives a
        // player who has not played before.
        assertNotFound("Carol"); // never seen on this server
        // Nothing listens on port 1, so the lookup throws. lookup_url is static and shared, and
        // the next test's enable sets it back from config.
        UUIDFetcher.lookup_url = "http://127.0.0.1:1"; // the profile service can't be reached
        assertNotFound("Alice");
        assertEquals(100.0, read("balance", ALICE));
        // The failed createBank("Iron") left no row, so only Gold exists.
        assertEquals(List.of("Gold"), economy.getBanks());
    }

    void assertNotFound(String name) {
        assertFalse(economy.createPlayerAccount(name));
        assertFalse(economy.hasAccount(name));
        assertEquals(0.0, economy.getBalance(name));
        // Even an amount of 0 counts as not had for an unresolved name.
        assertFalse(economy.has(name, 0));
        for (EconomyResponse response : List.of(economy.depositPlayer(name, 5), economy.withdrawPlayer(name, 5),
                economy.createBank("Iron", name), economy.isBankOwner("Gold", name), economy.isBankMember("Gold", name))) {
            assertResponse(response, 0, 0, FAILURE, "Player not found.");
        }
    }

    @Test
    void worldOverloadsAreNotSupported() {
        List<Executable> calls = List.of(
                () -> economy.hasAccount("Alice", "world"), () -> economy.hasAccount(alice, "world"),
                () -> economy.getBalance("Alice", "world"), () -> economy.getBalance(alice, "world"),
                () -> economy.has("Alice", "world", 1), () -> economy.has(alice, "world", 1),
                () -> economy.withdrawPlayer("Alice", "world", 1), () -> economy.withdrawPlayer(alice, "world", 1),
                () -> economy.depositPlayer("Alice", "world", 1), () -> economy.depositPlayer(alice, "world", 1),
                () -> economy.createPlayerAccount("Alice", "world"), () -> economy.createPlayerAccount(alice, "world"));
        for (Executable call : calls) {
            // All twelve world overloads must throw with this exact message.
            assertEquals("SimpleEco keeps one account for all worlds.", assertThrows(UnsupportedOperationException.class, call).getMessage());
        }
    }
}
