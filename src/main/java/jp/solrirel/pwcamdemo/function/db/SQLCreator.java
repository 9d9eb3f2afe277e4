/*
 * Assembles one INSERT or UPDATE statement for a single table from column/value pairs collected
 * through addFieldValue, with optional WHERE conditions for UPDATE. Each value is stored in a
 * Hashtable under a key that fieldName builds from a running counter, "@" and the column name.
 * This keeps repeated columns distinct, and the counter restores call order, which the Hashtable
 * does not keep. toString picks the builder by type. Both builders sort the keys by that counter,
 * take the column from after the "@", and let encloses render each value as NULL, a quoted string
 * or a bare number.
 */
package jp.solrirel.pwcamdemo.function.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.solrirel.pwcamdemo.function.StringUtility;
import jp.solrirel.pwcamdemo.function.nullObject;

public class SQLCreator {

	//==================================================
	//definition
	public static final int INSERT = 0;
	public static final int UPDATE = 1;


	//==================================================
	//field
	/** テーブル名 */
	private String table_name = null;
	/** SQLタイプ(マクロとして定数参照) */
	private int type = INSERT;

	/** 数値属性か否か */
	private Hashtable<String, String> numberFields = null;

	/** フィールド-値 */
	private Hashtable<String, Object> field_values = null;

	/** where句の条件 */
	private ArrayList<String> wheres = null;

	/** フィールド名の一意性確保カウンタ(追加順のソートの為に必要) */
	private int field_count = 0;


	//==================================================
	//method
	/**
	 * コンストラクタ
	 * @param aSQLType
	 * @param aTableName
	 */
	public SQLCreator(int aSQLType ,String aTableName) {
		this.type = aSQLType;
		this.table_name = aTableName;

		this.numberFields = new Hashtable<String, String>();
		this.field_values = new Hashtable<String, Object>();
		this.wheres = new ArrayList<String>();
	} // public SQLCreator(int aSQLType ,String aTableName)

	/**
	 * Where句の条件(AND条件)を追加
	 * @param aValue
	 */
	public void addWhere(String aValue) {
		this.wheres.add(aValue);
	}

	/**
	 * Where句の条件を設定する
	 * @param aValue
	 */
	public void setWhere(String aValue) {
		// Replaces every condition added so far with this single one.
		this.wheres = new ArrayList<String>();
		this.addWhere(aValue);
	}

	private String fieldName(String aName) {
		// The sort comparators parse this prefix back with Integer.parseInt, so it must stay
		// numeric, and the column is read as the text after the first "@".
		String count_str = StringUtility.repeatAddString(Integer.toString(this.field_count), "0", 5);
		String field = count_str + "@" + aName;
		// Incremented on every call, so each stored key is unique even when the same column is
		// added twice.
		this.field_count++;
		return field;
	}

	/**
	 * 数値属性とするフィールドを登録する
	 * @param aKey
	 */
	public void addNumberField(String aKey) {
		// Only the presence of a mapping matters: encloses tests the mapped value with
		// StringUtility.isString to decide whether to leave the value unquoted.
		this.numberFields.put(aKey, "A");
	}

	/**
	 * フィールドの属性が数値かつ、演算記述を追加する
	 * @param aKey
	 */
	public void addExpressionField(String aKey) {
		// Registers the column exactly as addNumberField does, so a value given for it, such as an
		// expression like count + 1, goes into the SQL without quotes.
		this.numberFields.put(aKey, "A");
	}

	/**
	 * フィールド(カラム)と値を追加する
	 * @param aKey
	 * @param aValue
	 */
	public void addFieldValue(String aKey, String aValue) {
		// Values that StringUtility.isString rejects are stored as a nullObject marker, which
		// encloses turns into NULL.
		if(StringUtility.isString(aValue) == true) {
			// Single quotes are doubled, so O'Neil becomes 'O''Neil' once encloses wraps it.
			aValue = aValue.replaceAll("'", "''");
			this.field_values.put(fieldName(aKey), aValue);
		} else {
			// nullオブジェクトを設定
			this.field_values.put(fieldName(aKey), new nullObject());
		}
	}

	/**
	 * フィールド(カラム)が数値の時の列と値を追加する
	 * @param aKey
	 * @param aValue
	 */
	public void addFieldValue(String aKey, int aValue) {
		this.addNumberField(aKey);
		// Because the column is registered as numeric, 42 is written as 42 rather than '42'.
		this.field_values.put(fieldName(aKey), Integer.toString(aValue));
	}

	/**
	 * フィールド(カラム)が数値の時の列と値を追加する
	 * @param aKey
	 * @param aValue
	 */
	public void addFieldValue(String aKey, float aValue) {
		this.addNumberField(aKey);
		this.field_values.put(fieldName(aKey), Float.toString(aValue));
	}

	/**
	 * SQL文字列に変換して返す
	 * @return
	 */
	@Override
	public String toString() {
		String sql = "";

		// Any type other than INSERT or UPDATE falls to default and yields an empty string.
		switch(this.type) {
			case SQLCreator.INSERT:
				sql = this.toINSERT_SQL();
				break;

			case SQLCreator.UPDATE:
				sql = this.toUPDATE_SQL();
				break;

			default:
				break;
		}

		return sql;
	} // public String toString()

	/**
	 * INSERT文のSQLに変換して返す
	 * @return
	 */
	private String toINSERT_SQL() {
		String SQL = "";

		// 値をソートの為に格納する
		ArrayList<String> keys = new ArrayList<String>();
		for(Enumeration<String> enumeration = this.field_values.keys(); enumeration.hasMoreElements();) {
			keys.add(enumeration.nextElement());
		}
		// Comparatorの匿名クラスを作成して引数に
		Collections.sort(keys, new Comparator<String>() {
			/**
			 * Keysを比較して数値を返します。<br>
			 * @param aValue1
			 * @param aValue2
			 * @return
			 */
			@Override
			public int compare(String aValue1, String aValue2) {
				// ソート値(数値文字列)を取得
				int data1 = Integer.parseInt(aValue1.split("@")[0]);
				// Keys sort by their counter, so columns and values come out in the order
				// addFieldValue was called.
				int data2 = Integer.parseInt(aValue2.split("@")[0]);

				return data1 - data2;
			} // public int compare(String aValue1, String aValue2)
		});

		// SQL文の作成
		SQL += "INSERT INTO " + this.table_name;

		// FIELD値(DBのカラム名)を作成
		String FIELDS = "";
		// VALUES値を作成
		String VALUES = "";
		for(int count = 0; count < keys.size(); count++) {
			String value_colmnu = keys.get(count);
			String colmnu = value_colmnu.split("@")[1];

			FIELDS = StringUtility.join(FIELDS, colmnu, ", ");
			// Columns and values are joined in the same loop, so their positions in the two lists
			// line up.
			VALUES = StringUtility.join(VALUES, this.encloses(value_colmnu), ", ");
		}

		SQL += " (" + FIELDS + ")\n";
		SQL += "VALUES (" + VALUES + ");\n";

		return SQL;
	} // private String toINSERT_SQL()

	/**
	 * UPDATE文のSQLに変換して返す
	 * @return
	 */
	private String toUPDATE_SQL() {
		String SQL = "";

		// 値をソートの為に格納する
		ArrayList<String> keys = new ArrayList<String>();
		for(Enumeration<String> enumeration = this.field_values.keys(); enumeration.hasMoreElements();) {
			keys.add(enumeration.nextElement());
		}
		// Comparatorの匿名クラスを作成して引数に
		Collections.sort(keys, new Comparator<String>() {
			/**
			 * Keysを比較して数値を返します。<br>
			 * @param aValue1
			 * @param aValue2
			 * @return
			 */
			@Override
			public int compare(String aValue1, String aValue2) {
				// ソート値(数値文字列)を取得
				int data1 = Integer.parseInt(aValue1.split("@")[0]);
				int data2 = Integer.parseInt(aValue2.split("@")[0]);

				return data1 - data2;
			} // public int compare(String aValue1, String aValue2)
		});

		// SQL文の作成
		SQL += "UPDATE " + this.table_name + "\n";

		//SET句の作成
		String SET = "";
		for(int count = 0; count < keys.size(); count++) {
			String value_colmnu = keys.get(count);
			String colmnu = value_colmnu.split("@")[1];

			SET = StringUtility.join(SET, colmnu + " = " + this.encloses(value_colmnu), ", ");
			SET += "\n";
		}

		SQL += "SET  " + SET;

		// WHERE句の補正
		String where = "";
		// With no conditions the WHERE keyword is left out entirely, and the UPDATE applies to
		// every row of the table.
		if(this.wheres.size() != 0) {
			for(int count = 0; count < this.wheres.size(); count++) {
				String value = this.wheres.get(count);
				where = StringUtility.join(where, value, " AND ");
			}
			where = "WHERE  " + where;
		}

		SQL += where + " ;\n";

		return SQL;
	} // private String toUPDATE_SQL()

	private String encloses(String aKey) {
		String sql = "NULL";
		// int型、 String型をSQLのデータタイプにキャスティング
		String colmnu = aKey.split("@")[1];

		try {
			// A nullObject value fails this cast, so the catch leaves sql as NULL; any String
			// value is first wrapped in quotes.
			String value = (String)this.field_values.get(aKey);

			sql = "'" + value + "'";

			// 数値かどうかチェック
			String number = this.numberFields.get(colmnu);

			// The lookup uses the bare column name, so a number flag applies to every value stored
			// for that column.
			if(StringUtility.isString(number) == true) {
				sql = value;
			}
		}  catch (ClassCastException e) {
			// nullオブジェクトの場合はキャスト例外となり、NULLのまま返す
		}

		return sql;
	} // private String encloses(String aKey)

	/**
	 * このクラスにより、SQL文章が構築可能か否かを返す
	 * @return
	 */
	public boolean isSQL() {
		boolean respone = false;

		// Only field values count here; an UPDATE that has conditions but no fields reports false.
		if(this.field_values.size() != 0) {
			respone = true;
		}

		return respone;
	} // public boolean isSQL()

} // public class SQLCreator
