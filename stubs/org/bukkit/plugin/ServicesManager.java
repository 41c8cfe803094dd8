// Stand-in for the Bukkit API's ServicesManager interface: where plug-ins offer and find services.
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    // Gives the registered provider of the service, or null when there is none.
    <T> T load(Class<T> service);
}
