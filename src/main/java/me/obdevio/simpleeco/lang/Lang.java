package me.obdevio.simpleeco.lang;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The messages of lang.yml, which an admin may translate.
 */
public class Lang {
    
    private static FileConfiguration messages;
    
    public static void load(FileConfiguration config) {
        messages = config;
    }
    
    public static String get(String key) {
        return messages.getString(key);
    }
    
}
