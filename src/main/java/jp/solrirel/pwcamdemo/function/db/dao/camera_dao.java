/*
 * Stores one row per camera in the camerademo_one SQLite table and converts rows to and from
 * camera objects, keeping seq_number as a dense display order 1..n. Each public method gets the
 * writable database from the shared helper, runs one statement or query built with SQLCreator or
 * string concatenation, and closes the database before it returns. insert, update2 and delete end
 * by calling sort_update, which renumbers every row by its current order. The read methods pick an
 * object for each row with App.shared().getCamera(camera_type) and copy the columns into it. The
 * loop flag, set by cancel() and ok(), can stop any of the row-reading loops part way.
 */
package jp.solrirel.pwcamdemo.function.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Hashtable;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.function.db.SQLCreator;
import jp.solrirel.pwcamdemo.function.db.SQLOrObject;
import jp.solrirel.pwcamdemo.function.db.database_helper;
import jp.solrirel.pwcamdemo.function.db.dto.camera_dto;

/**
 * Data access for camera rows; every instance works through one static helper, so it makes no
 * difference which instance a caller uses to reach the data.
 */
public class camera_dao {
	/**
	 * Filled by the first constructor call and kept for the life of the process; later
	 * constructors skip getInstance because the field is already set.
	 */
	private static database_helper con = null;
	/**
	 * Cancellation flag for each instance; fetchAll, fetch, fetchFirst and nextFetch stop reading
	 * rows once it is false, while sort_update and getCam_update_code ignore it.
	 */
	private boolean loop = true;
	
	public camera_dao(Context aContext) {
		if (con == null) {
			con = database_helper.getInstance(aContext);
		}
	}
	
	static public void demo_data(Context aContext) {
		
	}
	
	/**
	 * Returns two statements in one string, the table definition and then a multi-column index led
	 * by seq_number; column defaults such as camera_type 1 and seq_number 0 apply only to columns
	 * that an INSERT leaves out.
	 */
	static final public String table_createSQL() {
		String SQL = "CREATE TABLE camerademo_one\n";
		SQL += "(\n";
		SQL += "	camera_id char(14) NOT NULL,\n";					// カメラ秘匿ID
		SQL += "	camera_name text NOT NULL,\n";						// カメラ名称
		SQL += "	protocol text NOT NULL,\n";							// プロトコル
		SQL += "	camera_type integer DEFAULT 1 NOT NULL,\n";			// 機種情報
		SQL += "	host text NOT NULL,\n";								// ホスト名
		SQL += "	port integer NOT NULL,\n";							// ポート番号
		SQL += "	login_id text,\n";									// ログインID
		SQL += "	login_password text,\n";							// ログインパスワード
		SQL += "	seq_number float8 DEFAULT 0 NOT NULL,\n";			// 表示順
		SQL += "	move_status integer DEFAULT 0 NOT NULL,\n";			// 左右・上下のPT可・不可の有無に関する情報を格納
		SQL += "	point_status integer DEFAULT 0 NOT NULL,\n";		// ポインタ固定の可能・不可の対応に関する情報を格納
		SQL += "	zoom_status integer DEFAULT 0 NOT NULL,\n";			// TILTとしての可・不可に関する情報
		SQL += "	group01 integer DEFAULT 0 NOT NULL,\n";				// 第１グループフラグ
		SQL += "	group02 integer DEFAULT 0 NOT NULL,\n";				// 第２グループフラグ
		SQL += "	group03 integer DEFAULT 0 NOT NULL,\n";				// 第３グループフラグ
		SQL += "	group04 integer DEFAULT 0 NOT NULL,\n";				// 第４グループフラグ
		SQL += "	group05 integer DEFAULT 0 NOT NULL,\n";				// 第５グループフラグ
		// Holds the bit sum that group_index_calc derives from the five group flags, so it has to
		// be recomputed whenever any of group01 to group05 change.
		SQL += "	group_index integer DEFAULT 0 NOT NULL,\n";			// グルーピング制御用数値(1,2,4,8,16を合計した値)
		SQL += "	conection_update_code char(14) NOT NULL,\n";		// 接続更新コード
		SQL += "	movie_density integer,\n";							// 動画画像密度設定
		SQL += "	touch_lock integer DEFAULT 0 NOT NULL,\n";			// タッチロック
		SQL += "	PRIMARY KEY (camera_id)\n";
		SQL += ");\n";
		SQL += "CREATE INDEX seq_number ON camera ";
		SQL += "(seq_number, group01, group02, group03, group04, group05);\n";
		return SQL;
	}
	/**
	 * Makes later fetch loops stop; the flag stays false until ok() is called, so every fetch
	 * after a cancel returns an empty list or null until then.
	 */
	public void cancel() {
		loop = false;
	}
	public void ok() {
		loop = true;
	}
	/**
	 * True between a cancel() and the next ok().
	 */
	public boolean isCancel() {
		return !loop;
	}
	/**
	 * getCamera_type() and getPort() are unboxed with intValue(), so a DTO with either one null
	 * throws NullPointerException before any SQL is built.
	 */
	public void insert(camera_dto aDto, String aRoot) {
		SQLCreator sql = new SQLCreator(SQLCreator.INSERT, "camerademo_one");
		sql.addFieldValue("camera_id",				aDto.getCamera_id());
		sql.addFieldValue("camera_name",			aDto.getCamera_name());
		sql.addFieldValue("protocol",				aDto.getProtocol());
		sql.addFieldValue("camera_type",			aDto.getCamera_type().intValue());
		sql.addFieldValue("host",					aDto.getHost());
		sql.addFieldValue("port",					aDto.getPort().intValue());
		sql.addFieldValue("login_id",				aDto.getLogin_id());
		sql.addFieldValue("login_password",			aDto.getLogin_password());
		// Always 0, lower than the 1..n that sort_update hands out, so the new row sorts first in
		// the renumbering that follows; for example A=1 and B=2 plus new C=0 gives C=1, A=2, B=3.
		sql.addFieldValue("seq_number",				0);
		sql.addFieldValue("move_status",			aDto.getMove_status());
		sql.addFieldValue("point_status",			aDto.getPoint_status());
		sql.addFieldValue("zoom_status",			aDto.getZoom_status());
		sql.addFieldValue("conection_update_code",	aDto.getConection_update_code());
		sql.addFieldValue("group01",				aDto.getGroup01());
		sql.addFieldValue("group02",				aDto.getGroup02());
		sql.addFieldValue("group03",				aDto.getGroup03());
		sql.addFieldValue("group04",				aDto.getGroup04());
		sql.addFieldValue("group05",				aDto.getGroup05());
		// Derived here rather than read from the DTO, so any group_index value set on the DTO is
		// not stored.
		sql.addFieldValue("group_index",			group_index_calc(aDto));
		sql.addFieldValue("touch_lock",				0);
		// An SQL failure, such as a duplicate camera_id primary key, is caught and dropped; the
		// method still closes the database and renumbers, and the caller gets no error.
		SQLiteDatabase db = con.getWritableDatabase();
		try {
			db.execSQL(sql.toString());
		} catch (Exception e) {
		}
		db.close();
		// 新規登録の場合
		sort_update("camera_dao#insert");
		return;
	}
	/**
	 * Rewrites every editable column of the row matching aDto's camera_id; camera_id, seq_number,
	 * movie_density and touch_lock are not written, so display order and the settings from update3
	 * and update4 stay as they are.
	 */
	public void update(camera_dto aDto, String aRoot) {
		SQLCreator sql = new SQLCreator(SQLCreator.UPDATE, "camerademo_one");
		sql.addFieldValue("camera_name",			aDto.getCamera_name());
		sql.addFieldValue("protocol",				aDto.getProtocol());
		sql.addFieldValue("camera_type",			aDto.getCamera_type().intValue());
		sql.addFieldValue("host",					aDto.getHost());
		sql.addFieldValue("port",					aDto.getPort().intValue());
		sql.addFieldValue("login_id",				aDto.getLogin_id());
		sql.addFieldValue("login_password",			aDto.getLogin_password());
		sql.addFieldValue("move_status",			aDto.getMove_status());
		sql.addFieldValue("point_status",			aDto.getPoint_status());
		sql.addFieldValue("zoom_status",			aDto.getZoom_status());
		sql.addFieldValue("conection_update_code",	aDto.getConection_update_code());
		sql.addFieldValue("group01",				aDto.getGroup01());
		sql.addFieldValue("group02",				aDto.getGroup02());
		sql.addFieldValue("group03",				aDto.getGroup03());
		sql.addFieldValue("group04",				aDto.getGroup04());
		sql.addFieldValue("group05",				aDto.getGroup05());
		sql.addFieldValue("group_index",			group_index_calc(aDto));
		// Single quotes in the id are doubled so the value stays one SQL string literal; O'Hara
		// becomes 'O''Hara'. A null id becomes the text "null" through String.valueOf and matches
		// no real id.
		sql.addWhere("camera_id = '" + String.valueOf(aDto.getCamera_id()).replace("'", "''") + "'");
		SQLiteDatabase db = con.getWritableDatabase();
		try {
			db.execSQL(sql.toString());
		} catch (Exception e) {
		}
		db.close();
		return;
	}
	/**
	 * Moves one camera by writing a float seq_number and then renumbering; a fractional value
	 * places it between neighbours, so with rows at 1, 2, 3, setting the third to 1.5 gives the
	 * order 1, 3, 2, which sort_update rewrites as 1, 2, 3.
	 */
	public void update2(String aCode, float aIndex, String aRoot) {
		SQLCreator sql = new SQLCreator(SQLCreator.UPDATE, "camerademo_one");
		sql.addFieldValue("seq_number",				aIndex);
		sql.addWhere("camera_id = '" + String.valueOf(aCode).replace("'", "''") + "'");
		SQLiteDatabase db = con.getWritableDatabase();
		try {
			db.execSQL(sql.toString());
		} catch (Exception e) {
		}
		db.close();
		// Needed so seq_number goes back to consecutive whole numbers, which nextFetch relies on
		// when it looks up seq_number + 1.
		sort_update("camera_dao#update2");
		return;
	}
	/**
	 * Sets only movie_density for one camera; no renumbering follows because the display order
	 * does not change.
	 */
	public void update3(String aCode, int aIndex, String aRoot) {
		SQLCreator sql = new SQLCreator(SQLCreator.UPDATE, "camerademo_one");
		sql.addFieldValue("movie_density",				aIndex);
		sql.addWhere("camera_id = '" + String.valueOf(aCode).replace("'", "''") + "'");
		SQLiteDatabase db = con.getWritableDatabase();
		try {
			db.execSQL(sql.toString());
		} catch (Exception e) {
		}
		db.close();
		return;
	}
	/**
	 * Sets only touch_lock for one camera, the single column insert always starts at 0.
	 */
	public void update4(String aCode, int aIndex, String aRoot) {
		SQLCreator sql = new SQLCreator(SQLCreator.UPDATE, "camerademo_one");
		sql.addFieldValue("touch_lock",				aIndex);
		sql.addWhere("camera_id = '" + String.valueOf(aCode).replace("'", "''") + "'");
		SQLiteDatabase db = con.getWritableDatabase();
		try {
			db.execSQL(sql.toString());
		} catch (Exception e) {
		}
		db.close();
		return;
	}
	/**
	 * Only the DTO's camera_id is read; after the delete, sort_update closes the gap, so rows 1,
	 * 2, 3 minus row 2 become 1, 2.
	 */
	public void delete(camera_dto aDto, String aRoot) {
		String sql = "DELETE FROM camerademo_one\n";
		sql += "WHERE camera_id = '" + String.valueOf(aDto.getCamera_id()).replace("'", "''") + "' ;\n";
		SQLiteDatabase db = con.getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
		}
		db.close();
		sort_update("camera_dao#delete");
		return;
	}
	
	/**
	 * Returns every camera in ascending seq_number order, optionally filtered by the condition
	 * SQLOrObject builds; a cancel() during the loop returns only the rows read so far.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ArrayList<camera> fetchAll(String aRoot) {
		// 返り値
		ArrayList array = new ArrayList<camera>();
		SQLiteDatabase db = con.getWritableDatabase();
		SQLOrObject or = new SQLOrObject();
		String sql = "SELECT CM.*\n";
		sql += "FROM camerademo_one AS CM\n";
		// The WHERE clause is added only when the SQLOrObject reports a condition; otherwise all
		// rows are returned.
		if (or.isSQL()) {
			sql += "WHERE " + or.toSQL() + "\n";
		}
		sql += "ORDER BY CM.seq_number ASC ;\n";
		Cursor cr = db.rawQuery(sql, null);
		cr.moveToFirst();
		int data_count = cr.getCount();
		// The row count is taken once before the loop, and each pass reads the current row and
		// then steps the cursor with moveToNext; on an empty table the count is 0 and the body
		// never runs.
		for (int count=0; count<data_count && loop; count++) {
			int       type             = cr.getInt(cr.getColumnIndex("camera_type"));
			// The object that receives the row comes from the app for the row's camera_type, so
			// the list holds whatever getCamera returns for each type.
			camera    cam              = App.shared().getCamera(type);
			String    camera_id        = cr.getString( cr.getColumnIndex("camera_id"));            // カメラ秘匿ID
			String    camera_name      = cr.getString( cr.getColumnIndex("camera_name"));          // カメラ名称
			String    protocol         = cr.getString( cr.getColumnIndex("protocol"));				// プロトコル
			String    host             = cr.getString( cr.getColumnIndex("host"));                 // ホスト名
			int       port             = cr.getInt(    cr.getColumnIndex("port"));                 // ポート番号
			String    login_id         = cr.getString( cr.getColumnIndex("login_id"));             // ログインID
			String    login_password   = cr.getString( cr.getColumnIndex("login_password"));       // ログインパスワード
			float     seq_number       = cr.getFloat(  cr.getColumnIndex("seq_number"));           // 表示順
			int       move_status      = cr.getInt(    cr.getColumnIndex("move_status"));          // PT可・不可の有無に関する情報を格納
			int       point_status     = cr.getInt(    cr.getColumnIndex("point_status"));         // ポインタ固定の可能・不可の対応に関する情報を格納
			int       zoom_status      = cr.getInt(    cr.getColumnIndex("zoom_status"));          // TILTとしての可・不可に関する情報
			String    conection_update_code     = cr.getString(    cr.getColumnIndex("conection_update_code"));                  // 接続更新コード
			int       group01          = cr.getInt(    cr.getColumnIndex("group01"));              // 第１グループフラグ
			int       group02          = cr.getInt(    cr.getColumnIndex("group02"));              // 第２グループフラグ
			int       group03          = cr.getInt(    cr.getColumnIndex("group03"));              // 第３グループフラグ
			int       group04          = cr.getInt(    cr.getColumnIndex("group04"));              // 第４グループフラグ
			int       group05          = cr.getInt(    cr.getColumnIndex("group05"));              // 第５グループフラグ
			int       group_index      = cr.getInt(    cr.getColumnIndex("group_index"));          // グルーピング制御用数値(1,2,4,8,16を合計した値)
			// A NULL movie_density, as left by insert, which never writes it, reads back as -1, so
			// callers can tell that no value has been set with update3.
			int movie_density = -1;												// 動画画像密度設定
			if (!cr.isNull(cr.getColumnIndex("movie_density"))){
				movie_density  = cr.getInt(    cr.getColumnIndex("movie_density"));
			}
			int       touch_lock      = cr.getInt(    cr.getColumnIndex("touch_lock"));          // タッチロック
			cam.setCamera_id(        camera_id);
			cam.setCamera_name(      camera_name);
			cam.setProtocol(         protocol);
			cam.setHost(             host);
			cam.setPort(             port);
			cam.setLogin_id(         login_id);
			cam.setLogin_password(   login_password);
			cam.setSeq_number(       seq_number);
			cam.setMove_status(      move_status);
			cam.setPoint_status(     point_status);
			cam.setZoom_status(      zoom_status);
			cam.setConection_update_code(     conection_update_code);
			cam.setGroup01(          group01);
			cam.setGroup02(          group02);
			cam.setGroup03(          group03);
			cam.setGroup04(          group04);
			cam.setGroup05(          group05);
			cam.setGroup_index(      group_index);
			cam.setMovie_density(    movie_density);
			cam.setTouch_lock(    touch_lock);
			array.add(cam);
			cr.moveToNext();
		}
		cr.close();
		db.close();
		return array;
	}
	/**
	 * Returns the camera with the given id, or null when no row matches or when the flag was
	 * already cancelled before the first row.
	 */
	public camera fetch(String aCode, String aRoot) {
		SQLiteDatabase db = con.getWritableDatabase();
		String sql = "SELECT CM.*\n";
		sql += "FROM camerademo_one AS CM\n";
		// Quotes the id the same way the update methods do, so an id containing an apostrophe
		// still finds its row.
		sql += "WHERE CM.camera_id = '" + String.valueOf(aCode).replace("'", "''") + "'\n";
		// SQLite's LIMIT offset, count form: skip 0 rows and return at most 1, so the loop body
		// runs no more than once.
		sql += "LIMIT 0, 1 ;\n";
		Cursor cr = db.rawQuery(sql, null);
		cr.moveToFirst();
		camera cam = null;
		int data_count = cr.getCount();
		for (int count=0; count<data_count && loop; count++) {
			int       type             = cr.getInt(cr.getColumnIndex("camera_type"));
			cam              = App.shared().getCamera(type);	
			String    camera_id        = cr.getString( cr.getColumnIndex("camera_id"));            // カメラ秘匿ID
			String    camera_name      = cr.getString( cr.getColumnIndex("camera_name"));          // カメラ名称
			String    protocol         = cr.getString( cr.getColumnIndex("protocol"));			 // プロトコル
			String    host             = cr.getString( cr.getColumnIndex("host"));                 // ホスト名
			int       port             = cr.getInt(    cr.getColumnIndex("port"));                 // ポート番号
			String    login_id         = cr.getString( cr.getColumnIndex("login_id"));             // ログインID
			String    login_password   = cr.getString( cr.getColumnIndex("login_password"));       // ログインパスワード
			float     seq_number       = cr.getFloat(  cr.getColumnIndex("seq_number"));           // 表示順
			int       move_status      = cr.getInt(    cr.getColumnIndex("move_status"));          // PT可・不可の有無に関する情報を格納
			int       point_status     = cr.getInt(    cr.getColumnIndex("point_status"));         // ポインタ固定の可能・不可の対応に関する情報を格納
			int       zoom_status      = cr.getInt(    cr.getColumnIndex("zoom_status"));          // TILTとしての可・不可に関する情報
			String    conection_update_code     = cr.getString(    cr.getColumnIndex("conection_update_code"));                  // 接続更新コード
			int       group01          = cr.getInt(    cr.getColumnIndex("group01"));              // 第１グループフラグ
			int       group02          = cr.getInt(    cr.getColumnIndex("group02"));              // 第２グループフラグ
			int       group03          = cr.getInt(    cr.getColumnIndex("group03"));              // 第３グループフラグ
			int       group04          = cr.getInt(    cr.getColumnIndex("group04"));              // 第４グループフラグ
			int       group05          = cr.getInt(    cr.getColumnIndex("group05"));              // 第５グループフラグ
			int       group_index      = cr.getInt(    cr.getColumnIndex("group_index"));          // グルーピング制御用数値(1,2,4,8,16を合計した値)
			int movie_density = -1;												// 動画画像密度設定
			if (!cr.isNull(cr.getColumnIndex("movie_density"))){
				movie_density  = cr.getInt(    cr.getColumnIndex("movie_density"));
			}
			int       touch_lock      = cr.getInt(    cr.getColumnIndex("touch_lock"));             // タッチロック
			cam.setCamera_id(        camera_id);
			cam.setCamera_name(      camera_name);
			cam.setProtocol(         protocol);
			cam.setHost(             host);
			cam.setPort(             port);
			cam.setLogin_id(         login_id);
			cam.setLogin_password(   login_password);
			cam.setSeq_number(       seq_number);
			cam.setMove_status(      move_status);
			cam.setPoint_status(     point_status);
			cam.setZoom_status(      zoom_status);
			cam.setConection_update_code(     conection_update_code);
			cam.setGroup01(          group01);
			cam.setGroup02(          group02);
			cam.setGroup03(          group03);
			cam.setGroup04(          group04);
			cam.setGroup05(          group05);
			cam.setGroup_index(      group_index);
			cam.setMovie_density(    movie_density);
			cam.setTouch_lock(    touch_lock);
			cr.moveToNext();
		}
		cr.close();
		db.close();
		return cam;
	}
	/**
	 * Returns the camera with the lowest seq_number, or null when the table is empty or the flag
	 * is cancelled.
	 */
	public camera fetchFirst(String aRoot) {
		SQLiteDatabase db = con.getWritableDatabase();
		String sql = "SELECT CM.*\n";
		sql += "FROM camerademo_one AS CM\n";
		sql += "ORDER BY CM.seq_number ASC\n";
		sql += "LIMIT 0, 1 ;\n";
		Cursor cr = db.rawQuery(sql, null);
		cr.moveToFirst();
		camera cam = null;
		int data_count = cr.getCount();
		// With LIMIT 0, 1 this loop runs zero times or once, reading the same columns and applying
		// the same NULL-to--1 rule for movie_density as fetchAll.
		for (int count=0; count<data_count && loop; count++) {
			int       type             = cr.getInt(cr.getColumnIndex("camera_type"));
			cam              = App.shared().getCamera(type);
			String    camera_id        = cr.getString( cr.getColumnIndex("camera_id"));            // カメラ秘匿ID
			String    camera_name      = cr.getString( cr.getColumnIndex("camera_name"));          // カメラ名称
			String    protocol         = cr.getString( cr.getColumnIndex("protocol"));			 // プロトコル
			String    host             = cr.getString( cr.getColumnIndex("host"));                 // ホスト名
			int       port             = cr.getInt(    cr.getColumnIndex("port"));                 // ポート番号
			String    login_id         = cr.getString( cr.getColumnIndex("login_id"));             // ログインID
			String    login_password   = cr.getString( cr.getColumnIndex("login_password"));       // ログインパスワード
			float     seq_number       = cr.getFloat(  cr.getColumnIndex("seq_number"));           // 表示順
			int       move_status      = cr.getInt(    cr.getColumnIndex("move_status"));          // PT可・不可の有無に関する情報を格納
			int       point_status     = cr.getInt(    cr.getColumnIndex("point_status"));         // ポインタ固定の可能・不可の対応に関する情報を格納
			int       zoom_status      = cr.getInt(    cr.getColumnIndex("zoom_status"));          // TILTとしての可・不可に関する情報
			String    conection_update_code     = cr.getString(    cr.getColumnIndex("conection_update_code"));                  // 接続更新コード
			int       group01          = cr.getInt(    cr.getColumnIndex("group01"));              // 第１グループフラグ
			int       group02          = cr.getInt(    cr.getColumnIndex("group02"));              // 第２グループフラグ
			int       group03          = cr.getInt(    cr.getColumnIndex("group03"));              // 第３グループフラグ
			int       group04          = cr.getInt(    cr.getColumnIndex("group04"));              // 第４グループフラグ
			int       group05          = cr.getInt(    cr.getColumnIndex("group05"));              // 第５グループフラグ
			int       group_index      = cr.getInt(    cr.getColumnIndex("group_index"));          // グルーピング制御用数値(1,2,4,8,16を合計した値)
			int movie_density = -1;												// 動画画像密度設定
			if (!cr.isNull(cr.getColumnIndex("movie_density"))){
				movie_density  = cr.getInt(    cr.getColumnIndex("movie_density"));
			}
			int       touch_lock      = cr.getInt(    cr.getColumnIndex("touch_lock"));             // タッチロック
			cam.setCamera_id(        camera_id);
			cam.setCamera_name(      camera_name);
			cam.setProtocol(         protocol);
			cam.setHost(             host);
			cam.setPort(             port);
			cam.setLogin_id(         login_id);
			cam.setLogin_password(   login_password);
			cam.setSeq_number(       seq_number);
			cam.setMove_status(      move_status);
			cam.setPoint_status(     point_status);
			cam.setZoom_status(      zoom_status);
			cam.setConection_update_code(     conection_update_code);
			cam.setGroup01(          group01);
			cam.setGroup02(          group02);
			cam.setGroup03(          group03);
			cam.setGroup04(          group04);
			cam.setGroup05(          group05);
			cam.setGroup_index(      group_index);
			cam.setMovie_density(    movie_density);
			cam.setTouch_lock(    touch_lock);
			cr.moveToNext();
		}
		cr.close();
		db.close();
		return cam;
	}
	/**
	 * Returns the camera after aCode in display order, wrapping to the first camera after the last
	 * one; it depends on seq_number having been renumbered to whole numbers.
	 */
	public camera nextFetch(String aCode, String aRoot) {
		// 返り値
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayList array = new ArrayList<camera>();
		// Looks up the current camera first to learn its seq_number; cam is also the fallback
		// result when the query below returns no rows.
		camera cam = fetch(aCode, "camera_dao#nextFetch");
		SQLiteDatabase db = con.getWritableDatabase();
		String sql = "SELECT CM.*\n";
		sql += "FROM camerademo_one AS CM\n";
		// Asks for the first camera and the one right after the current one together; with rows
		// 1..3 and current 2 both rows 1 and 3 come back, and with current 3 only row 1 comes
		// back.
		sql += "WHERE CM.seq_number = 1 OR CM.seq_number = " + (cam.getSeq_number() + 1) + "\n";
		sql += "ORDER BY CM.seq_number ASC\n";
		// Two rows at most, sorted ascending, so when both exist the following camera is always
		// the second one.
		sql += "LIMIT 0, 2 ;\n";
		Cursor cr = db.rawQuery(sql, null);
		cr.moveToFirst();
		int data_count = cr.getCount();
		for (int count=0; count<data_count && loop; count++) {
			int type             = cr.getInt(cr.getColumnIndex("camera_type"));
			cam              = App.shared().getCamera(type);
			String    camera_id        = cr.getString( cr.getColumnIndex("camera_id"));            // カメラ秘匿ID
			String    camera_name      = cr.getString( cr.getColumnIndex("camera_name"));          // カメラ名称
			String    protocol         = cr.getString( cr.getColumnIndex("protocol"));			 // プロトコル
			String    host             = cr.getString( cr.getColumnIndex("host"));                 // ホスト名
			int       port             = cr.getInt(    cr.getColumnIndex("port"));                 // ポート番号
			String    login_id         = cr.getString( cr.getColumnIndex("login_id"));             // ログインID
			String    login_password   = cr.getString( cr.getColumnIndex("login_password"));       // ログインパスワード
			float     seq_number       = cr.getFloat(  cr.getColumnIndex("seq_number"));           // 表示順
			int       move_status      = cr.getInt(    cr.getColumnIndex("move_status"));          // PT可・不可の有無に関する情報を格納
			int       point_status     = cr.getInt(    cr.getColumnIndex("point_status"));         // ポインタ固定の可能・不可の対応に関する情報を格納
			int       zoom_status      = cr.getInt(    cr.getColumnIndex("zoom_status"));          // TILTとしての可・不可に関する情報
			String    conection_update_code     = cr.getString(    cr.getColumnIndex("conection_update_code"));                  // 接続更新コード
			int       group01          = cr.getInt(    cr.getColumnIndex("group01"));              // 第１グループフラグ
			int       group02          = cr.getInt(    cr.getColumnIndex("group02"));              // 第２グループフラグ
			int       group03          = cr.getInt(    cr.getColumnIndex("group03"));              // 第３グループフラグ
			int       group04          = cr.getInt(    cr.getColumnIndex("group04"));              // 第４グループフラグ
			int       group05          = cr.getInt(    cr.getColumnIndex("group05"));              // 第５グループフラグ
			int       group_index      = cr.getInt(    cr.getColumnIndex("group_index"));          // グルーピング制御用数値(1,2,4,8,16を合計した値)
			int movie_density = -1;												// 動画画像密度設定
			if (!cr.isNull(cr.getColumnIndex("movie_density"))){
				movie_density  = cr.getInt(    cr.getColumnIndex("movie_density"));
			}
			int       touch_lock      = cr.getInt(    cr.getColumnIndex("touch_lock"));             // タッチロック
			cam.setCamera_id(        camera_id);
			cam.setCamera_name(      camera_name);
			cam.setProtocol(         protocol);
			cam.setHost(             host);
			cam.setPort(             port);
			cam.setLogin_id(         login_id);
			cam.setLogin_password(   login_password);
			cam.setSeq_number(       seq_number);
			cam.setMove_status(      move_status);
			cam.setPoint_status(     point_status);
			cam.setZoom_status(      zoom_status);
			cam.setConection_update_code(     conection_update_code);
			cam.setGroup01(          group01);
			cam.setGroup02(          group02);
			cam.setGroup03(          group03);
			cam.setGroup04(          group04);
			cam.setGroup05(          group05);
			cam.setGroup_index(      group_index);
			cam.setMovie_density(    movie_density);
			cam.setTouch_lock(    touch_lock);
			array.add(cam);
			cr.moveToNext();
		}
		cr.close();
		db.close();
		// Chooses the result by row count: two rows means the second one, seq_number + 1, is the
		// next camera; one row means only row 1 matched, which wraps from the last camera to the
		// first; zero leaves the camera fetched for aCode.
		switch (data_count){
		case 1:
			cam = (camera) array.get(0);
			break;
		case 2:
			cam = (camera) array.get(1);
			break;
		}
		return cam;
	}
	/**
	 * Counts rows by reading the cursor size of an unfiltered select of every camera_id;
	 * moveToFirst does not change the count.
	 */
	public int fetchCount(String aRoot) {
		SQLiteDatabase db = con.getWritableDatabase();
		String sql = "SELECT CM.camera_id\n";
		sql += "FROM camerademo_one AS CM ;\n";
		Cursor cr = db.rawQuery(sql, null);
		cr.moveToFirst();
		int data_count = cr.getCount();
		cr.close();
		db.close();
		return data_count;
	}
	/**
	 * Rewrites seq_number as 1, 2, ... n following the current ascending order, so fractional
	 * values from update2 and the 0 given by insert become consecutive whole numbers.
	 */
	public void sort_update(String aRoot) {
		SQLiteDatabase db1 = con.getWritableDatabase();
		String sql = "SELECT CM.camera_id\n";
		sql += "FROM camerademo_one AS CM\n";
		sql += "ORDER BY CM.seq_number ASC ;\n";
		Cursor cr1 = db1.rawQuery(sql, null);
		cr1.moveToFirst();
		// The count is taken before any update, and the cursor keeps the id order read at that
		// moment while the rows are rewritten through db2.
		int data_count = cr1.getCount();
		SQLiteDatabase db2 = con.getWritableDatabase();
		for (int count=0; count<data_count; count++) {
			String code = cr1.getString(cr1.getColumnIndex("camera_id"));
			SQLCreator csql = new SQLCreator(SQLCreator.UPDATE, "camerademo_one");
			// count starts at 0, so the first row in order gets 1.0 and the last gets data_count;
			// ties, such as two rows at 0, keep whatever order SQLite returns them in.
			csql.addFieldValue( "seq_number", ((float)count + 1) );
			csql.addWhere("camera_id = '" + code + "'");
			try {
				db2.execSQL(csql.toString());
			} catch (Exception e) {
			}
			cr1.moveToNext();
		}
		cr1.close();
		db1.close();
		db2.close();
		return;
	}
	/**
	 * Sums the bit values of the set group flags, 1, 2, 4, 8 and 16 for group01 to group05; any
	 * nonzero flag counts as set, so group01=1 and group03=1 give 1 + 4 = 5, and all five set give
	 * 31.
	 */
	public int group_index_calc(camera_dto aDto) {
		int result = 0;
		if (aDto.getGroup01() != 0) {
			result += 1;
		}
		if (aDto.getGroup02() != 0) {
			result += 2;
		}
		if (aDto.getGroup03() != 0) {
			result += 4;
		}
		if (aDto.getGroup04() != 0) {
			result += 8;
		}
		if (aDto.getGroup05() != 0) {
			result += 16;
		}
		return result;
	}
	
	/**
	 * Maps each camera_id to its conection_update_code; the select is ordered by seq_number, but a
	 * Hashtable keeps no order, so callers must look values up by id.
	 */
	public Hashtable<String, String> getCam_update_code(String aRoot) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		SQLiteDatabase db = con.getWritableDatabase();
		String sql = "SELECT CM.camera_id, CM.conection_update_code\n";
		sql += "FROM camerademo_one AS CM\n";
		sql += "ORDER BY CM.seq_number ASC ;\n";
		Cursor cr = db.rawQuery(sql, null);
		cr.moveToFirst();
		int data_count = cr.getCount();
		// Runs over every row regardless of the cancel flag; an empty table gives an empty map.
		for (int count=0; count<data_count; count++) {
			String camera_id = cr.getString(cr.getColumnIndex("camera_id"));
			String conection_update_code     = cr.getString(cr.getColumnIndex("conection_update_code"));
			table.put(camera_id, conection_update_code);
			cr.moveToNext();
		}
		cr.close();
		db.close();
		return table;
	}
}
