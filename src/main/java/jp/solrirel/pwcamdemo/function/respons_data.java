package jp.solrirel.pwcamdemo.function;

/**
 * The code defaults to 200, so an instance from the no-arg constructor reports isOK() as true.
 */
public class respons_data {
	
	// レスポンスコード。
	private int respons_code = 200;
	
	// バイナリデータ
	private byte[] object = null;
	
	
	/**
	 * コンストラクタ
	 */
	public respons_data(){
	}
	
	/**
	 * コンストラクタ
	 */
	public respons_data( int aCode, byte[] aObject ){
		respons_code = aCode;
		// Stores the array reference as given, so later changes to the caller's array show here.
		object = aObject;
	}

	/**
	 * バイナリデータを返す。
	 * @return object
	 */
	public byte[] getObject() {
		return object;
	}

	/**
	 * バイナリデータを設定する。
	 * @param aObject セットする object
	 */
	public void setObject(byte[] aObject) {
		object = aObject;
	}

	/**
	 * レスポンスコードを返す。
	 * @return レスポンスコード
	 */
	public int getRespons_code() {
		return respons_code;
	}

	/**
	 * レスポンスコードを設定する。
	 * @param aCode セットする レスポンスコード
	 */
	public void setRespons_code( int aCode ) {
		this.respons_code = aCode;
	}
	
	/**
	 * レスポンスコードが200の時は通信が成功した事を通知する。あとは全て失敗。
	 */
	public boolean isOK(){
		// Only exactly 200 counts as success; 204 and other 2xx codes count as failure.
		return respons_code == 200; 
	}

}
