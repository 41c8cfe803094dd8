// Stand-in for the Bukkit API's FileConfiguration: the top-level settings of one file.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.Map;

public abstract class FileConfiguration {

    /**
     * Unlike Bukkit, a dotted path is one flat key here, not nested sections.
     */
    protected final Map<String, Object> values = new HashMap<>();

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number number ? number.intValue() : 0;
    }

    public double getDouble(String path) {
        return values.get(path) instanceof Number number ? number.doubleValue() : 0;
    }
}
