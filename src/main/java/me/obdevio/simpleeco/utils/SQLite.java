/*
 * Wraps one JDBC connection to an SQLite file, opened in the constructor and kept for the object's
 * life. select builds a SELECT from text fragments and copies every result row into maps. query
 * runs a statement whose result is not needed. Both log a failed statement at SEVERE together with
 * its SQL text, and neither closes the connection.
 */
package me.obdevio.simpleeco.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plug-in's SQLite database, one file in its data folder.
 */
public class SQLite {
    
    private final Connection connection;
    private final Logger logger;
    
    public SQLite(File file, Logger logger) {
        this.logger = logger;
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
        } catch (SQLException ex) {
            // A file that can't be opened stops construction, so a built SQLite object always
            // holds a connection.
            throw new IllegalStateException("Cannot open the database " + file, ex);
        }
    }
    
    /**
     * Rows are numbered from 0 in result order, each a map of column label to value. An empty
     * where, group or order adds no clause. Gives null when the statement fails.
     */
    public HashMap<Integer,HashMap<String,Object>> select(String fields, String table, String where, String group, String order) {
        // where, group and order must not be null, because isEmpty is called on each. For example,
        // fields "balance", table "SimpleEco", where "accountId = 'x'" and empty group and order
        // give SELECT balance FROM SimpleEco WHERE accountId = 'x'.
        String sql = "SELECT " + fields + " FROM " + table
                + (where.isEmpty() ? "" : " WHERE " + where)
                + (group.isEmpty() ? "" : " GROUP BY " + group)
                + (order.isEmpty() ? "" : " ORDER BY " + order);
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            HashMap<Integer,HashMap<String,Object>> rows = new HashMap<>();
            while (rs.next()) {
                HashMap<String,Object> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                // rows.size() before the put is the next index, so the keys run 0, 1, 2 with no
                // gaps. No matching rows gives an empty map, not null.
                rows.put(rows.size(), row);
            }
            return rows;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Query failed: " + sql, ex);
            return null;
        }
    }
    
    public void query(String sql) {
        try (Statement statement = connection.createStatement()) {
            // Errors are logged and not rethrown, so a caller can't tell a failed statement from
            // one that worked.
            statement.execute(sql);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Query failed: " + sql, ex);
        }
    }
    
}
