/*
 * An empty class with no fields and no behavior.
 */
package jp.solrirel.pwcamdemo.function;

public class nullObject {
	/**
	 * コンストラクタ
	 */
	public nullObject(){
	}
}
