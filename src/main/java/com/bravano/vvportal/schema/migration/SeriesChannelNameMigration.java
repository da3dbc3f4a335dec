/*
 * Creates the series_channel_name table and runs a background sync through DataSyncer.
 * runSeriesChannelSync wraps syncSeriesChannelNames in a.a.b_2 and sends its errors to
 * ErrorLogger. The sync opens a shared DatabaseConnection and always closes it afterwards.
 */
package com.bravano.vvportal.schema.migration;

import a.a.c_2;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.access.manager.DatabaseConnection;
import com.bravano.vvportal.database.access.manager.DatabaseManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.sync.DataSyncer;

public class SeriesChannelNameMigration {
    @SuppressLint("CheckResult")
    public static void runSeriesChannelSync() {
        // The lambda ignores the emitter; onSyncComplete and ErrorLogger::log are passed to a(...)
        // as its two handlers.
        a.a.b_2.a(emitter -> syncSeriesChannelNames(emitter))
                .b(a.a.g.a_2.b())
                .a(() -> onSyncComplete(),
                        ErrorLogger::log);
    }

    /**
     * Exceptions from DataSyncer.sync are logged here and do not propagate, so the caller's error
     * handler never sees them.
     */
    private static void syncSeriesChannelNames(c_2 emitter) {
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            DataSyncer.sync(connection, 1541037050);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            // Sits in finally so that every successful openDatabase call gets a matching close,
            // even when the sync throws.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * The index on (page_id, target_app_id) serves lookups of a name by page and app.
     */
    public static void createSeriesChannelNameTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE series_channel_name(" +
                "page_id INTEGER DEFAULT 0," +
                "target_app_id INTEGER DEFAULT 0," +
                "name_text TEXT DEFAULT ''" +
                ")");
        database.execSQL("CREATE INDEX tbl_series_channel_name_pi_tai ON series_channel_name("
                + "page_id,target_app_id)");
    }

    // nothing to do once the sync has finished
    private static void onSyncComplete() {
    }
}
