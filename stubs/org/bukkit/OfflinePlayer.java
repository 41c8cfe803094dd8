// Stand-in for the Bukkit API's OfflinePlayer interface: the members that SimpleEco calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOnline();
}
