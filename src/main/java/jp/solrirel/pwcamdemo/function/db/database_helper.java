/*
 * Opens the app's SQLite database file through Android's SQLiteOpenHelper and hands out one shared
 * helper through getInstance. When the file does not exist yet, the framework calls onCreate,
 * which runs the table-creation statement returned by camera_dao. The framework compares the
 * version constant passed to the superclass against the stored version to decide whether onUpgrade
 * runs.
 */
package jp.solrirel.pwcamdemo.function.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.solrirel.pwcamdemo.function.db.dao.camera_dao;

public class database_helper extends SQLiteOpenHelper {

	//==================================================
	//制約定数
	/** DB name */
	private static final String DATABASE_NAME = "powercamoneever.db";

	/** DB version */
	private static final int DATABASE_VERSION = 1;


	//==================================================
	//フィールド

	/** インスタンスは一つの為、下記のフィールド変数を持つ */
	private static database_helper connection = null;


	//==================================================
	//メソッド

	//////////////////////////////////////////////////
	//static method
	/**
	 * 共有インスタンスを返す(未生成なら生成する)<br>
	 * @param aContext
	 * @return
	 */
	public static database_helper getInstance(Context aContext) {
		// The helper is created on the first call only; later calls return the same helper and
		// ignore their Context argument.
		if (database_helper.connection == null) {
			database_helper.connection = new database_helper(aContext);
		}

		return database_helper.connection;
	}


	//////////////////////////////////////////////////
	//public method
	/**
	 * コンストラクタ
	 * @param aContext
	 */
	public database_helper(Context aContext) {
		super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase aDB) {
		String SQL = "";

		SQL = camera_dao.table_createSQL();
		aDB.execSQL(SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase aDB, int aOldVersion, int aNewVersion) {
	}

} // public class database_helper extends SQLiteOpenHelper
