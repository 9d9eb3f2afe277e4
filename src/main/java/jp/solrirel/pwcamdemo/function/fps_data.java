/*
 * Holds one frame-rate choice as an id, a rate and a display name, with -1 and null marking unset
 * values; toString joins the three with "@".
 */
package jp.solrirel.pwcamdemo.function;

public class fps_data {

	private int id = -1;
	private int fps = -1;
	private String fps_name = null;
	
	/**
	 * コンストラクタ
	 */
	public fps_data(){
		
	}
	
	/**
	 * コンストラクタ
	 */
	public fps_data(int aId, int aFps, String aFps_name ){
		id = aId; 
		fps = aFps;
		fps_name = aFps_name;
	}
	
	public int getId() {
		return id;
	}
	public int getFps() {
		return fps;
	}
	public String getFps_name() {
		return fps_name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setFps(int fps) {
		this.fps = fps;
	}
	public void setFps_name(String fpsName) {
		fps_name = fpsName;
	}
	
	public String toString(){
		// Id 2, rate 30 and name "30fps" give "2@30@30fps".
		return new StringBuilder( String.valueOf( id ) ).append( "@" ).append( String.valueOf( fps ) ).append( "@" ).append( fps_name ).toString();
	}

}
