package jp.solrirel.pwcamdemo.function.db.dto;

public class camera_dto {

	//================================================================================
	//= メンバ変数
	//================================================================================
	private String	 camera_id				  = null;  					// カメラ固有番号
	private String	 camera_name			  = null;  					// カメラ登録名称
	/**
	 * The default keeps the "://" separator, so the value is a full scheme prefix rather than a
	 * bare scheme name.
	 */
	private String	 protocol				  = "http://";  			// ネットワーク - プロトコル
	/**
	 * Integer rather than int, so a record whose type was never set is distinguishable from type
	 * 0.
	 */
	private Integer	 camera_type			  = null;  					// カメラタイプ
	private String	 host					  = null;  					// ネットワーク - ホスト
	private Integer	 port			 		  = null;					// ネットワーク - ポート番号
	private String	 login_id				  = null;  					// ネットワーク - ユーザーID
	private String	 login_password   		  = null;  					// ネットワーク - パスワード
	/**
	 * Float wrapper: stays null until setSeq_number is called.
	 */
	private Float	 seq_number			   	  = null;  					// カメラシーケンス番号
	/**
	 * Codes are two-character strings such as "01", so they must be compared as text; a numeric 1
	 * would not match.
	 */
	private String	 conection_update_code	  = null;					// 接続・更新コード( 00：通常, 01:カメラ追加, 02:カメラ変更, 03:接続名変更, 04:カメラ削除, 05:全選択, 06:全解除
	/**
	 * Unlike the wrapper fields above, these primitives can never be null and read as 0 when never
	 * set.
	 */
	private int		 move_status  		   	  = 0;						// カメラの可動設定を保持
	private int		 point_status 		   	  = 0;						// ポイントボタンの押下設定を保持
	private int		 zoom_status   		   	  = 0;						// ズーム倍率の設定を保持
	/**
	 * Each group flag is meant to be 0 or 1, but the setters below store any int they are given.
	 */
	private int		 group01				  = 0;						// グループ１( 0:不使用 1:使用 )
	private int		 group02				  = 0;						// グループ２
	private int		 group03				  = 0;						// グループ３
	private int		 group04				  = 0;						// グループ４
	private int		 group05				  = 0;						// グループ５
	/**
	 * The default -1 selects the automatic setting, so a freshly built record asks for automatic
	 * quality rather than level 0.
	 */
	private int		 movie_density			  = -1;						// ムービー表示クオリティ ( -1:自動 0～3:クオリティ指定 )
	private int		 group_index			  = 0;						// グループパターン

	/**
	 * This field is not included in toString's output.
	 */
	private int		 touch_lock = 0;		// タッチ操作可、不可設定を保持

	//================================================================================
	//= ゲッター
	//================================================================================
	public String   getCamera_id(){ return this.camera_id; }
	public String   getCamera_name(){ return this.camera_name; }
	public String   getProtocol(){ return this.protocol; }
	/**
	 * Returns null when no type was set, so assigning the result to an int throws
	 * NullPointerException; getPort and getSeq_number behave the same way.
	 */
	public Integer  getCamera_type(){ return this.camera_type; }
	public String   getHost(){ return this.host; }
	public Integer  getPort(){ return this.port; }
	public String   getLogin_id(){ return this.login_id; }
	public String   getLogin_password(){ return this.login_password; }
	public Float    getSeq_number(){ return this.seq_number; }
	public String   getConection_update_code(){ return this.conection_update_code; }
	public int   	getMove_status(){ return this.move_status; }
	public int   	getPoint_status(){ return this.point_status; }
	public int   	getZoom_status(){ return this.zoom_status; }

	//================================================================================
	//= セッター
	//================================================================================
	public void setCamera_id( String par ){ this.camera_id = par; }
	public void setCamera_name( String par ){ this.camera_name = par; }
	public void setProtocol( String par ){ this.protocol = par; }
	public void setCamera_type( Integer par ){ this.camera_type = par; }
	public void setHost( String par ){ this.host = par; }
	public void setPort( Integer par ){ this.port = par; }
	public void setLogin_id( String par ){ this.login_id = par; }
	public void setLogin_password( String par ){ this.login_password = par; }
	public void setSeq_number( Float par ){ this.seq_number = par; }
	public void setConection_update_code( String par ){ this.conection_update_code = par; }
	/**
	 * Status setters copy the value unchanged, with no range check.
	 */
	public void setMove_status( int par ){ this.move_status = par; }
	public void setPoint_status( int par ){ this.point_status = par; }
	public void setZoom_status( int par ){ this.zoom_status = par; }

	//================================================================================
	//= ゲッター・セッター
	//================================================================================
	public int getGroup01() { return group01; }
	public void setGroup01(int group01) { this.group01 = group01; }
	public int getGroup02() { return group02; }
	public void setGroup02(int group02) { this.group02 = group02; }
	public int getGroup03() { return group03; }
	public void setGroup03(int group03) { this.group03 = group03; }
	public int getGroup04() { return group04; }
	public void setGroup04(int group04) { this.group04 = group04; }
	public int getGroup05() { return group05; }
	public void setGroup05(int group05) { this.group05 = group05; }

	public int getGroup_index() { return group_index; }
	public void setGroup_index(int group_index) { this.group_index = group_index; }

	public int getMovie_density() { return movie_density; }
	public void setMovie_density(int movie_density) { this.movie_density = movie_density; }

	public int getTouch_lock() {return touch_lock; }
	public void setTouch_lock(int touch_lock) {this.touch_lock = touch_lock; }

	//================================================================================
	//=　toString
	//================================================================================
	public String toString(){
		String result = "";

	    result += "camera_id : " + camera_id + "\n";
	    result += "camera_name : " + camera_name + "\n";
	    result += "protocol : " + protocol + "\n";
	    result += "camera_type : " + camera_type + "\n";
	    result += "host : " + host + "\n";
	    result += "port : " + port + "\n";
	    result += "login_id : " + login_id + "\n";
	    result += "login_password : " + login_password + "\n";
	    result += "seq_number : " + seq_number + "\n";
	    result += "move_status : " + move_status + "\n";
	    result += "point_status : " + point_status + "\n";
	    result += "zoom_status : " + zoom_status + "\n";
	    result += "group01 : " + group01 + "\n";
	    result += "group02 : " + group02 + "\n";
	    result += "group03 : " + group03 + "\n";
	    result += "group04 : " + group04 + "\n";
	    result += "group05 : " + group05 + "\n";
	    result += "group_index : " + group_index + "\n";
	    // conection_update_code and touch_lock are never appended, so the dump lists 19 of the 21
	    // fields.
	    result += "movie_density : " + movie_density + "\n";

	    return result;
	}

}
