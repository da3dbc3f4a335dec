/*
 * Checks in an in-memory database that the migrations add company and app identifier columns whose
 * defaults are the given strings, whether dotted, hyphenated or empty. Rows are inserted naming
 * only their id column, so the values read back can come only from the column defaults.
 */
package com.bravano.vvportal.schema.migration;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/** The company and app identifiers (package-style, hyphenated or empty) become the text defaults of the added columns. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

	@Test
	public void identifiersBecomeTextDefaults() {
		// A null path gives an in-memory database that lasts only for this test.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		CategoryMigration.createCategoryTable(db);
		CategoryMigration.addCategoryCompanyAndApp(db, 7, "com.example.company", "");
		CategoryChildMigration.createCategoryChildTable(db);
		CategoryChildMigration.addCategoryChildCompanyAndApp(db, 7, "com.example.company", "reader-app");
		db.execSQL("CREATE TABLE channel(channel_id INTEGER DEFAULT 0)");
		// The argument order differs from the other two helpers: the 7 comes last here and is read
		// back from channel_company.
		ChannelMigration.addChannelCompanyAndApp(db, "reader-app", "", 7);
		db.execSQL("INSERT INTO category_new(category_id) VALUES(1)");
		db.execSQL("INSERT INTO category_child_new(category_child_id) VALUES(1)");
		db.execSQL("INSERT INTO channel(channel_id) VALUES(1)");
		// Joining the columns with '|' compares both defaults at once; an empty app identifier
		// leaves a trailing bar, as in "com.example.company|".
		assertEquals("com.example.company|", row(db, "category_company_identifier||'|'||category_app_identifier FROM category_new"));
		assertEquals("com.example.company|reader-app",
				row(db, "category_child_company_identifier||'|'||category_child_app_identifier FROM category_child_new"));
		assertEquals("|reader-app|7", row(db, "channel_company_identifier||'|'||channel_app_identifier||'|'||channel_company FROM channel"));
	}

	private static String row(SQLiteDatabase db, String select) {
		// Returns the first column of the first row as a string.
		return DatabaseUtils.stringForQuery(db, "SELECT " + select, null);
	}
}
