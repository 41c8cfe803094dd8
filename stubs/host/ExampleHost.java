// Example host: does what a Bukkit server with Vault does for SimpleEco, on the stand-ins, and
// prints what a consumer plug-in gets from the Economy that SimpleEco registered.
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;

import me.obdevio.simpleeco.SimpleEco;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;

public final class ExampleHost {

    // Writes the plug-in's default config.yml into its data folder with the profile lookup
    // pointed at lookupUrl, then enables the plug-in as the server does.
    public static SimpleEco enable(File dataFolder, String lookupUrl) throws IOException {
        dataFolder.mkdirs();
        try (InputStream in = SimpleEco.class.getClassLoader().getResourceAsStream("config.yml")) {
            String config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(new File(dataFolder, "config.yml").toPath(),
                    config.replaceAll("(?m)^uuid_lookup_url:.*$", "uuid_lookup_url: " + lookupUrl));
        }
        SimpleEco plugin = new SimpleEco();
        plugin.setDataFolder(dataFolder);
        plugin.onEnable();
        return plugin;
    }

    // Reads one column of an account's row straight from the plug-in's SQLite file; null when
    // there is no such row.
    public static Object read(File dataFolder, String column, String accountId) throws SQLException {
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder, "SimpleEco.db"));
                PreparedStatement select = db.prepareStatement("SELECT " + column + " FROM SimpleEco WHERE accountId = ?")) {
            select.setString(1, accountId);
            try (ResultSet row = select.executeQuery()) {
                return row.next() ? row.getObject(1) : null;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        UUID alice = UUID.nameUUIDFromBytes("Alice".getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer();
        server.addPlayer("Alice", alice);
        Bukkit.setServer(server);
        ProfileService profiles = new ProfileService(Map.of("Alice", alice));
        File dataFolder = new File(args.length > 0 ? args[0] : "target/server/plugins/SimpleEco");
        try {
            enable(dataFolder, profiles.base());
            Economy economy = server.load(Economy.class);
            System.out.println("Economy registered: " + economy.getName() + ", enabled " + economy.isEnabled());
            System.out.println("Account made for Alice: " + economy.createPlayerAccount("Alice")
                    + ", balance " + economy.format(economy.getBalance("Alice")));
            System.out.println("Deposit of 25 to Alice: " + economy.depositPlayer("Alice", 25).type);
            System.out.println("Alice's balance in " + dataFolder + "/SimpleEco.db: " + read(dataFolder, "balance", alice.toString()));
        } finally {
            profiles.stop();
        }
    }
}
