/*
 * Adapts SimpleEconomy to Vault's Economy interface so other plugins can read and move money
 * through it. Plain queries pass straight to the SimpleEconomy held in se.eco, while money and
 * bank calls wrap the results in EconomyResponse objects and compute the reported new balance from
 * a reading taken before the change. Name-based overloads resolve the player the same way
 * SimpleEconomy does and turn a failed lookup into a FAILURE response carrying the localized
 * PlayerNotFound text. Every per-world overload throws UnsupportedOperationException with the
 * localized NotSupported message, since accounts here have no world.
 */
package me.obdevio.simpleeco.economy;

import java.util.List;
import java.util.UUID;

import me.obdevio.simpleeco.SimpleEco;
import me.obdevio.simpleeco.lang.Lang;
import me.obdevio.simpleeco.utils.UUIDFetcher;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class VaultEconomy implements Economy {
    
    private final SimpleEco se;
    /**
     * Read from se.eco once in the constructor, so se.eco must already be set when this object is
     * built; if it is null there, every delegated call fails.
     */
    private final SimpleEconomy eco;
    
    public VaultEconomy (SimpleEco instance) {
        this.se = instance;
        this.eco = se.eco;
    }
    
    // General
    
    public boolean hasBankSupport() {
        return eco.hasBankSupport();
    }
   
    public int fractionalDigits() {
        return eco.fractionalDigits();
    }
    
    public String format(double amount) {
        return eco.format(amount);
    }

    public String currencyNamePlural() {
        return eco.currencyNamePlural();
    }

    public String currencyNameSingular() {
        return eco.currencyNameSingular();
    }
    
    /**
     * Reported as enabled unconditionally; nothing here checks the database.
     */
    public boolean isEnabled() {
        return true;
    }
    
    public String getName() {
        // Provider name that Vault reports for this economy.
        return "SimpleEco";
    }
    
    // Player Accounts

    public boolean hasAccount(String playerName) {
        return eco.hasAccount(playerName);
    }
    
    public boolean hasAccount(OfflinePlayer op) {
        return eco.hasAccount(op);
    }
    
    @Deprecated
    public boolean hasAccount(String playerName, String worldName) {
        // No column stores a world, so each world overload throws rather than ignoring the
        // argument; callers must use the overloads without worldName.
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    @Deprecated
    public boolean hasAccount(OfflinePlayer op, String worldName) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    public double getBalance(String playerName) {
        return eco.getBalance(playerName);
    }
    
    public double getBalance(OfflinePlayer op) {
        return eco.getBalance(op);
    }
    
    @Deprecated
    public double getBalance(String playerName, String worldName) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    @Deprecated
    public double getBalance(OfflinePlayer op, String worldName) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }

    public boolean has(String playerName, double amount) {
        return eco.has(playerName, amount);
    }
    
    public boolean has(OfflinePlayer op, double amount) {
        return eco.has(op, amount);
    }
    
    @Deprecated
    public boolean has(String playerName, String worldName, double amount) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    @Deprecated
    public boolean has(OfflinePlayer op, String worldName, double amount) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            // Same name checks as SimpleEconomy, but each failure becomes a FAILURE response with
            // amount and balance 0 rather than a silent return.
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        if (playerId == null) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        return withdrawPlayer(player, amount);
    }
    
    public EconomyResponse withdrawPlayer(OfflinePlayer op, double amount) {
        // The balance is read before the update because the response reports balance - amount
        // computed in Java, not re-read; e.g. balance 30 and amount 50 gives SUCCESS with balance
        // -20.
        Double balance = getBalance(op);
        eco.withdrawPlayer(op, amount);
        // SUCCESS is returned even for a player without a row, whose pre-read balance is 0.
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, "");
    }
    
    @Deprecated
    public EconomyResponse withdrawPlayer(String playerName, String worldName, double amount) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    @Deprecated
    public EconomyResponse withdrawPlayer(OfflinePlayer op, String worldName, double amount) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    public EconomyResponse depositPlayer(String playerName, double amount) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        if (playerId == null) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        return depositPlayer(player, amount);
    }
    
    public EconomyResponse depositPlayer(OfflinePlayer op, double amount) {
        // Same pre-read pattern as withdrawPlayer: a balance of 30 plus 20 reports 50 without
        // querying again.
        Double balance = getBalance(op);
        eco.depositPlayer(op, amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, "");
    }
    
    @Deprecated
    public EconomyResponse depositPlayer(String playerName, String worldName, double amount) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    @Deprecated
    public EconomyResponse depositPlayer(OfflinePlayer op, String worldName, double amount) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    // Bank Accounts
    
    public EconomyResponse createBank(String bankName, String playerName) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        if (playerId == null) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        return createBank(bankName, player);
    }
    
    public EconomyResponse createBank(String bankName, OfflinePlayer op) {
        eco.createBank(bankName, op);
        // Returns SUCCESS with zero amount and zero balance whenever it is reached; no check is
        // made for an existing bank with that name.
        return new EconomyResponse(0,0,ResponseType.SUCCESS,"");
    }
    
    public EconomyResponse deleteBank(String bankName) {
        // The balance must be captured first because the row is gone after deleteBank; the
        // response reports it as the amount removed with 0 remaining, and an unknown bank reports
        // 0 removed.
        Double balance = bankBalance(bankName).balance;
        eco.deleteBank(bankName);
        return new EconomyResponse(balance,0,ResponseType.SUCCESS,"");
    }
    
    public EconomyResponse bankBalance(String bankName) {
        double balance = eco.bankBalance(bankName);
        // Vault reads the bank's money from the balance field; an unknown bank is still SUCCESS
        // with 0, because SimpleEconomy returns 0 for it.
        return new EconomyResponse(0,balance,ResponseType.SUCCESS,"");
    }
    
    public EconomyResponse bankHas(String bankName, double amount) {
        // Two separate queries, one for the balance to report and one for the sufficiency check,
        // so the balance accompanies both SUCCESS and the InsufficientFunds FAILURE.
        double balance = eco.bankBalance(bankName);
        if (eco.bankHas(bankName, amount)) {
            return new EconomyResponse(0,balance,ResponseType.SUCCESS,"");
        } else {
            return new EconomyResponse(0,balance,ResponseType.FAILURE,Lang.get("InsufficientFunds"));
        }
    }
    
    public EconomyResponse bankWithdraw(String bankName, double amount) {
        // Reads through this class's bankBalance response, while bankDeposit calls eco directly;
        // both give the same number, and the reported result is balance - amount even when that
        // goes negative.
        Double balance = bankBalance(bankName).balance;
        eco.bankWithdraw(bankName, amount);
        return new EconomyResponse(amount,balance - amount,ResponseType.SUCCESS,"");
    }
    
    public EconomyResponse bankDeposit(String bankName, double amount) {
        Double balance = eco.bankBalance(bankName);
        eco.bankDeposit(bankName, amount);
        // E.g. a bank at 100 with a deposit of 25 reports amount 25 and balance 125.
        return new EconomyResponse(amount,balance + amount,ResponseType.SUCCESS,"");
    }
    
    public EconomyResponse isBankOwner(String bankName, String playerName) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        if (playerId == null) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        return isBankOwner(bankName, player);
    }
    
    public EconomyResponse isBankOwner(String bankName, OfflinePlayer op) {
        // Ownership and membership answers carry no money, so amount and balance are 0 in either
        // outcome.
        if (eco.isBankOwner(bankName, op)) {
            return new EconomyResponse(0,0,ResponseType.SUCCESS,"");
        } else {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("NotOwner"));
        }
    }
    
    public EconomyResponse isBankMember(String bankName, String playerName) {
        UUID playerId;
        try {
            playerId = UUIDFetcher.getUUIDOf(playerName);
        } catch (Exception ex) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        if (playerId == null) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerId);
        if (!player.hasPlayedBefore() && !player.isOnline()) {
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("PlayerNotFound"));
        }
        return isBankMember(bankName, player);
    }
    
    public EconomyResponse isBankMember(String bankName, OfflinePlayer op) {
        if (!eco.isBankMember(bankName, op)) {
            // FAILURE carries the localized NotMember text, while SUCCESS has an empty message.
            return new EconomyResponse(0,0,ResponseType.FAILURE,Lang.get("NotMember"));
        } else {
            return new EconomyResponse(0,0,ResponseType.SUCCESS,"");
        }
    }
    
    public List<String> getBanks() {
        // Never null, because SimpleEconomy returns an empty list when no banks exist.
        return eco.getBanks();
    }
    
    public boolean createPlayerAccount(String playerName) {
        // True only when the name resolves to a player who has joined; SimpleEconomy writes the
        // row and any starting balance.
        return eco.createPlayerAccount(playerName);
    }
    
    public boolean createPlayerAccount(OfflinePlayer op) {
        return eco.createPlayerAccount(op);
    }
    
    @Deprecated
    public boolean createPlayerAccount(String playerName, String worldName) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
    @Deprecated
    public boolean createPlayerAccount(OfflinePlayer op, String worldName) {
        throw new UnsupportedOperationException(Lang.get("NotSupported"));
    }
    
}
