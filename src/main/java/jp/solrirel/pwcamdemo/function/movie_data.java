/*
 * Keeps one binary payload and its length in static fields shared program-wide; isData checks only
 * the array.
 */
package jp.solrirel.pwcamdemo.function;

public class movie_data {
	/*
	 * データ長
	 */
	public static int content_length = 0;
	/*
	 * バイナリデータ
	 */
	public static byte data[] = null;

	
	
	/**
	 * 初期化
	 */
	public static void reset(){
		content_length = 0;
		data = null;
	}

	/**
	 * データが存在するかチェック
	 */
	public static boolean isData(){
		return data != null;
	}
}
