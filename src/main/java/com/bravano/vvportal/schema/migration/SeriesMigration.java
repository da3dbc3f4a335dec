/*
 * Builds the series table and adds columns to an older one. createSeriesTable already contains
 * every column the add methods append and also creates both indexes. The add methods and
 * createSeriesPageIndex are only for a series table that predates those columns or that index.
 * Running them on a fresh table fails on duplicate names.
 */
package com.bravano.vvportal.schema.migration;

import android.database.sqlite.SQLiteDatabase;

public class SeriesMigration {
    public static void addSeriesAppId(SQLiteDatabase database) {
        // Existing series rows take the fixed literal as their app id, whereas createSeriesTable
        // defaults series_app_id to 0.
        database.execSQL("ALTER TABLE series ADD series_app_id INTEGER " + " DEFAULT " + 1541037050);
    }

    public static void addSeriesShortName(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE series ADD series_short_name TEXT DEFAULT ''");
    }

    /**
     * Both columns come in one call, so the statements must succeed in order; a failure on the
     * first leaves series_page_id unadded.
     */
    public static void addSeriesIntroAndPageId(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE series ADD series_intro TEXT DEFAULT ''");
        database.execSQL("ALTER TABLE series ADD series_page_id INTEGER DEFAULT 0");
    }

    public static void addSeriesValidPeriod(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE series ADD series_valid_period INTEGER DEFAULT 0");
    }

    /**
     * Prices are stored as REAL and default to 0; update_time and series_valid_period are integers
     * with no unit shown here.
     */
    public static void createSeriesTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE series(" +
                "series_id INTEGER DEFAULT 0," +
                "series_app_id INTEGER DEFAULT 0," +
                "series_identifier TEXT DEFAULT ''," +
                "series_company_id INTEGER DEFAULT 0," +
                "series_company_identifier TEXT DEFAULT ''," +
                "series_name TEXT DEFAULT ''," +
                "series_short_name TEXT DEFAULT ''," +
                "series_type INTEGER DEFAULT 0," +
                "series_cover TEXT DEFAULT ''," +
                "series_book_id TEXT DEFAULT ''," +
                "series_sell_status INTEGER DEFAULT 0," +
                "series_current_price REAL DEFAULT 0," +
                "series_original_price REAL DEFAULT 0," +
                "series_url TEXT DEFAULT ''," +
                "series_channel_cover TEXT DEFAULT ''," +
                "series_thumb TEXT DEFAULT ''," +
                "update_time INTEGER DEFAULT 0," +
                "series_valid_period INTEGER DEFAULT 0," +
                "series_intro TEXT DEFAULT ''," +
                "series_page_id INTEGER DEFAULT 0)");
        database.execSQL("CREATE INDEX tbl_series_si ON series(series_id)");
        // Both indexes come from this call, so calling createSeriesPageIndex again afterwards
        // fails because tbl_series_pi already exists.
        createSeriesPageIndex(database);
    }

    /**
     * Needs the series_page_id column, which on an older table means running
     * addSeriesIntroAndPageId first.
     */
    public static void createSeriesPageIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX tbl_series_pi ON series(series_page_id)");
    }
}
