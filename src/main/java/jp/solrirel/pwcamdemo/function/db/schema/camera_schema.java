package jp.solrirel.pwcamdemo.function.db.schema;

/**
 * Column names for TABLE_NAME. Fields in an interface are implicitly public, static and final, so
 * these are compile-time constants.
 */
public interface camera_schema {
	//================================================================================
	//= メンバ変数
	//================================================================================

	static final String TABLE_NAME 	  	  	 	= "camerademo_one";		// テーブル

	static final String CAMERA_ID 		  	  	= "camera_id";				// カメラ固有番号
	static final String CAMERA_NAME 		  	= "camera_name";			// カメラ登録名称
	static final String PROTOCOL 		  	  	= "protocol";				// ネットワーク - プロトコル
	static final String CAMERA_TYPE	 	  	  	= "camera_type";			// カメラタイプ
	static final String HOST 		  	 	 	= "host";					// ネットワーク - ホスト
	static final String PORT 		  		 	= "port";					// ネットワーク - ポート番号
	static final String LOGIN_ID 		  	 	= "login_id";				// ネットワーク - ユーザーID
	static final String LOGIN_PASSWORD 		  	= "login_password";			// ネットワーク - パスワード
	static final String SEQ_NUMBER   		  	= "seq_number";				// カメラシーケンス番号
	static final String CONECTION_UPDATE_CODE 	= "conection_update_code";	// 接続・更新コード( 00：通常, 01:カメラ追加, 02:カメラ変更, 03:接続名変更, 04:カメラ削除, 05:全選択, 06:全解除
	static final String MOVE_STATUS   		  	= "move_status";			// カメラ可動状態の設定
	static final String POINT_STATUS   		  	= "point_status";			// ポイントボタンの押下情報を保持
	static final String ZOOM_STATUS   		  	= "zoom_status";			// ズーム倍率を保持
	static final String GROUP01 				= "group01";					// グループ１
	static final String GROUP02 				= "group02";					// グループ２
	static final String GROUP03 				= "group03";					// グループ３
	static final String GROUP04 				= "group04";					// グループ４
	static final String GROUP05 				= "group05";					// グループ５
	static final String GROUP_INDEX				= "group_index";				// グループパターン
	/**
	 * The constant is spelled MOVIE_DESITY, but its value matches the dto field movie_density.
	 */
	static final String MOVIE_DESITY	= "movie_density";				// ムービー表示クオリティ
	/**
	 * Column for the dto's touch_lock value.
	 */
	static final String TOUCH_LOCK = "touch_lock";

}
