// Stand-in for the Bukkit API's Server interface: the members that SimpleEco calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.plugin.ServicesManager;

public interface Server {

    // A UUID the server has never seen gives a player who has not played before.
    OfflinePlayer getOfflinePlayer(UUID id);

    ServicesManager getServicesManager();
}
