package com.taltevan.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltevan.misc.AppLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the table wrappers. A table is named, created by its create statement in init(), and
 * written one row at a time through its "replace into" statement (insert). Subclasses keep their
 * cursor column positions in static fields; isColumnIndexReady tells whether they are resolved for
 * this wrapper's name, so they are looked up once per name until clearCache.
 */
public class DbTable
{
	private static final Set<String> readyNames = new HashSet<String>();

	protected DatabaseManager dbManager;
	protected String tableName;
	private String createSql;
	private String replaceSql;
	private int version;
	private String name;

	public DbTable()
	{
	}

	public DbTable(DatabaseManager dbManager, String tableName, String createSql, String replaceSql, int version,
			String name)
	{
		init(dbManager, tableName, createSql, replaceSql, version, name);
	}

	/** Sets what the constructor sets, for subclasses that build the table name first. */
	protected void init(DatabaseManager dbManager, String tableName, String createSql, String replaceSql,
			int version, String name)
	{
		this.dbManager = dbManager;
		this.tableName = tableName;
		this.createSql = createSql;
		this.replaceSql = replaceSql;
		this.version = version;
		this.name = name != null ? name : tableName;
	}

	/** Creates the table when it doesn't exist yet. */
	public void init()
	{
		if (createSql != null)
		{
			execSql(createSql, null);
		}
	}

	public int getVersion()
	{
		return version;
	}

	protected SQLiteDatabase writable()
	{
		return dbManager.getWritableDb();
	}

	/** Writes one row through the replace statement, values in column order. */
	public void insert(Object[] values)
	{
		execSql(replaceSql, values);
	}

	/** Runs sql with its ? placeholders bound to args (none when args is null). */
	public void execSql(String sql, Object[] args)
	{
		try
		{
			if (args == null)
			{
				writable().execSQL(sql);
			}
			else
			{
				writable().execSQL(sql, args);
			}
		}
		catch (Exception e)
		{
			AppLog.error("DbTable " + tableName + ": " + e.getMessage());
		}
	}

	/** All rows of table with the given columns; null when the query fails. */
	public Cursor query(String table, String[] columns)
	{
		try
		{
			return dbManager.getReadableDb().query(table, columns, null, null, null, null, null);
		}
		catch (Exception e)
		{
			AppLog.error("DbTable query " + table + ": " + e.getMessage());
			return null;
		}
	}

	/** As query, but null also when the table has no row: callers read the first row at once. */
	public Cursor queryColumns(String table, String[] columns)
	{
		return nullWhenEmpty(query(table, columns));
	}

	/** The rows of a select, or null when it fails or finds none (callers read the first row at once). */
	public Cursor query(String sql)
	{
		return nullWhenEmpty(rawQuery(sql));
	}

	private static Cursor nullWhenEmpty(Cursor cursor)
	{
		if (cursor != null && cursor.getCount() == 0)
		{
			cursor.close();
			return null;
		}
		return cursor;
	}

	public Cursor rawQuery(String sql)
	{
		return rawQuery(sql, null);
	}

	/** A select with its ? placeholders bound to args; null when it fails. */
	public Cursor rawQuery(String sql, String[] args)
	{
		try
		{
			return dbManager.getReadableDb().rawQuery(sql, args);
		}
		catch (Exception e)
		{
			AppLog.error("DbTable rawQuery " + tableName + ": " + e.getMessage());
			return null;
		}
	}

	public boolean isColumnIndexReady()
	{
		synchronized (readyNames)
		{
			return readyNames.contains(name);
		}
	}

	public void markColumnIndexReady()
	{
		synchronized (readyNames)
		{
			readyNames.add(name);
		}
	}

	/** Forgets the resolved column positions, so the next read looks them up again. */
	public void clearCache()
	{
		synchronized (readyNames)
		{
			readyNames.remove(name);
		}
	}

	public void beginTransaction()
	{
		dbManager.beginTransaction(true);
	}

	public void endTransaction()
	{
		dbManager.endTransaction();
	}

	/** Deletes every row. */
	public void clear()
	{
		execSql("delete from " + tableName, null);
	}

	public void drop()
	{
		execSql("drop table if exists " + tableName, null);
		clearCache();
	}
}
