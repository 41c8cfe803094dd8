// Stand-in for the Bukkit API's ServicePriority: the priority that SimpleEco registers at.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
