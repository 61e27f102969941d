/*
 * Wraps one SQLite database behind a process-wide singleton that stores stream URLs, alarms and
 * cached server responses. Nearly every method calls open() to build a new DBHelper and writable
 * connection, does its work, then calls close() before returning, so no connection is held between
 * calls. getURLFromCashe is the exception: it reads from whatever mDB the last open() left. Alarms
 * are converted to and from AlarmModel by populateModel and populateContent. Three cache tables
 * are kept: cashe keyed by a service number, cashe_news keyed by request URL, and cache_table
 * keyed by a hashed string id, each checked against a caller-given age limit in milliseconds when
 * read.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.cashe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ru.talsaro.likefm.core.Utils.UtilsHelperJava;
import ru.talsaro.likefm.features.mainScreen.domain.model.alarm.AlarmModel;

public class DB {

    //region Переменные

    private DBHelper mDBHelper;
    /**
     * Writable database set by each open() and replaced by the next one.
     */
    private SQLiteDatabase mDB;
    private static DB ourInstance;
    /**
     * Shared values holder for the insert methods; each of them creates a fresh instance and
     * clears it after inserting.
     */
    ContentValues cv;

    //endregion

    // синглтон
    public static DB getInstance(Context context) {
        // Created on the first call with the application context, so the context argument of later
        // calls is ignored.
        if (ourInstance == null)
            ourInstance = new DB(context.getApplicationContext());
        return ourInstance;
    }

    // дейсвтующий контекст
    private static Context context;

    //region Подключение и закрытие DB

    private DB(Context context) {
        // Stored in a static field and read by open() to build each DBHelper.
        this.context = context;
    }

    // устанавливаем соединение с базой данных
    public void open() {
        // A new helper is built on every open(), so each operation gets its own connection, which
        // the matching close() releases.
        mDBHelper = new DBHelper(context);
        mDB = mDBHelper.getWritableDatabase();
    }


    // закрываем соендинение
    public void close() {
        // Closing the helper also closes the database it handed out; the null check covers a
        // close() before any open().
        if (mDBHelper != null) mDBHelper.close();
    }

    //endregion

    //region Stream Url table

    // заменяем сохранённые ссылки на поток новыми
    public void addStreamURLtoCashe(String idStation, String type,String [] stringUrl,String format) {
        open();
        // All stored URLs are deleted first, whatever station they belong to, so the table holds
        // only the latest set.
        mDB.delete("`StreamUrlTable`", null, null);
        cv = new ContentValues();

        // One row per URL, all sharing idStation, type and format; for example, three URLs give
        // three rows that differ only in StreamURL and last_update.
        for (int i = 0; i < stringUrl.length; i++) {
            cv.put("idStation", idStation);
            cv.put("type", type);
            cv.put("format", format);
            cv.put("StreamURL", stringUrl[i]);
            cv.put("last_update", Calendar.getInstance().getTimeInMillis());

            mDB.insert("`StreamUrlTable`", null, cv);
            cv.clear();
        }
        close();
    }

    /**
     * The caller must call open() first and keep the connection open while reading the returned
     * cursor.
     */
    public Cursor getURLFromCashe() {
        Cursor cursor = mDB.rawQuery("Select * from `StreamUrlTable`", null);
        return cursor;
    }

    //endregion


    //region Alarm table

    public AlarmModel getAlarm(long alarmId) {
        open();
        String stringQuery = "SELECT * FROM `alarm` WHERE `idprimary` = " + alarmId + "";
        Cursor cursor = mDB.rawQuery(stringQuery, null);

        // On a fresh cursor, moveToNext moves to the first row, so false means no alarm has this
        // id and null is returned.
        if (cursor.moveToNext()) {
            close();
            return populateModel(cursor);
        } else {
            close();
            return null;
        }
    }

    /**
     * Returns null rather than an empty list, both when the table is empty and when any throwable
     * occurs, so callers must check for null.
     */
    public List<AlarmModel> getAlarms() {
        try {
            open();
            String stringQuery = "SELECT * FROM `alarm` ";
            Cursor cursor = mDB.rawQuery(stringQuery, null);

            List<AlarmModel> alarms = new ArrayList<>();

            while (cursor.moveToNext()) {
                alarms.add(populateModel(cursor));
            }

            if (!alarms.isEmpty()) {
                close();
                return alarms;
            } else {
                close();
                return null;
            }
        } catch (SQLException sqle) {
            close();
            return null;

        } catch (RuntimeException re) {
            close();
            return null;

        } catch (Exception exc) {
            close();
            return null;

        } catch (Throwable t) {
            close();
            return null;
        }
    }

    /**
     * Maps one cursor row to an AlarmModel; columns are looked up by name, so their order in the
     * table does not matter.
     */
    private AlarmModel populateModel(Cursor cursor) {
        AlarmModel model = new AlarmModel();

        model.id = cursor.getLong(cursor.getColumnIndex("idprimary"));
        model.name = cursor.getString(cursor.getColumnIndex("name_alarm"));
        model.timeHour = cursor.getInt(cursor.getColumnIndex("hour_alarm"));
        model.timeMinute = cursor.getInt(cursor.getColumnIndex("minute_alarm"));
        int weekly = cursor.getInt(cursor.getColumnIndex("weekly_alarm"));
        model.repeatWeekly = weekly != 0; // 0 - false | 1 - true
        String uriString = cursor.getString(cursor.getColumnIndex("tone_alarm"));
        Uri uri = uriString != "" ? Uri.parse(cursor.getString(cursor.getColumnIndex("tone_alarm"))) : null;
        model.alarmTone = uri;
        int enabled = cursor.getInt(cursor.getColumnIndex("enabled_alarm"));
        model.isEnabled = (enabled != 0); // 0 - false | 1 - true

        // дни повтора хранятся строкой через запятую
        String days = cursor.getString(cursor.getColumnIndex("days_alarm"));
        // For example, "true,false,false,false,false,false,true," splits into seven entries
        // because Java drops the trailing empty string; day 0 and day 6 become repeating, since
        // any entry other than "false" counts as true.
        String[] days_week = days.split(",");
        for (int i = 0; i < days_week.length; i++)
            model.setRepeatingDay(i, !days_week[i].equals("false"));

        // time_create sits in a TEXT column, so it is read as a string and parsed; a non-numeric
        // value throws NumberFormatException.
        model.time_create = Long.parseLong(cursor.getString(cursor.getColumnIndex("time_create")));

        return model;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long createAlarm(AlarmModel model) {
        open();
        ContentValues values = populateContent(model);
        long rowId = mDB.insert("`alarm`", null, values);
        close();
        return rowId;
    }

    /**
     * Builds the column values shared by createAlarm and updateAlarm; idprimary is left out, so an
     * insert assigns it and an update keeps it.
     */
    private ContentValues populateContent(AlarmModel model) {
        String title = String.valueOf(model.alarmTone);
        ContentValues v = new ContentValues();

        v.put("name_alarm", model.name);
        v.put("hour_alarm", model.timeHour);
        v.put("minute_alarm", model.timeMinute);
        v.put("weekly_alarm", model.repeatWeekly);
        // A missing tone is stored as the system default ringtone URI, so populateModel later
        // reads back that URI rather than null.
        v.put("tone_alarm", (model.alarmTone != null ? model.alarmTone : Settings.System.DEFAULT_RINGTONE_URI).toString());
        v.put("enabled_alarm", model.isEnabled);
        v.put("time_create", model.time_create);

        String days = "";
        // Each of the seven days is written as its string form followed by a comma, which yields
        // the trailing-comma format that populateModel splits.
        for (int i = 0; i < 7; i++) {
            days += model.getRepeatingDay(i) + ",";
        }
        v.put("days_alarm", days);
        return v;
    }

    public long updateAlarm(AlarmModel alarm) {
        open();
        ContentValues values = populateContent(alarm);
        // Matches on the model's id and returns the number of rows changed, 0 when no alarm has
        // that id.
        long rowsAffected = mDB.update("alarm", values, "idprimary = ?", new String[]{String.valueOf(alarm.id)});
        close();
        return rowsAffected;
    }

    public int deleteAlarm(long alarmId) {
        open();
        // Returns the number of removed rows: 1 for an existing id, 0 otherwise, since idprimary
        // is unique.
        int rowsAffected = mDB.delete("alarm", "idprimary = ?", new String[]{String.valueOf(alarmId)});
        close();
        return rowsAffected;
    }

    //endregion

    //region Cashe Table

    // сохраняем ответ сервиса в кэш
    public void insertCacheService(int serviceName,String responseBody) {

        // Each call appends a row; earlier rows for the same serviceName remain, and
        // getServiceFromCashe reads only the first match.
        open();
        cv = new ContentValues();


            cv.put("service_name", serviceName);
            cv.put("response_body ", responseBody);
            // Creation time in epoch milliseconds, compared against the caller's timeCash when the
            // row is read.
            cv.put("time_create", new GregorianCalendar().getTimeInMillis());
            mDB.insert("`cashe`", null, cv);
            cv.clear();

        close();
    }

    // сохраняем ответ на запрос новостей в кэш
    public void insertCacheNews(String URLrequest, String responseBody) {

        // Each call appends a row; rows for the same URL build up until getNewsFromCahe clears the
        // table on expiry.
        open();
        cv = new ContentValues();
        cv.put("url_request", URLrequest);
        cv.put("response_body ", responseBody);
        cv.put("time_create", new GregorianCalendar().getTimeInMillis());

        mDB.insert("`cashe_news`", null, cv);
        cv.clear();

        close();
    }




    /**
     * Returns the cached body of the first row for serviceName, or null if there is none or it is
     * too old; for example, time_create 1000, now 7000 and timeCash 5000 give an age of 6000 >
     * 5000, so the row is expired.
     */
    public String getServiceFromCashe(int serviceName,long timeCash) {
        open();
        Cursor cursor = mDB.rawQuery("Select * from `cashe` WHERE `service_name`=" + serviceName, null);
        String serviceCashe = null;
        if (cursor.getCount() == 0) {
            close();
            return serviceCashe;
        } else {
            cursor.moveToFirst();
            long time_create = cursor.getLong(cursor.getColumnIndex("time_create"));
            if ((new GregorianCalendar().getTimeInMillis() - time_create) > timeCash) {
                // Only the expired row is deleted; the next matching row, if any, is checked on a
                // later call.
                mDB.delete("cashe", "idprimary = ?", new String[]{cursor.getString(cursor.getColumnIndex("idprimary"))});
              }
            else serviceCashe = cursor.getString(cursor.getColumnIndex("response_body"));

        }
        close();
        return serviceCashe;
    }

    public String getNewsFromCahe(String urlRequest,long timeCash) {
        open();
        // The URL is bound as an argument, so characters in it need no escaping.
        Cursor cursor = mDB.rawQuery("Select * from `cashe_news` WHERE `url_request`=?", new String[]{String.valueOf(urlRequest)});
        String serviceCashe = null;
        if (cursor.getCount() == 0) {
            close();
            return serviceCashe;
        } else {
            cursor.moveToFirst();
            long time_create = cursor.getLong(cursor.getColumnIndex("time_create"));
            if ((new GregorianCalendar().getTimeInMillis() - time_create) > timeCash) {
                // On expiry, every cached news row is removed, not only this URL's, and null is
                // returned.
                mDB.delete("cashe_news", null, null);
            }
            else serviceCashe = cursor.getString(cursor.getColumnIndex("response_body"));

        }
        close();
        return serviceCashe;
    }

    /**
     * Passes 10000 ms as the TTL.
     */
    public void insertToCache(String id, String data) {
        insertToCache(id, data, 10000L);
    }

    /**
     * synchronized on the singleton, so inserts and getCache reads on it do not interleave.
     */
    public synchronized void insertToCache(String id, String data, Long TTL) {
        open();

        // The key is the hash of id. The earlier entry for that key is removed before the new one
        // is inserted.
        id = UtilsHelperJava.toHash(id);
        mDB.delete("cache_table", "id = ?", new String[]{id});

        cv = new ContentValues();
        cv.put("id", id);
        cv.put("data ", data);
        Long dt = Calendar.getInstance().getTimeInMillis();
        cv.put("dt", dt);

        // insertOrThrow raises SQLException on failure instead of returning -1.
        mDB.insertOrThrow("cache_table", null, cv);
        cv.clear();

        close();
    }
    public String getCache(String id){
       // Uses a default freshness window of 5000 ms.
       return getCache(id,5000L);
    }
    public synchronized String getCache(String id, long TTL) {

        // A null id returns null before any database access.
        if (id==null)
        {
            return null;
        }
        try {
            String response = null;
            open();
            // The key is hashed the same way insertToCache hashes it, so callers pass the raw id.
            Cursor cursor = mDB.rawQuery("Select * from cache_table WHERE id=?", new String[]{UtilsHelperJava.toHash(id)});

            if (cursor.getCount() == 0) {

                close();
                return null;
            } else {
                cursor.moveToFirst();
                long dt = cursor.getLong(cursor.getColumnIndex("dt"));
                Long now = Calendar.getInstance().getTimeInMillis();
                // A stale row is left in place and null is returned; for example, dt 1000, now
                // 7000 and TTL 5000 give 6000 > 5000, while an age exactly equal to TTL still
                // counts as fresh.
                if ((now - dt) > TTL) {
                    close();
                    return null;
                } else
                    response = cursor.getString(cursor.getColumnIndex("data"));
            }
            close();
            return response;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses jsonStr into the given Type with Gson, stores the result in callback.result and runs
     * the callback synchronously on the calling thread.
     */
    public static void getFromCache(String jsonStr, Type type, HelperCallbackFirst callback) {

        callback.result = new Gson().fromJson(jsonStr,type);
        callback.run();
    }

    //endregion
}
