package jp.solrirel.pwcamdemo.function.db;

import java.util.ArrayList;

import jp.solrirel.pwcamdemo.function.StringUtility;

/**
 * Same structure as SQLAndObject but joins with OR. Nested groups are wrapped in parentheses, e.g.
 * a = 1 OR (b = 2 AND c = 3), so an AND inside keeps its grouping.
 */
public class SQLOrObject {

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
	public SQLOrObject() {
		this.ands = new ArrayList<SQLAndObject>();
		this.ors = new ArrayList<SQLOrObject>();
		this.objects = new ArrayList<SQLObject>();
	} // public SQLOrObject()

	/**
	 * OR対象のSQLオブジェクトを追加
	 * @param aObject
	 */
	public void add(SQLObject aObject) {
		// A null from the SQLObject factories is ignored here, so a rejected value adds nothing.
		if(aObject != null) {
			this.objects.add(aObject);
		}
	} // public void add(SQLObject aObject)

	/**
	 * OR対象のANDオブジェクトを追加
	 * @param aObject
	 */
	public void add(SQLAndObject aObject) {
		// Empty groups are skipped so no "()" appears in the output.
		if(aObject != null && aObject.isSQL()) {
			this.ands.add(aObject);
		}
	} // public void add(SQLAndObject aObject)

	/**
	 * OR対象のORオブジェクトを追加
	 * @param aObject
	 */
	public void add(SQLOrObject aObject) {
		if(aObject != null && aObject.isSQL()) {
			this.ors.add(aObject);
		}
	} // public void add(SQLOrObject aObject)

	/**
	 * SQLを生成して返す
	 * @return
	 */
	public String toSQL() {
		// Plain conditions come first, then AND groups, then OR groups, regardless of add order.
		// An empty group returns an empty string.
		String sql = "";

		// SQLObject
		for(int count = 0; count < this.objects.size(); count++) {
			SQLObject object = this.objects.get(count);
			sql = StringUtility.join(sql, object.toSQL(), " OR ");
		}

		// AndObject
		for(int count = 0; count < this.ands.size(); count++) {
			SQLAndObject object = this.ands.get(count);
			sql = StringUtility.join(sql, "(" + object.toSQL() + ")", " OR ");
		}

		// OrObject
		for(int count = 0; count < this.ors.size(); count++) {
			SQLOrObject object = this.ors.get(count);
			sql = StringUtility.join(sql, "(" + object.toSQL() + ")", " OR ");
		}

		return sql;
	} // public String toSQL()

	/**
	 * OR句に変換できるSQL文字列を持つか、否かを返す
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

} // public class SQLOrObject
