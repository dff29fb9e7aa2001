/*
 * Opens the local favorite database at version 1 and creates its full-text favorite table through
 * FavoriteSchema on first open. An upgrade only logs a message and leaves the table as it is.
 */
package sollezo.quote_it.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDatabaseHelper extends SQLiteOpenHelper {
    public FavoriteDatabaseHelper(Context context) {
        super(context,"favorite",null,1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FavoriteSchema.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FavoriteSchema.logUpgrade(db,oldVersion,newVersion);
    }
}
