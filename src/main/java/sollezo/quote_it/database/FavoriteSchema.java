/*
 * Holds the SQL for the favorite table, an FTS3 virtual table with the text columns author,
 * profession, nationality and quote, plus a warning log used on version upgrades. createTable
 * fails if the table already exists.
 */
package sollezo.quote_it.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FavoriteSchema {

    public static void createTable(final SQLiteDatabase database) {
        database.execSQL("CREATE VIRTUAL TABLE favorite " +
                " USING fts3("
                + "`author`\tTEXT,"
                + "`profession`\tTEXT,"
                + "`nationality`\tTEXT,"
                + "`quote`\tTEXT)");

    }

    public static void  logUpgrade(final SQLiteDatabase db, final int oldVersion,
                                   final int newVersion) {
        Log.w(FavoriteSchema.class.getName(), "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
    }
}
