/*
 * Opens the app's SQLite database through SQLiteOpenHelper. getDatabase builds a helper and asks
 * for a writable handle, which creates the file and runs onCreate on first use. onCreate runs the
 * create statements from databaseAccessFunction in turn, and onUpgrade drops the same three tables
 * and rebuilds them through onCreate.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The app's local database, with the tables databaseAccessFunction declares. A statement the
 * database refuses is logged and its table left out.
 */
public class databaseAccessHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "daydaycook.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
     * three tables and all their rows.
     */
    private static final int DATABASE_VERSION = 1;

    private databaseAccessHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SQLiteDatabase getDatabase(Context context) {
        return new databaseAccessHelper(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String create : new String[]{databaseAccessFunction.CREATE_RECIPE_TABLE,
                databaseAccessFunction.CREATE_VIDEO_TABLE, databaseAccessFunction.CREATE_TEST_TABLE}) {
            // Each statement has its own try, so one refused table does not stop the others from
            // being created.
            try {
                db.execSQL(create);
            } catch (SQLException e) {
                Log.w("databaseAccessHelper", "table not created: " + e.getMessage());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{databaseAccessFunction.RECIPE_TABLE_NAME,
                databaseAccessFunction.VIDEO_TABLE_NAME, databaseAccessFunction.TEST_TABLE_NAME}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
