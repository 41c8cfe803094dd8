/*
 * Stores player and bank balances in one SimpleEco SQL table and answers economy calls by running
 * queries through se.sql. A player row uses the player's UUID as both accountId and playerId,
 * while a bank row gets accountId bankName-ownerUUID, so every bank lookup separates the two with
 * accountId != playerId. Each overload that takes a player name first resolves it to a UUID with
 * UUIDFetcher, then to an OfflinePlayer, and rejects anyone who has never joined before handing
 * off to the OfflinePlayer overload that does the SQL. Bank names match case-insensitively and
 * only the first matching row is read or changed, so when two owners use the same name only one of
 * those banks is reachable.
 */
package me.obdevio.simpleeco.economy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.obdevio.simpleeco.SimpleEco;
import me.obdevio.simpleeco.utils.UUIDFetcher;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SimpleEconomy {
    
    /**
     * Plugin instance that supplies the config values (currency names, format pattern, decimal
     * places, starting balance) and the sql helper every query goes through.
     */
    private final SimpleEco se;
    
    public SimpleEconomy(SimpleEco instance) {
        this.se = instance;
    }
    
    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String sqlEscape(String value) {
        // Null stays null; for example Bob's becomes Bob''s, so the quote cannot end the
        // surrounding '...' literal early.
        return value == null ? null : value.replace("'", "''");
    }
    
    public boolean hasBankSupport() {
        // Banks are always reported as supported; they live in the same table as player accounts.
        return true;
    }
   
    public int fractionalDigits() {
        // Comes straight from config and is not derived from currency_format, so the two can
        // disagree.
        return se.decimal_places;
    }
    
    public String format(double amount) {
        // A new DecimalFormat is built from the configured pattern on every call; that pattern,
        // not fractionalDigits(), decides how many digits appear and how the value is rounded.
        DecimalFormat format = new DecimalFormat(se.currency_format);
        return format.format(amount);
    }

    public String currencyNamePlural() {
        return se.currency_plural;
    }

    public String currencyNameSingular() {
        return se.currency_name;
    }

    // Player Accounts

    public boolean hasAccount(String playerName) {
        UUID playerId;
        try {
            // Name resolution shared by every String overload: a lookup exception, a null UUID, or
            // a player who neither joined before nor is online ends in the method's failure value
            // (false, 0, or a bare return for updates) before any SQL runs.
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return false;
        }
        if (playerId == null) {
            return false;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return false;
        }
        return hasAccount(player);
    }
    
    public boolean hasAccount(OfflinePlayer op) {
        // Like has(), this looks the row up by accountId (the UUID), so a name change or a bank
        // of that name doesn't matter.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("accountId", "SimpleEco", "accountId = '" + op.getUniqueId() + "'", "", "");
        // Any returned row counts, and a null result from select is treated the same as no row.
        if (results == null || results.isEmpty()) {
            return false;
        }
        return true;
    }
    
    public double getBalance(String playerName) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return 0;
        }
        if (playerId == null) {
            return 0;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return 0;
        }
        return getBalance(player);
    }
    
    public double getBalance(OfflinePlayer op) {
        // Reads the balance column of the player row; 0 comes back both for a missing row and for
        // a value that won't parse, so a 0 here does not prove the account exists.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("balance", "SimpleEco", "accountId = '" + op.getUniqueId() + "'", "", "");
        if (results == null || results.isEmpty()) {
            return 0;
        }
        Double balance;
        try {
            // Row key 0 is taken as the first row; going through toString and parseDouble accepts
            // whatever numeric type the driver returned.
            balance = Double.parseDouble(results.get(0).get("balance").toString());
        } catch (Exception ex) {
            return 0;
        }
        return balance;
    }
    
    public HashMap<Integer,HashMap<String,Double>> getTopBalances() {
        // Ordered by balance descending and capped at 10 rows; there is no accountId != playerId
        // filter, so bank rows rank alongside players.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("accountName, balance", "SimpleEco", "", "", "balance DESC LIMIT 10");
        if (results == null || results.isEmpty()) {
            // Returns null, not an empty map, when the table has no rows, so callers must
            // null-check.
            return null;
        }
        HashMap<Integer,HashMap<String,Double>> accounts = new HashMap<>();
        Set<Integer> keys = results.keySet();
        for (Integer key:keys) {
            HashMap<String,Object> result = results.get(key);
            HashMap<String,Double> account = new HashMap<>();
            // Each result key maps to a one-entry map of account name to balance, e.g. key 0 ->
            // {Gold=250.0}; a balance that won't parse throws here rather than being caught.
            account.put(result.get("accountName").toString(), Double.parseDouble(result.get("balance").toString()));
            accounts.put(key, account);
        }
        return accounts;
    }
    
    public boolean has(String playerName, double amount) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return false;
        }
        if (playerId == null) {
            return false;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return false;
        }
        return has(player, amount);
    }
    
    public boolean has(OfflinePlayer op, double amount) {
        // Same lookup as getBalance, but a missing row or unreadable balance yields false instead
        // of comparing 0 with amount, so has(op, 0) is false for a player with no account.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("balance", "SimpleEco", "accountId = '" + op.getUniqueId() + "'", "", "");
        if (results == null || results.isEmpty()) {
            return false;
        }
        Double balance;
        try {
            balance = Double.parseDouble(results.get(0).get("balance").toString());
        } catch (Exception ex) {
            return false;
        }
        return (balance >= amount);
    }
    
    public void withdrawPlayer(String playerName, double amount) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return;
        }
        if (playerId == null) {
            return;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return;
        }
        withdrawPlayer(player, amount);
    }
    
    public void withdrawPlayer(OfflinePlayer op, double amount) {
        // The subtraction runs in SQL on the stored value, so no prior read is needed; callers
        // that require sufficient funds must check has() first, and an op without a row changes
        // nothing.
        se.sql.query("UPDATE SimpleEco SET balance = balance - " + amount + " WHERE accountId = '" + op.getUniqueId() + "'");
    }
    
    public void depositPlayer(String playerName, double amount) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return;
        }
        if (playerId == null) {
            return;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return;
        }
        depositPlayer(player, amount);
    }
    
    public void depositPlayer(OfflinePlayer op, double amount) {
        // Mirror of withdrawPlayer; the amount goes in as Double's string form, so a negative
        // amount lowers the balance.
        se.sql.query("UPDATE SimpleEco SET balance = balance + " + amount + " WHERE accountId = '" + op.getUniqueId() + "'");
    }
    
    // Bank Accounts
    
    public void createBank(String bankName, String playerName) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return;
        }
        if (playerId == null) {
            return;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return;
        }
        createBank(bankName, player);
    }
    
    public void createBank(String bankName, OfflinePlayer op) {
        // E.g. bank Gold for owner U writes accountId Gold-U, accountName Gold, playerId U and
        // bankMembers {U}; the accountId/playerId mismatch is what marks the row as a bank, and
        // the owner starts as its only member.
        se.sql.query("REPLACE INTO SimpleEco (accountId, accountName, playerId, bankMembers) VALUES ('" +
                sqlEscape(bankName) + "-" + op.getUniqueId() + "', '" +
                sqlEscape(bankName) + "', '" +
                op.getUniqueId() + "', '{" +
                op.getUniqueId() + "}')");
    }
    
    public void deleteBank(String bankName) {
        // Removes the bank that bankBalance reads: the first bank row whose name matches,
        // ignoring case.
        se.sql.query("DELETE FROM SimpleEco WHERE accountId = (SELECT accountId FROM SimpleEco WHERE LOWER(accountName) = '" + sqlEscape(bankName.toLowerCase()) + "' AND accountId != playerId LIMIT 1)");
    }
    
    public Double bankBalance(String bankName) {
        // Lowercasing in Java plus LOWER() in SQL makes gold, Gold and GOLD the same bank; a null
        // bankName throws at toLowerCase, and a missing bank or unparsable balance yields 0.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("balance", "SimpleEco", "LOWER(accountName) = '" + sqlEscape(bankName.toLowerCase()) + "' AND accountId != playerId", "", "");
        if (results == null || results.isEmpty()) {
            return 0D;
        }
        Double balance;
        try {
            balance = Double.parseDouble(results.get(0).get("balance").toString());
        } catch (Exception ex) {
            return 0D;
        }
        return balance;
    }
    
    public boolean bankHas(String bankName, double amount) {
        // Same query as bankBalance, but a missing bank gives false, so bankHas(name, 0) is false
        // for an unknown name.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("balance", "SimpleEco", "LOWER(accountName) = '" + sqlEscape(bankName.toLowerCase()) + "' AND accountId != playerId", "", "");
        if (results == null || results.isEmpty()) {
            return false;
        }
        Double balance;
        try {
            balance = Double.parseDouble(results.get(0).get("balance").toString());
        } catch (Exception ex) {
            return false;
        }
        // As in has(), a balance equal to the amount counts as enough.
        return (balance >= amount);
    }
    
    public void bankWithdraw(String bankName, double amount) {
        // Applies to that same bank row and has no floor.
        se.sql.query("UPDATE SimpleEco SET balance = balance - " + amount + " WHERE accountId = (SELECT accountId FROM SimpleEco WHERE LOWER(accountName) = '" + sqlEscape(bankName.toLowerCase()) + "' AND accountId != playerId LIMIT 1)");
    }
    
    public void bankDeposit(String bankName, double amount) {
        // Targets the same first matching bank row as bankWithdraw; if no bank matches, nothing
        // changes.
        se.sql.query("UPDATE SimpleEco SET balance = balance + " + amount + " WHERE accountId = (SELECT accountId FROM SimpleEco WHERE LOWER(accountName) = '" + sqlEscape(bankName.toLowerCase()) + "' AND accountId != playerId LIMIT 1)");
    }
    
    public OfflinePlayer getBankOwner(String bankName) {
        // Returns the UUID stored in playerId of the first matching bank, or null when no bank has
        // that name.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("playerId", "SimpleEco", "LOWER(accountName) = '" + sqlEscape(bankName.toLowerCase()) + "' AND accountId != playerId", "", "");
        if (results == null || results.isEmpty()) {
            return null;
        }
        return Bukkit.getOfflinePlayer(UUID.fromString(results.get(0).get("playerId").toString()));
    }
    
    public boolean isBankOwner(String bankName, String playerName) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return false;
        }
        if (playerId == null) {
            return false;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return false;
        }
        return isBankOwner(bankName, player);
    }
    
    public boolean isBankOwner(String bankName, OfflinePlayer op) {
        // Only the first matching bank's owner is compared with op's UUID, so the owner of a
        // second bank with the same name gets false.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("playerId", "SimpleEco", "LOWER(accountName) = '" + sqlEscape(bankName.toLowerCase()) + "' AND accountId != playerId", "", "");
        if (results == null || results.isEmpty()) {
            return false;
        }
        UUID ownerId = UUID.fromString(results.get(0).get("playerId").toString());
        return ownerId.equals(op.getUniqueId());
    }
    
    public boolean isBankMember(String bankName, String playerName) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return false;
        }
        if (playerId == null) {
            return false;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return false;
        }
        return isBankMember(bankName, player);
    }
    
    public boolean isBankMember(String bankName, OfflinePlayer op) {
        // The subquery picks the bank row and the LIKE searches its bankMembers text for {UUID};
        // the braces delimit entries, and because createBank writes the owner there, the owner
        // counts as a member.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("accountName", "SimpleEco", "accountId = (SELECT accountId FROM SimpleEco WHERE LOWER(accountName) = '" + sqlEscape(bankName.toLowerCase()) + "' AND accountId != playerId LIMIT 1) AND bankMembers LIKE '%{" + op.getUniqueId() + "}%'", "", "");
        if (results == null || results.isEmpty()) {
            return false;
        }
        return true;
    }
    
    public List<String> getBanks() {
        // Collects every bank row's accountName in result-key order; names can repeat when
        // different owners chose the same name, and an empty list, never null, comes back when
        // there are none.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("accountName", "SimpleEco", "accountId != playerId", "", "");
        final List<String> banks = new ArrayList<>();
        if (results == null || results.isEmpty()) {
            return banks;
        }
        Set<Integer> keys = results.keySet();
        keys.stream().forEach((key) -> {
            banks.add(results.get(key).get("accountName").toString());
        });
        return banks;
    }
    
    public boolean isBank(String bankName) {
        // True when any bank row matches the name ignoring case, whoever owns it.
        HashMap<Integer,HashMap<String,Object>> results = se.sql.select("accountName", "SimpleEco", "LOWER(accountName) = '" + sqlEscape(bankName.toLowerCase()) + "' AND accountId != playerId", "", "");
        if (results == null || results.isEmpty()) {
            return false;
        }
        return true;
    }
    
    public boolean createPlayerAccount(String playerName) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return false;
        }
        if (playerId == null) {
            return false;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return false;
        }
        return createPlayerAccount(player);
    }
    
    public boolean createPlayerAccount(OfflinePlayer op) {
        // Setting accountId and playerId to the same UUID keeps this row out of every bank query;
        // accountName takes the player's current name with quotes doubled.
        se.sql.query("REPLACE INTO SimpleEco (accountId, accountName, playerId) VALUES ('" +
               op.getUniqueId() + "', '" +
               sqlEscape(op.getName()) + "', '" +
               op.getUniqueId() + "')");
        // The deposit must follow the insert because it is an UPDATE that needs the row; e.g. a
        // starting balance of 100 runs balance = balance + 100 on the new row, while 0 skips the
        // extra query.
        if (se.starting_balance != 0D) {
            depositPlayer(op, se.starting_balance);
        }
        // Every call that reaches this point returns true.
        return true;
    }
    
}
