package jp.solrirel.pwcamdemo.function;

/**
 * density_type -1 marks an option with no size variant set.
 */
public class density {
	// サイズ名称
	private String size_name = null;
	// 画質名称
	private String info_name = null;
	// サイズバリアント
	private int density_type = -1;
	// デフォルトフラグ
	private boolean default_flg = false;
	
	/**
	 * コンストラクタ
	 */
	public density(){
		size_name = "";
		info_name = "";
		density_type = -1;
		default_flg = false;
	}
	
	/**
	 * コンストラクタ
	 * @param aSizeName　サイズ名称
	 * @param aInfoName 画質名称
	 * @param aType サイズバリアント
	 * @param aFlg デフォルトフラグ
	 */
	public density(String aSizeName, String aInfoName, int aType, boolean aFlg ){
		size_name = aSizeName;
		info_name = aInfoName;
		density_type = aType;
		default_flg = aFlg;
	}

	/**
	 * サイズ名称を返す。
	 * @return size_name
	 */
	public String getSize_name() {
		return size_name;
	}

	/**
	 * サイズ名称を設定する。
	 * @param aValue セットする size_name
	 */
	public void setSize_name(String aValue) {
		size_name = aValue;
	}

	/**
	 * 画質名称を返す。
	 * @return info_name
	 */
	public String getInfo_name() {
		return info_name;
	}

	/**
	 * 画質名称を設定する。
	 * @param aValue セットする info_name
	 */
	public void setInfo_name(String aValue) {
		info_name = aValue;
	}

	/**
	 * サイズバリアントを返す。
	 * @return density_type
	 */
	public int getDensity_type() {
		return density_type;
	}

	/**
	 * サイズバリアントを設定する。
	 * @param aValue セットする density_type
	 */
	public void setDensity_type(int aValue) {
		density_type = aValue;
	}

	/**
	 * デフォルトフラグを返す。
	 * @return default_flg
	 */
	public boolean getDefault_flg() {
		return default_flg;
	}

	/**
	 * デフォルトフラグを設定する。
	 * @param aValue セットする default_flg
	 */
	public void setDefault_flg(boolean aValue) {
		default_flg = aValue;
	}
	
	/**
	 * 表示名称
	 * @return
	 */
	public String getDisp_name(){
		// Joined with one space; the no-arg constructor gives " ", and null fields print as
		// "null".
		return size_name + " " + info_name;
	}

}
