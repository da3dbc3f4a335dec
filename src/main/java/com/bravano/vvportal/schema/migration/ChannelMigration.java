/*
 * Maintains the channel table in two ways. The full schema, with its location index, is created on
 * an Android or an SQLCipher database. Separately, groups of columns are appended with ALTER TABLE
 * to bring an older channel table up to that schema. The full CREATE statement already holds every
 * column the add methods append. Apply each add method only to a table that lacks those columns,
 * and never to one built by createChannelTable or recreateChannelTable.
 */
package com.bravano.vvportal.schema.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class ChannelMigration {
    /**
     * The composite index orders rows by location, then order, then id, which suits lookups that
     * filter by location and sort by order.
     */
    private static String channelLocationIndexSql() {
        return "CREATE INDEX tbl_channel_l_o_ci ON channel(channel_location,channel_order,channel_id)";
    }

    /**
     * SQLite rejects duplicate column names, so a second call on the same table fails at the first
     * ALTER and leaves the later columns unadded.
     */
    public static void addChannelLayoutColumns(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE channel ADD in_page INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD top_split INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD model_pc INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD model_phone INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD color_phone INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD logo_phone TEXT DEFAULT ''");
    }

    /**
     * The parameter order here is app identifier, then company identifier, then company. The
     * category migrations take these in the reverse order.
     */
    public static void addChannelCompanyAndApp(SQLiteDatabase database, String appIdentifier, String companyIdentifier, int company) {
        // Existing channel rows take the caller's company value as their default; company 3, for
        // example, gives DEFAULT 3.
        database.execSQL("ALTER TABLE channel ADD channel_company INTEGER " + " DEFAULT " + company);
        database.execSQL("ALTER TABLE channel ADD channel_company_identifier TEXT " + " DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // The app id default is a fixed literal, not one of the parameters.
        database.execSQL("ALTER TABLE channel ADD channel_app_id INTEGER " + " DEFAULT " + 1541037050);
        database.execSQL("ALTER TABLE channel ADD channel_app_identifier TEXT " + " DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    /**
     * Runs the same SQL as recreateChannelTable, but through the SQLCipher database type instead
     * of the Android one.
     */
    public static void createChannelTable(net.sqlcipher.database.SQLiteDatabase database) {
        database.execSQL(channelTableSql());
        database.execSQL(channelLocationIndexSql());
    }

    /**
     * The table name is channel with no _new suffix, so this fails if a channel table already
     * exists.
     */
    private static String channelTableSql() {
        return "CREATE TABLE " +
                "channel(" +
                "channel_id INTEGER DEFAULT 0," +
                "channel_company INTEGER DEFAULT 0," +
                "channel_app_id INTEGER DEFAULT 0," +
                "channel_app_identifier TEXT DEFAULT ''," +
                "channel_company_identifier TEXT DEFAULT ''," +
                "channel_name TEXT DEFAULT ''," +
                "channel_show_type INTEGER DEFAULT 0," +
                "channel_show_in_client INTEGER DEFAULT 0," +
                "channel_type INTEGER DEFAULT 0," +
                "channel_order INTEGER DEFAULT 0," +
                "channel_series_id TEXT DEFAULT ''," +
                "channel_location INTEGER DEFAULT 0," +
                "channel_identifier TEXT DEFAULT ''," +
                "channel_page_line_count INTEGER DEFAULT 0," +
                "channel_second_name TEXT DEFAULT ''," +
                "channel_inside_split INTEGER DEFAULT 0," +
                "channel_top_split_phone INTEGER DEFAULT 0," +
                "channel_top_split_pad INTEGER DEFAULT 0," +
                "channel_top_split_pad_land INTEGER DEFAULT 0," +
                "channel_inside_split_phone INTEGER DEFAULT 0," +
                "channel_inside_split_pad INTEGER DEFAULT 0," +
                "channel_inside_split_pad_land INTEGER DEFAULT 0," +
                "view_count INTEGER DEFAULT 0," +
                "view_count_status INTEGER DEFAULT 0," +
                "channel_show_style INTEGER DEFAULT 0," +
                "in_page INTEGER DEFAULT 0," +
                "top_split INTEGER DEFAULT 0," +
                "model_pc INTEGER DEFAULT 0," +
                "model_phone INTEGER DEFAULT 0," +
                "color_phone INTEGER DEFAULT 0," +
                "logo_phone TEXT DEFAULT ''" +
                ")";
    }

    /**
     * Appends the per-device inside-split columns, the view count columns and channel_show_style,
     * all with a default of 0.
     */
    public static void addChannelInsideSplitColumns(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE channel ADD channel_inside_split_phone INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD channel_inside_split_pad INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD channel_inside_split_pad_land INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD view_count INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD view_count_status INTEGER DEFAULT 0");
        //版式
        database.execSQL("ALTER TABLE channel ADD channel_show_style INTEGER DEFAULT 0");
    }

    /**
     * Appends the second-name and top-split columns; channel_inside_split comes from here, not
     * from addChannelInsideSplitColumns.
     */
    public static void addChannelSplitColumns(SQLiteDatabase database) {
        //频道第二标题
        database.execSQL("ALTER TABLE channel ADD channel_second_name TEXT DEFAULT ''");
        database.execSQL("ALTER TABLE channel ADD channel_inside_split INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD channel_top_split_phone INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD channel_top_split_pad INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE channel ADD channel_top_split_pad_land INTEGER DEFAULT 0");
    }

    /**
     * The one column this adds defaults to 0 for existing channels.
     */
    public static void addChannelPageLineCount(SQLiteDatabase database){
        database.execSQL("ALTER TABLE channel ADD channel_page_line_count INTEGER DEFAULT 0");
    }

    /**
     * Assumes no channel table exists on this database, for example after the old one has been
     * dropped, because the CREATE has no IF NOT EXISTS.
     */
    public static void recreateChannelTable(SQLiteDatabase database) {
        database.execSQL(channelTableSql());
        database.execSQL(channelLocationIndexSql());
    }
}
