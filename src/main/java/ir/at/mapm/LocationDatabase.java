/*
 * Opens a private SQLite database named location and creates the tblloc, tblmymap and customeloc
 * tables. init must run with a context before openDatabase or the static database field is used.
 */
package ir.at.mapm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class LocationDatabase {
	private static Context appContext;
	public static SQLiteDatabase database;

	private static SQLiteDatabase openDatabase() {
		// database is assigned before the CREATE statements run, so if they throw, for example
		// because a table exists, this returns null while the field keeps the opened database.
		if (database == null) {
			try {
				database = appContext.openOrCreateDatabase("location", Context.MODE_PRIVATE, null);

				database.execSQL("CREATE TABLE [tblloc] ("
						+ "[Address] CHAR, "
						+ "[Lat] INTEGER, "
						+ "[Longitude] INTEGER, "
						+ "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT);");

				database.execSQL("CREATE TABLE [tblmymap] ("
						+ "[mapname] CHAR, "
						+ "[zoomarr] CHAR, "
						+ "[Lat] INTEGER, "
						+ "[Longitude] INTEGER, "
						+ "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT);");

				database.execSQL("CREATE TABLE [customeloc] ("

						+ "[name] CHAR, "
						+ "[latitude] INT, "
						+ "[longitude] INTEGER, "
						+ "[zoom] INTEGER, "
						+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT);");


			} catch (Exception e) {
				return null;
			}

		}
		return database;
	}

	public static void init(Context applicationContext) {

		appContext = applicationContext;
		openDatabase();

	}
}
