/*
 * Creates and upgrades the SQLite schema that DB uses: five tables for stream URLs, alarms and
 * three response caches. The file name is a fixed prefix plus ConfigClass.dataBaseName, at schema
 * version 8.
 */
package ru.talsaro.likefm.features.mainScreen.domain.model.cashe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.talsaro.likefm.core.ConfigClass;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "ideast.ru.templateapp.model.Cashe." + ConfigClass.dataBaseName, null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running it on an existing database adds only the
     * missing tables and leaves existing tables and their data unchanged.
     */
    private void createTables(SQLiteDatabase db) {

        // таблица
        String createStreamUrlTable = "CREATE TABLE IF NOT EXISTS `StreamUrlTable` (idprimary integer primary key autoincrement,idStation text,type text,format text,StreamURL text,last_update text);";
        db.execSQL(createStreamUrlTable);

        String createAlarm = "CREATE TABLE IF NOT EXISTS `alarm` (idprimary INTEGER PRIMARY KEY AUTOINCREMENT,name_alarm TEXT,hour_alarm INTEGER,minute_alarm INTEGER,days_alarm TEXT,weekly_alarm BOOLEAN,tone_alarm TEXT,enabled_alarm BOOLEAN,time_create TEXT );";
        db.execSQL(createAlarm);

        // Time columns are declared TEXT, so millisecond values are stored as text and read back
        // with getLong or by parsing.
        String creatCash = "CREATE TABLE IF NOT EXISTS `cashe` (idprimary INTEGER PRIMARY KEY AUTOINCREMENT,service_name TEXT,response_body TEXT,time_create TEXT );";
        db.execSQL(creatCash);

        String creatCashNews = "CREATE TABLE IF NOT EXISTS `cashe_news` (idprimary INTEGER PRIMARY KEY AUTOINCREMENT,url_request TEXT,response_body TEXT,time_create TEXT );";
        db.execSQL(creatCashNews);

        String creatCashNew = "CREATE TABLE IF NOT EXISTS cache_table (id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT,dt INTEGER,prefix TEXT);";
        db.execSQL(creatCashNew);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades rerun createTables, which adds absent tables and leaves existing ones as they
        // are.
        createTables(db);
    }
}
