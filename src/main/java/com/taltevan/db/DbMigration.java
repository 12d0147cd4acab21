package com.taltevan.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * Moves a user's database between versions. The file name carries the data version
 * ("cc_data53.bin"): prepare deletes the files of other versions in the user's directory. Within
 * a file, a schema change drops every table; each wrapper creates its own again in init().
 */
final class DbMigration
{
	private static final String CURRENT = "53";

	private DbMigration()
	{
	}

	static void prepare(String dir)
	{
		File[] files = new File(dir).listFiles();
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			String name = f.getName();
			if (name.startsWith("cc_data") && name.endsWith(".bin")
					&& !name.equals("cc_data" + CURRENT + ".bin") && !name.equals("cc_data_test" + CURRENT + ".bin"))
			{
				f.delete();
			}
		}
	}

	static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		dropAll(db);
	}

	static void downgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		dropAll(db);
	}

	private static void dropAll(SQLiteDatabase db)
	{
		ArrayList<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite_%' and name != 'android_metadata'", null);
		while (c.moveToNext())
		{
			tables.add(c.getString(0));
		}
		c.close();
		for (String t : tables)
		{
			db.execSQL("drop table if exists \"" + t + "\"");
		}
	}
}
