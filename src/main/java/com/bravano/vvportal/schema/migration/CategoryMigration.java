/*
 * Creates and extends category_new in the same two ways as the child-category migration. Path one:
 * createCategoryTable followed by addCategoryCompanyAndApp. Path two:
 * createCategoryTableWithCompanyFirst on its own. The two paths give the same columns, but the
 * company and app columns end up in a different order, which matters to SELECT * or to inserts
 * that rely on column position.
 */
package com.bravano.vvportal.schema.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryMigration {
    public static void createCategoryTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        database.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(category_id,category_channel_id,category_order)");
    }

    /**
     * Run this only on a table from createCategoryTable, because the other creator already has
     * these columns and ALTER would fail on the duplicates.
     */
    public static void addCategoryCompanyAndApp(SQLiteDatabase database, int company, String companyIdentifier, String appIdentifier) {
        database.execSQL("ALTER TABLE category_new ADD category_company_id INTEGER " + " DEFAULT " + company);
        database.execSQL("ALTER TABLE category_new ADD category_company_identifier TEXT " + " DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // The app id default is a fixed literal; the string columns are quoted and escaped by
        // sqlEscapeString.
        database.execSQL("ALTER TABLE category_new ADD category_app_id INTEGER " + " DEFAULT " + 1541037050);
        database.execSQL("ALTER TABLE category_new ADD category_app_identifier TEXT " + " DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    public static void createCategoryTableWithCompanyFirst(SQLiteDatabase database) {

        // Company and app columns sit right after category_id, with defaults of 0 and ''.
        database.execSQL("CREATE TABLE category_new(" +
                "category_id INTEGER DEFAULT 0," +
                "category_company_id INTEGER DEFAULT 0," +
                "category_company_identifier TEXT DEFAULT ''," +
                "category_app_id INTEGER DEFAULT 0," +
                "category_app_identifier TEXT DEFAULT ''," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        database.execSQL("CREATE INDEX tbl_category_new_id_ci_or ON category_new(category_id,category_channel_id,category_order)");
    }
}
