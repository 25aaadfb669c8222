/*
 * Stores one row per mission in a SQLite table keyed by MissionFile, holding best time, best
 * score, bombs planted and enemies killed. A single helper is shared through the synchronized
 * getInstance, built from the first context passed in. loadRecord reads a row and inserts an
 * all-zero row when none exists, which gives updateRecord, a plain update by key, a row to change.
 * Each access opens the database and closes it before returning.
 */
package lorlarex.games.bombsquad.demo.progress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class handles SQLite commands, used for saving and loading player
 * progress.
 * 
 */
public final class MissionDb extends SQLiteOpenHelper {
    // Caching the database with a singleton interface
    private static MissionDb instance;

    /**
     * Raising this runs onUpgrade, which drops the table and so erases all saved progress.
     */
    private static final int VERSION = 2;
    private static final String DATABASE_NAME = "bombDB";

    private MissionDb(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Once the instance exists, later contexts are ignored.
     */
    public static synchronized MissionDb getInstance(Context context) {
        if (instance == null)
            instance = new MissionDb(context);

        return instance;
    }

    public synchronized MissionRecord loadRecord(String name) {
        SQLiteDatabase mydb = getReadableDatabase();
        Cursor data = mydb.rawQuery("SELECT * FROM Mission WHERE MissionFile=?",
                new String[] { name });
        MissionRecord result;
        if (data.moveToFirst()) {
            result = new MissionRecord(name,
                    data.getInt(data.getColumnIndex("BestTime")),
                    data.getInt(data.getColumnIndex("BestScore")),
                    data.getInt(data.getColumnIndex("BombsPlanted")),
                    data.getInt(data.getColumnIndex("EnemiesKilled")));
            data.close();
        } else {
            data.close();
            result = new MissionRecord(name, 0, 0, 0, 0);
            // Loading a mission for the first time therefore also writes to the database.
            insertRecord(result);
        }
        mydb.close();
        return result;
    }

    public synchronized void updateRecord(MissionRecord entry) {
    	SQLiteDatabase mydb = getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("BestTime", entry.getBestTime());
        cv.put("BestScore", entry.getBestScore());
        cv.put("BombsPlanted", entry.getBombsPlanted());
        cv.put("EnemiesKilled", entry.getEnemiesKilled());
        // Changes nothing when no row has this name; calling loadRecord for that name first
        // creates the row.
        mydb.update("Mission", cv, "MissionFile=?",
                new String[] { entry.getMissionFile() });
        mydb.close();
    }

    public synchronized void insertRecord(MissionRecord entry) {
        SQLiteDatabase mydb = getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("MissionFile", entry.getMissionFile());
        cv.put("BestTime", entry.getBestTime());
        cv.put("BestScore", entry.getBestScore());
        cv.put("BombsPlanted", entry.getBombsPlanted());
        cv.put("EnemiesKilled", entry.getEnemiesKilled());
        mydb.insert("Mission", "MissionFile", cv);
        mydb.close();
    }

    @Override
    public void onCreate(SQLiteDatabase _db) {
        // MissionFile is the primary key, so a second insert with the same name does not add a
        // row.
        _db.execSQL("CREATE TABLE Mission" + " (MissionFile TEXT PRIMARY KEY,"
                + " BestTime INTEGER, BestScore INTEGER,"
                + " BombsPlanted INTEGER, EnemiesKilled INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        db.execSQL("DROP TABLE Mission");
        onCreate(db);
    }

}
