/*
 * Wraps the SQLiteDatabase obtained from databaseAccessHelper with small helpers that insert into
 * the test table, drop a table, count rows and log every row of a table. CREATE statements for a
 * recipe table, a video table and a test table are kept here as constants, and this class never
 * executes them itself. Each instance holds its database from construction until close is called.
 */
package air.cn.daydaycook.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class databaseAccessFunction {

    //the main database
    private SQLiteDatabase db;

    //the key column name
    public static final String KEY_ID = "id";

    /*
        ==============================================================
        Recipe_Table
        ==============================================================
     */

    public static final String RECIPE_TABLE_NAME = "recipeTable";
    /**
     * The recipe and video statements declare the same column names, each with an auto-increment
     * integer id as key.
     */
    public static final String
            CREATE_RECIPE_TABLE = "CREATE TABLE " + RECIPE_TABLE_NAME + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "title" + " INTEGER NOT NULL, " +
            "imagepath" + " INTEGER NOT NULL, " +
            "rating" + " TEXT NOT NULL, " +
            "comment_num" + " TEXT NOT NULL, " +
            "view_times " + " TEXT NOT NULL, " +
            "bookmark_num " + " TEXT NOT NULL, " +
            " brief " + " TEXT NOT NULL, " +
            "user " + " TEXT NOT NULL, " +
            "days_difference " + " TEXT NOT NULL, " +
            "created_datetime " + " TEXT NOT NULL," +
            ", " +
            "item_type " + " TEXT NOT NULL, " +
            "avatar " + " TEXT NOT NULL)";



    /*
        ==============================================================
        Video_Table
        ==============================================================
     */

    public static final String VIDEO_TABLE_NAME = "videoTable";


    public static final String CREATE_VIDEO_TABLE = "CREATE TABLE " + VIDEO_TABLE_NAME + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "title" + " TEXT NOT NULL, " +
            "imagepath" + " TEXT NOT NULL, " +
            "rating" + " TEXT NOT NULL, " +
            "comment_num" + " TEXT NOT NULL, " +
            "view_times " + " TEXT NOT NULL, " +
            "bookmark_num " + " TEXT NOT NULL, " +
            " brief " + " TEXT NOT NULL, " +
            "user " + " TEXT NOT NULL, " +
            "days_difference " + " TEXT NOT NULL, " +
            "created_datetime " + " TEXT NOT NULL," +
            ", " +
            "item_type " + " TEXT NOT NULL, " +
            "avatar " + " TEXT NOT NULL)";




    /*
        ==============================================================
        test
        ==============================================================
     */

    public static final String TEST_TABLE_NAME = "testTable";
    /**
     * The test table has an auto-increment id plus two text columns, both filled by
     * insertDataToTestTables.
     */
    public static final String
            CREATE_TEST_TABLE = "CREATE TABLE " + TEST_TABLE_NAME + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name2" + " TEXT NOT NULL, " +
            "name" + " TEXT NOT NULL)";





    public databaseAccessFunction(Context context){
        db = databaseAccessHelper.getDatabase(context);
    }

    /**
     * Writes the same string into both name columns as one new row, with the id assigned by
     * AUTOINCREMENT.
     */
    public void insertDataToTestTables(String data){
        ContentValues cv = new ContentValues();
        cv.put("name",data);
        cv.put("name2",data);
        db.insert(TEST_TABLE_NAME, null, cv);

    }


    public void getAllRecipeList(){
    }



    /**
     * The table name is placed into the SQL text as given, so it must be a valid table name; IF
     * EXISTS makes dropping an absent table do nothing.
     */
    public void dropTable(String table_name){
        String SQL_DELETE_ENTRIES;
        SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + table_name;
        db.execSQL(SQL_DELETE_ENTRIES);

    }

    /**
     * COUNT(*) returns one row, so a table with 3 rows gives 3 and an empty table gives 0; amount
     * stays at 0 only if no row comes back.
     */
    public int getTableCount(String table_name){
        int amount = 0;
        Cursor mCount= db.rawQuery("SELECT COUNT(*) FROM " + table_name, null);
        if(mCount.moveToNext()){
            amount = mCount.getInt(0);
        }
        mCount.close();
        return amount;

    }

    /**
     * Logs each row as its column values joined by spaces, with SQL NULL appearing as the text
     * null. An empty table logs nothing, because isAfterLast is already true after moveToFirst.
     */
    public void getAllTableData(String table_name) {
        ArrayList<Map<String, Object>> recipeItems = new ArrayList<Map<String, Object>>();
        Cursor c = db.rawQuery("SELECT * FROM " + table_name, null);
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {//log each row
                String temp = "";
                for (int i = 0; i < c.getColumnCount(); i++) {
                    temp += c.getString(i) + " ";
                }
                Log.w("Database data", temp);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            Log.d("Error", "error in cursor");
            e.printStackTrace();
        }

    }


    /**
     * Closes the database, after which any further query through this object fails.
     */
    public void close(){
        db.close();
    }

}
