/*
 * Keeps queued event JSON strings in a single SQLite table until the strategy has sent them.
 * StatisticsCache calls insertStatistics to persist its queue, countRows to apply its thresholds,
 * readBlock to load every row for sending, and deleteIds or clearAll to remove rows afterwards.
 * Each written row holds a generated int id and the event string; nothing here writes the extra
 * column.
 */
package com.renlaria.jupiter.statistics.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDbHelper extends SQLiteOpenHelper {

    // 数据库版本
    private final static int DB_VERSION = 1;
    // 打点数据Table名称.
    private final static String TABLE_NAME = "jupiter_statistics_table";

    // 打点数据
    private final static String COLUMN_INFO = "statistics";


    public StatisticsDbHelper(Context context) {
        super(context, "ls_jupiter_statistics_data.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table " + TABLE_NAME + " (id interger, extra text, statistics text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table, so stored but unsent events are lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A downgrade likewise discards all stored rows.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    //插入一组Log.
    public boolean insertStatistics(List<String> statisticsList) {
        // Null or empty input counts as success, so the caller may clear its empty queue.
        if (null == statisticsList || statisticsList.size() <= 0) {
            return true;
        }
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            // All rows go in one transaction. If any insert throws, endTransaction in finally runs
            // without setTransactionSuccessful, and the whole batch is rolled back.
            sqLiteDatabase.beginTransaction();
            for (String statistics : statisticsList) {
                ContentValues cv = new ContentValues();
                // The id is the 32-bit hash of the event string joined with a random UUID, so two
                // identical events get ids from different inputs.
                int id = (statistics + UUID.randomUUID()).hashCode();
                cv.put("id", id);
                cv.put(COLUMN_INFO, statistics);
                sqLiteDatabase.insert(TABLE_NAME, null, cv);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // false tells flushPending to keep its queue; the finally block still ends the
            // transaction.
            return false;
        } finally {
            try {
                if (null != sqLiteDatabase) {
                    sqLiteDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    //查询打点表行数.
    public int countRows() {
        // On failure the count stays 0, so callers see an empty table and their row thresholds do
        // not trigger.
        int count = 0;
        try {
            count = (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME);
        } catch (Exception e) {
            Logger.error("DatabaseHelper", "查询Log表行数失败.");
            e.printStackTrace();
        }
        return count;
    }

    //读取所有的打点数据.
    public CacheBlock readBlock() {
        // Reads in table order. A row whose JSON fails to parse is deleted and skipped.
        CacheBlock cacheBlock = new CacheBlock();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // No limit is applied, so the block grows with the table.
        final Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME, new String[]{});
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String statistics = cursor.getString(cursor.getColumnIndex(COLUMN_INFO));
                try {
                    JSONObject jsonObject = new JSONObject(statistics);
                    cacheBlock.items.add(jsonObject);
                    cacheBlock.ids.add(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The bad row is matched by both id and content, so another row that shares
                    // only the id is kept.
                    sqLiteDatabase.delete(TABLE_NAME, "id = ? AND " + COLUMN_INFO + " = ?",
                            new String[]{String.valueOf(id), statistics});
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Any other failure ends the loop early; rows already parsed are still returned.
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cacheBlock;
    }

    //删除指定id的打点数据.
    public void deleteIds(List<Integer> deleteIds) {
        try {
            // Ids are ints, so joining gives a plain list such as 12, -7, 30 for the IN clause.
            // sendNextBlock only calls this with a non-empty list.
            final String idString = TextUtils.join(", ", deleteIds);
            final String DELETE_SQL = String.format("DELETE FROM %s WHERE %s IN (%s);", TABLE_NAME, "id", idString);
            getReadableDatabase().execSQL(DELETE_SQL);
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        }
    }

    //删除所有数据.
    public void clearAll() {
        // A null where clause deletes every row; flushPending uses this when the row cap is
        // reached.
        getReadableDatabase().delete(TABLE_NAME, null, null);
    }
}
