package jp.solrirel.pwcamdemo.function.db;

import jp.solrirel.pwcamdemo.function.StringUtility;

/**
 * Holds one condition fragment as text, for use inside SQLAndObject and SQLOrObject. Field names
 * are inserted as given and are never quoted.
 */
public class SQLObject {

	//==================================================
	//field

	// SQL文字列
	private String sql = null;


	//==================================================
	//method
	/**
	 * コンストラクタ
	 * @param aSQL
	 */
	public SQLObject(String aSQL) {
		this.sql = aSQL;
	}

	/**
	 * 数値属性のフィールドに対する文字の演算子式を生成
	 * @param aFieldName
	 * @param aValue : ex -> aValue = 'hoge' or aValue = 3 + 0
	 * @return
	 */
	public static SQLObject numberField(String aFieldName, String aValue) {
		SQLObject object = null;

		// The number variants insert the value without quotes or escaping, so the caller supplies
		// a finished literal or expression such as 3 + 0. Each of them returns null when the value
		// fails isString.
		if(StringUtility.isString(aValue) == true) {
			String sql = aFieldName + " = " + aValue;
			object = new SQLObject(sql);
		}

		return object;
	} // public static SQLObject numberField(String aFieldName, String aValue)

	/**
	 * 数値属性のフィールドbool値に対する文字の演算子式を生成
	 * @param aFieldName
	 * @param aValue
	 * @return
	 */
	public static SQLObject numberField(String aFieldName, boolean aValue) {
		// True is written as 1 and false as 0, so this variant never returns null.
		String sql = aFieldName + " = " + (aValue == true ? "1" : "0");
		return new SQLObject(sql);
	} // public static SQLObject numberField(String aFieldName, boolean aValue)

	/**
	 * 数値属性のフィールドに対する文字の小なり演算子式を生成
	 * @param aFieldName
	 * @param aValue : ex -> aValue = 'hoge' or aValue = 3 + 0
	 * @return
	 */
	public static SQLObject numberSmallerField(String aFieldName, String aValue) {
		SQLObject object = null;
		if(StringUtility.isString(aValue) == true) {
			String sql = aFieldName + " < " + aValue;
			object = new SQLObject(sql);
		}

		return object;
	} // public static SQLObject numberSmallerField(String aFieldName, String aValue)

	/**
	 * 数値属性のフィールドに対する文字の大なり演算子式を生成
	 * @param aFieldName
	 * @param aValue : ex -> aValue = 'hoge' or aValue = 3 + 0
	 * @return
	 */
	public static SQLObject numberLargerField(String aFieldName, String aValue) {
		SQLObject object = null;
		if(StringUtility.isString(aValue) == true) {
			String sql = aFieldName + " > " + aValue;
			object = new SQLObject(sql);
		}

		return object;
	} // public static SQLObject numberLargerField(String aFieldName, String aValue)

	/**
	 * 数値属性のフィールドに対する文字の以下(<=)演算子式を生成
	 * @param aFieldName
	 * @param aValue : ex -> aValue = 'hoge' or aValue = 3 + 0
	 * @return
	 */
	public static SQLObject numberFromMoreField(String aFieldName, String aValue) {
		SQLObject object = null;
		if(StringUtility.isString(aValue) == true) {
			String sql = aFieldName + " <= " + aValue;
			object = new SQLObject(sql);
		}

		return object;
	} // public static SQLObject numberFromMoreField(String aFieldName, String aValue)

	/**
	 * 数値属性のフィールドに対する文字の以上(>=)演算子式を生成
	 * @param aFieldName
	 * @param aValue : ex -> aValue = 'hoge' or aValue = 3 + 0
	 * @return
	 */
	public static SQLObject numberFromLessField(String aFieldName, String aValue) {
		SQLObject object = null;
		if(StringUtility.isString(aValue) == true) {
			String sql = aFieldName + " >= " + aValue;
			object = new SQLObject(sql);
		}

		return object;
	} // public static SQLObject numberFromLessField(String aFieldName, String aValue)

	/**
	 * 数値属性のフィールドに対する文字の非一致演算子式を生成
	 * @param aFieldName
	 * @param aValue : ex -> aValue = 'hoge' or aValue = 3 + 0
	 * @return
	 */
	public static SQLObject numberNotEqualField(String aFieldName, String aValue) {
		SQLObject object = null;
		if(StringUtility.isString(aValue) == true) {
			String sql = aFieldName + " != " + aValue;
			object = new SQLObject(sql);
		}

		return object;
	} // public static SQLObject numberNotEqualField(String aFieldName, String aValue)

	/**
	 * 文字列属性のフィールドに対する文字の LIKE 演算子式を生成
	 * @param aFieldName
	 * @param aValue
	 * @return
	 */
	public static SQLObject stringBothLikeField(String aFieldName, String aValue) {
		SQLObject object = null;
		if(StringUtility.isString(aValue) == true) {
			// Single quotes are doubled before the value goes into the literal. The value is
			// wrapped in % on both sides, so it matches anywhere in the column, and any % or _
			// inside it still acts as a wildcard.
			aValue = aValue.replaceAll("'", "''");
			String sql = aFieldName + " LIKE '%" + aValue + "%'";
			object = new SQLObject(sql);
		}

		return object;
	} // public static SQLObject stringBothLikeField(String aFieldName, String aValue)

	/**
	 * 文字列属性のフィールドに対する文字の一致演算子式を生成
	 * @param aFieldName
	 * @param aValue
	 * @return
	 */
	public static SQLObject stringField(String aFieldName, String aValue) {
		SQLObject object = null;
		if(StringUtility.isString(aValue) == true) {
			// Quotes are doubled, e.g. it's becomes 'it''s'. Returns null when the value fails
			// isString.
			aValue = aValue.replaceAll("'", "''");
			String sql = aFieldName + " = '" + aValue + "'";
			object = new SQLObject(sql);
		}

		return object;
	} // public static SQLObject stringField(String aFieldName, String aValue)

	/**
	 * 文字列属性のフィールドに対する文字の 非一致 演算子式を生成
	 * @param aFieldName
	 * @param aValue
	 * @return
	 */
	public static SQLObject stringNotEqualField(String aFieldName, String aValue) {
		SQLObject object = null;
		if(StringUtility.isString(aValue) == true) {
			aValue = aValue.replaceAll("'", "''");
			String sql = aFieldName + " != '" + aValue + "'";
			object = new SQLObject(sql);
		}

		return object;
	} // public static SQLObject stringNotEqualField(String aFieldName, String aValue)

	/**
	 * SQL文字列を返す
	 * @return
	 */
	public String toSQL() {
		return this.sql;
	}

} // public class SQLObject
