/*
 * Builds a WHERE-style condition string by joining plain SQLObject fragments and nested
 * SQLAndObject or SQLOrObject groups with " AND ". Callers add parts through the add overloads and
 * then call toSQL. toSQL walks the three lists in a fixed order: plain fragments, then AND groups,
 * then OR groups. It wraps each nested group in parentheses so that group's own connective keeps
 * its meaning. A nested group is accepted only when its isSQL reports content, so an empty group
 * never becomes a bare "()".
 */
package jp.solrirel.pwcamdemo.function.db;

import java.util.ArrayList;

import jp.solrirel.pwcamdemo.function.StringUtility;

public class SQLAndObject {

	//==================================================
	//field

	// AND格納用オブジェクト
	private ArrayList<SQLAndObject> ands = null;

	// OR格納用オブジェクト
	private ArrayList<SQLOrObject> ors = null;

	// SQLオブジェクト
	private ArrayList<SQLObject> objects = null;


	//==================================================
	//method

	/**
	 * コンストラクタ
	 */
	public SQLAndObject() {
		this.ands = new ArrayList<SQLAndObject>();
		this.ors = new ArrayList<SQLOrObject>();
		this.objects = new ArrayList<SQLObject>();
	} // public SQLAndObject()

	/**
	 * AND対象のSQLオブジェクトを追加
	 * @param aObject
	 */
	public void add(SQLObject aObject) {
		// Null is dropped, so SQLObject factory methods that return null for a blank value can be
		// passed straight in.
		if(aObject != null) {
			this.objects.add(aObject);
		}
	} // public void add(SQLObject aObject)

	/**
	 * AND対象のANDオブジェクトを追加
	 * @param aObject
	 */
	public void add(SQLAndObject aObject) {
		if(aObject != null && aObject.isSQL()) {
			this.ands.add(aObject);
		}
	}

	/**
	 * AND対象のORオブジェクトを追加
	 * @param aObject
	 */
	public void add(SQLOrObject aObject) {
		if(aObject != null && aObject.isSQL()) {
			this.ors.add(aObject);
		}
	}

	/**
	 * SQLを生成して返す
	 * @return
	 */
	public String toSQL() {
		String sql = "";

		// SQLObject
		for(int count = 0; count < this.objects.size(); count++) {
			SQLObject object = this.objects.get(count);
			sql = StringUtility.join(sql, object.toSQL(), " AND ");
		}

		// AndObject
		for(int count = 0; count < this.ands.size(); count++) {
			SQLAndObject object = this.ands.get(count);
			// The parentheses keep an inner group together. For example, fragments a and b plus an
			// OR group of c and d give "a AND b AND (c OR d)".
			sql = StringUtility.join(sql, "(" + object.toSQL() + ")", " AND ");
		}

		// OrObject
		for(int count = 0; count < this.ors.size(); count++) {
			SQLOrObject object = this.ors.get(count);
			sql = StringUtility.join(sql, "(" + object.toSQL() + ")", " AND ");
		}

		return sql;
	} // public String toSQL()

	/**
	 * AND句に変換できるSQL文字列を持つか、否かを返す
	 * @return
	 */
	public boolean isSQL() {
		boolean result = false;

		boolean hasObjects = this.objects.size() != 0;
		boolean hasAnds = this.ands.size() != 0;
		boolean hasOrs = this.ors.size() != 0;

		if(hasObjects == true || hasAnds == true || hasOrs == true) {
			result = true;
		}

		return result;
	} // public boolean isSQL()

} // public class SQLAndObject
