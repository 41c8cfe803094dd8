// Stand-in for the game server that loads SimpleEco: knows the players who have played on it and
// keeps the services that plug-ins register. Players are added by the host with addPlayer.
package host;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public class StandInServer implements Server, ServicesManager {

    record Player(String getName, UUID getUniqueId, boolean hasPlayedBefore, boolean isOnline) implements OfflinePlayer {
    }

    private final Map<UUID, OfflinePlayer> players = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public OfflinePlayer addPlayer(String name, UUID id) {
        Player player = new Player(name, id, true, false);
        players.put(id, player);
        return player;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.getOrDefault(id, new Player(null, id, false, false));
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        services.put(service, provider);
    }

    @Override
    public <T> T load(Class<T> service) {
        return service.cast(services.get(service));
    }
}
