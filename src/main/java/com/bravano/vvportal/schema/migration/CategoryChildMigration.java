/*
 * Defines two ways to build the category_child_new table and one way to extend it. Path one: call
 * createCategoryChildTable, then addCategoryChildCompanyAndApp, which appends the company and app
 * columns at the end. Path two: call createCategoryChildTableWithAppFirst, which puts those
 * columns right after the id. Both paths end with the same set of columns, but in a different
 * order and with different defaults.
 */
package com.bravano.vvportal.schema.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryChildMigration {
    /**
     * Builds the base table with no company or app columns; addCategoryChildCompanyAndApp is the
     * step that extends this shape.
     */
    public static void createCategoryChildTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_parent_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        database.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }

    /**
     * Each ALTER fails on a duplicate column name. Run this at most once, after
     * createCategoryChildTable, and never after the WithAppFirst variant, which already has all
     * four columns.
     */
    public static void addCategoryChildCompanyAndApp(SQLiteDatabase database, int company, String companyIdentifier, String appIdentifier) {
        // Existing rows read the caller's value. For example, company 7 gives "... INTEGER
        // DEFAULT 7"; the doubled space does no harm.
        database.execSQL("ALTER TABLE category_child_new ADD category_child_company_id INTEGER " + " DEFAULT " + company);
        database.execSQL("ALTER TABLE category_child_new ADD category_child_company_identifier TEXT " + " DEFAULT " + DatabaseUtils.sqlEscapeString(companyIdentifier));
        // Unlike the other three columns, the app id default is a fixed literal and not a
        // parameter.
        database.execSQL("ALTER TABLE category_child_new ADD category_child_app_id INTEGER " + " DEFAULT " + 1541037050);
        database.execSQL("ALTER TABLE category_child_new ADD category_child_app_identifier TEXT " + " DEFAULT " + DatabaseUtils.sqlEscapeString(appIdentifier));
    }

    public static void createCategoryChildTableWithAppFirst(SQLiteDatabase database) {

        // The company and app columns here default to 0 and '' rather than to caller values, so
        // rows inserted without them differ from the ALTER path.
        database.execSQL("CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +
                "category_child_app_id INTEGER DEFAULT 0," +
                "category_child_app_identifier TEXT DEFAULT ''," +
                "category_child_company_id INTEGER DEFAULT 0," +
                "category_child_company_identifier TEXT DEFAULT ''," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_parent_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT ''" +
                ")");
        database.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }
}
