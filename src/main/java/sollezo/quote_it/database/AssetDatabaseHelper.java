package sollezo.quote_it.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a prebuilt SQLite database from the app assets into the app's database directory, and
 * can copy it over again later.
 */
public class AssetDatabaseHelper extends SQLiteOpenHelper {

    //The directory that holds the application database.
    private String DB_PATH;
    private String TAG = "ASSETDATABASEHELPER";

    private String DB_NAME;
    private String ASSETS_NAME;
    private Context context;


    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context call context
     */
    public AssetDatabaseHelper(Context context, String dbassets_name, String db_name) {
        // The helper is registered under the asset name at version 1, but the copy is written
        // under db_name. onCreate and onUpgrade do nothing, so tables come only from the copied
        // file.
        super(context, dbassets_name, null, 1);
        this.ASSETS_NAME = dbassets_name;
        this.DB_NAME = db_name;
        this.context = context;
        // DB_PATH ends with a slash, so DB_PATH + DB_NAME is the full file path.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private void copyDatabase() throws IOException {
        Log.e(TAG, "In copyDatabase()");
        // A partial wake lock keeps the CPU running so the device cannot sleep partway through the
        // copy.
        PowerManager powerManager = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"QuoteIT:myWakeLock");
        wakeLock.acquire();
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
        //Open your local db as the input stream and the empty db as the output stream. Both are
        //closed, and the wake lock is released, even when the copy fails.
        try (InputStream myInput = context.getAssets().open(ASSETS_NAME);
             OutputStream myOutput = new FileOutputStream(outFileName)) {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at end of stream, which ends the loop. Each write uses only the bytes
            // just read, so a short final block is not padded.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            wakeLock.release();
        }

        // Closes any database this helper opened before the file was replaced underneath it.
        this.close();
        Log.e(TAG, "Copy complete");
        //save that the database is installed
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        final SharedPreferences.Editor editor = prefs.edit();
        // The installeddb flag is written only after the copy and close have finished.
        editor.putInt("installeddb",1);
        editor.commit();
    }

    private void createFavoriteDatabase() {
        Log.e(TAG, "In Create Favorite Database");
        // Opening the favorites helper makes SQLiteOpenHelper run onCreate when the favorite file
        // is new, which creates its table.
        FavoriteDatabaseHelper favorites = new FavoriteDatabaseHelper(this.context);
        favorites.getReadableDatabase();
        favorites.close();
        Log.e(TAG, "Favorite Database Created");
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    public boolean databaseExists() {
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DB_NAME;
            // A read-only open is the existence test. Any exception is swallowed and counts as not
            // present.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //database does't exist yet.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null ? true : false;
    }



    public void createDatabase() throws IOException {
        boolean dbExist = databaseExists();
        if (!dbExist) {
            Log.e(TAG,"dabase does not exists ="+dbExist);
            // Opening through the helper first makes sure the databases directory exists before
            // the copy writes into it.
            this.getReadableDatabase();
            try {
                copyDatabase();
                createFavoriteDatabase();
                Log.e(TAG, "finished creating favorites");
            } catch (IOException e) {
                // A failed copy is rethrown as an Error, so the favorite database is not created
                // and ordinary catch (Exception) blocks will not stop it.
                throw new Error("Error copying database");
            }
        }
    }

    public void upgradeDatabase() throws IOException {
        SQLiteDatabase checkDB = null;

            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            // The quotes and authors tables are dropped before the file is overwritten by a fresh
            // copy from the assets.
            checkDB.execSQL("DROP TABLE IF EXISTS quotes");
            checkDB.execSQL("DROP TABLE IF EXISTS authors");
            checkDB.close();

            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                throw new Error("Error copying database");
            }


    }
}
