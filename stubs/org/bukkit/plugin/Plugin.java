// Stand-in for the Bukkit API's Plugin interface: a plug-in that the server loaded.
package org.bukkit.plugin;

public interface Plugin {
}
