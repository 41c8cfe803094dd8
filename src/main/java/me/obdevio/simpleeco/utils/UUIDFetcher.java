package me.obdevio.simpleeco.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.gson.JsonParser;

/**
 * Turns a player name into its UUID through the profile service at lookup_url, which answers
 * GET lookup_url/name with {"id":"32 hex digits","name":"name"}.
 */
public class UUIDFetcher {
    
    public static String lookup_url;
    
    // Gives null when the service knows no such name; throws when it can't be asked.
    public static UUID getUUIDOf(String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) URI.create(lookup_url + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8)).toURL().openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        int status = connection.getResponseCode();
        if (status == 204 || status == 404) {
            return null;
        }
        if (status != 200) {
            throw new IOException("Profile lookup of " + name + " answered " + status);
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            String id = JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
            return UUID.fromString(id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
        }
    }
    
}
