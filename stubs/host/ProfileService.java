// Stand-in for the Minecraft profile service, on 127.0.0.1: GET <base>/<name> answers
// {"id":"<32 hex digits>","name":"<name>"} for the names it was given, and 204 for any other.
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

public class ProfileService {

    private final Map<String, UUID> profiles;
    private final HttpServer server;

    public ProfileService(Map<String, UUID> profiles) throws IOException {
        this.profiles = Map.copyOf(profiles);
        // Port 0 lets the system pick a free port on the loopback address, which base() reads
        // back; the real profile service sits at a fixed public host instead.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String asked = path.substring(path.lastIndexOf('/') + 1);
            // Names are matched ignoring case; the answer spells the name as it was given.
            Map.Entry<String, UUID> found = this.profiles.entrySet().stream()
                    .filter(entry -> entry.getKey().equalsIgnoreCase(asked)).findFirst().orElse(null);
            if (found == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                JsonObject profile = new JsonObject();
                profile.addProperty("id", found.getValue().toString().replace("-", ""));
                profile.addProperty("name", found.getKey());
                byte[] body = profile.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/users/profiles/minecraft";
    }

    public void stop() {
        server.stop(0);
    }
}
