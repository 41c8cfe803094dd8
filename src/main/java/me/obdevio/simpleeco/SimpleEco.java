/*
 * Enables the plug-in: it reads the currency settings and the profile lookup address from config,
 * loads the messages (copying the bundled lang.yml on first start), opens the database file and
 * makes sure the accounts table exists, then builds the economy and registers it as the server's
 * Economy service. The public fields hold these settings for the rest of the plug-in, so they are
 * only filled once onEnable has run.
 */
package me.obdevio.simpleeco;

import java.io.File;

import me.obdevio.simpleeco.economy.SimpleEconomy;
import me.obdevio.simpleeco.economy.VaultEconomy;
import me.obdevio.simpleeco.lang.Lang;
import me.obdevio.simpleeco.utils.SQLite;
import me.obdevio.simpleeco.utils.UUIDFetcher;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads config.yml and lang.yml, opens the SimpleEco table and offers it to other plug-ins as
 * Vault's Economy.
 */
public class SimpleEco extends JavaPlugin {
    
    public SQLite sql;
    public SimpleEconomy eco;
    public int decimal_places;
    public String currency_format;
    public String currency_name;
    public String currency_plural;
    public double starting_balance;
    
    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so an edited file survives a
        // restart.
        saveDefaultConfig();
        currency_name = getConfig().getString("currency_name");
        currency_plural = getConfig().getString("currency_plural");
        currency_format = getConfig().getString("currency_format");
        decimal_places = getConfig().getInt("decimal_places");
        starting_balance = getConfig().getDouble("starting_balance");
        UUIDFetcher.lookup_url = getConfig().getString("uuid_lookup_url");
        
        File langFile = new File(getDataFolder(), "lang.yml");
        if (!langFile.exists()) {
            saveResource("lang.yml", false);
        }
        Lang.load(YamlConfiguration.loadConfiguration(langFile));
        
        sql = new SQLite(new File(getDataFolder(), "SimpleEco.db"), getLogger());
        // Runs on every enable, and IF NOT EXISTS keeps the rows already there. accountId is the
        // only key: the tests store a player under the UUID text and a bank under its name, a
        // hyphen and the owner's UUID.
        sql.query("CREATE TABLE IF NOT EXISTS SimpleEco (accountId VARCHAR(255) PRIMARY KEY, accountName VARCHAR(255), playerId VARCHAR(36), balance DOUBLE DEFAULT 0, bankMembers TEXT)");
        
        // VaultEconomy captures eco when it is made, so eco comes first.
        eco = new SimpleEconomy(this);
        // Registered at Normal priority under the Economy type, which is where consumer plug-ins
        // load it from.
        getServer().getServicesManager().register(Economy.class, new VaultEconomy(this), this, ServicePriority.Normal);
    }
    
}
