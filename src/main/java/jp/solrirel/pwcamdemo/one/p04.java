/*
 * Lets the user add a new camera or change a stored one: host, port, login id, password and model
 * type. onCreate looks for a camera id in the intent, or in the saved state after the screen is
 * rebuilt, loads that camera and switches to edit mode. OK shows a progress dialog and starts
 * saveThread, which checks the fields, builds and tests the camera through setInfo, then inserts
 * or updates it with camera_dao. The thread posts its result to the UI thread: on success the
 * screen returns RESULT_OK and finishes, on failure it shows an error dialog. Dialogs go in the
 * shared App.view_dialog so App.close_dialog can close them.
 */
package jp.solrirel.pwcamdemo.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.ErrorController;
import jp.solrirel.pwcamdemo.function.StringUtility;
import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.function.db.dao.camera_dao;
import jp.solrirel.pwcamdemo.parts.camera_type_parts;

import org.apache.http.client.methods.HttpGet;

/**
 * カメラ新規登録変更画面クラス
 * 
 * カメラを新規登録または既存カメラを変更する。
 * 
 */

public class p04 extends Activity implements View.OnClickListener {

	/** モード (0:new , 1:modify) */
	private int mode = App.NEW;
	/** プログレス表示 */
	private ProgressDialog progress = null;
	/** エラーコントローラー */
	private ErrorController errors = null;
	/** カメラID */
	private String camera_id = null;
	/** 変更前のカメラオブジェクト */
	private camera before_cam = null;

	/** 設定カメラタイプ */
	private int select_camera_type = 0;

	/** シークレット登録機能 */
	private boolean secret_registration = false;

	/** 画面破棄済み (the save thread's result then shows no dialog) */
	private boolean destroyed = false;
	
	@Override
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);

		// requestWindowFeature must come before setContentView, or Android throws, so this order
		// has to stay.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.p04);
		Resources res = getApplicationContext().getResources();

		findViewById(R.id.P04CancelButton).setOnClickListener(this);
		findViewById(R.id.P04OkButton).setOnClickListener(this);
		findViewById(R.id.P04Spinner01).setOnClickListener(this);
		
		Intent intent = getIntent();
		// Each break leaves the screen in new mode with empty fields: when no usable id was given,
		// or when no stored camera has that id.
		load_camera : {
			camera_id = intent.getStringExtra(App.INTENTCAMID);
			// The id is taken off the intent so that later reads of getIntent() no longer find it.
			intent.removeExtra(App.INTENTCAMID);
			// A recreated screen (rotation) takes the camera id it kept in onSaveInstanceState.
			if (aBundle != null) camera_id = aBundle.getString(App.INTENTCAMID);
			if (!StringUtility.isString(camera_id)){
				break load_camera;
			}
			camera_dao dao = new camera_dao(getApplicationContext());
			before_cam = dao.fetch(camera_id, "p04#onCreate");

			if (before_cam == null){
				break load_camera;
			}

			resIdEditText(R.id.P04EditText02).setText(before_cam.getHost());
			resIdEditText(R.id.P04EditText03).setText(before_cam.getPort().toString());
			resIdEditText(R.id.P04EditText04).setText(before_cam.getLogin_id());
			resIdEditText(R.id.P04EditText05).setText(before_cam.getLogin_password());

			select_camera_type = before_cam.getCamera_type();
			mode = App.EDIT;
		}

		// Each entry reads "code@name"; the entry whose code equals select_camera_type is shown.
		// For example, type 3 picks the entry starting "3@". If no code matches, the first entry
		// is used.
		String[] camera_types = res.getStringArray(R.array.camera_model_types);		
		String type_value = null;
		for (int count = 0; count < camera_types.length; count ++){
			String value = camera_types[count];
			String code = value.split("@")[0];
			if (code.equals(String.valueOf(select_camera_type))){
				type_value = value;
				break;
			}
		}
		if (!StringUtility.isString(type_value)){
			type_value = camera_types[0];
		}
		setType(type_value);

		errors = new ErrorController();
		
		Button ok_button = (Button) findViewById(R.id.P04OkButton);
		ok_button.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View aView) {

				// シークレットモード移動
				secret_registration = true;
				okAction();

				// Returning true uses up the long press, so the normal click, which would run
				// okAction a second time, does not fire.
				return true;
			}			
		});		
		
	}

	/**
	 * 選択されたタイプの表示（内部処理）
	 * @param aValue
	 */
	private void setType(String aValue){
		
		// aValue must hold a number before "@" and a name after it; with no "@", value[1] throws,
		// and a code that is not a number makes parseInt throw.
		Button spinner01 = (Button) findViewById(R.id.P04Spinner01);
		
		String[] value = aValue.split("@");
		String code    = value[0];
		String name    = value[1];
		
		select_camera_type = Integer.parseInt(code);
		spinner01.setText(name);
	}
	
	/**
	 * 画面と元カメラとの差異チェック
	 * 
	 * 画面と元カメラとの差異が発生している場合true
	 * 
	 * @param なし
	 * @return 差異あり:true なし:false
	 */
	private boolean modifyCheck(){
		// Returns true in new mode because there is no stored camera. In edit mode the checks run
		// in order and stop at the first difference. The port is compared as text, so a stored 80
		// against a typed "080" counts as changed.
		boolean flg = false;
		if (before_cam != null){
			String _host          = resIdEditText(R.id.P04EditText02).getText().toString();
			String _port          = resIdEditText(R.id.P04EditText03).getText().toString();
			String _login_id      = resIdEditText(R.id.P04EditText04).getText().toString();
			String _login_password= resIdEditText(R.id.P04EditText05).getText().toString();
			
			if (!flg){
				if (before_cam.getCamera_type().intValue() != select_camera_type){
					flg = true;	
				}
			}		
			if (!flg){
				if (!before_cam.getHost().equals(_host)){
					flg = true;
				}
			}
			if (!flg){
				if (!before_cam.getPort().toString().equals(_port)){
					flg = true;
				}
			}
			if (!flg){
				String blogin_id = before_cam.getLogin_id();
				// A login id that fails isString counts as empty, so an empty stored id matches an
				// empty field; any typed value then counts as a change.
				if (StringUtility.isString(blogin_id)){
					if (blogin_id.equals(_login_id)){
						flg = false;
					}else{
						flg = true;
					}
				}else{
					flg = StringUtility.isString(_login_id);
				}
			}
			if (!flg){
				String bpassword = before_cam.getLogin_password();
				if (StringUtility.isString(bpassword)){
					if (bpassword.equals(_login_password)){
						flg = false;
					}else{
						flg = true;
					}
				}else{
					flg = StringUtility.isString(_login_password);
				}
			}

		}else{
			flg = true;
		}
		return flg;
	}

	/**
	 * 指定リソースIDのEditTextオブジェクトを返す。
	 * 
	 * @param aNumber リソースID
	 * @return EditText Object
	 */
	private EditText resIdEditText(int aNumber){
		return (EditText) findViewById(aNumber);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle aBundle) {
		super.onSaveInstanceState(aBundle);
		// onCreate reads this id back when the screen is rebuilt, so the same camera is loaded
		// again.
		aBundle.putString(App.INTENTCAMID, camera_id);
	}

	@Override
	public void onResume() {
		super.onResume();

		// スレッド優先順位Normal
		android.os.Process.setThreadPriority(
				android.os.Process.THREAD_PRIORITY_DEFAULT);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets destroyed first so a save result that arrives later shows no alert. Dismissing the
		// progress dialog keeps it from outliving the activity.
		App.close_dialog();
		destroyed = true;
		if (progress != null) progress.dismiss();
	}
	
	public void onClick(View aView) {
		switch (aView.getId()){
		case R.id.P04Spinner01:
			// The picker opens on the current type. The positive button, labelled cancel, changes
			// nothing; the neutral button, labelled OK, applies the picked "code@name" value
			// through setType.
			final camera_type_parts tparts = new camera_type_parts(select_camera_type, this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(tparts.cameratype_layout);
			
			builder.setPositiveButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int aWhich) {
				}
			});
			
			builder.setNeutralButton(R.string.ok_button_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialog, int aWhich) {
					setType(tparts.getCamera_type());
				}
			});
			
			builder.setCancelable(false); //ダイアログ外クリックでDisMiss出来ないプロパティ
			App.view_dialog = builder.create();
			App.view_dialog.show();
			break;
		case R.id.P04CancelButton:
			cancelAction();
			break;
		case R.id.P04OkButton:
			okAction();
			break;
		}
	}

	/**
	 * OKボタン押下時処理（内部処理）
	 */
	private void okAction(){
		
		Resources res = getResources();
		String saving_message = res.getString(R.string.saving_message);
		// Kept in a field because the result runnables of saveThread dismiss it.
		progress = new ProgressDialog(this);
		progress.setIndeterminate(true);
		progress.setMessage(saving_message);
		progress.show();
		
		new saveThread().start();
	}

	/**
	 * Cancelボタン押下時処理（内部処理）
	 */
	private void cancelAction(){
		finish();
	}

	/**
	 * エラー文表示ダイアログ
	 * @param aValue 表示文字列
	 */
    private void alert(String aValue) {
    	// Any shared dialog still open is closed first, so App.view_dialog only ever refers to the
    	// one on screen.
    	App.close_dialog();    	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(R.drawable.warning);
	    builder.setTitle(R.string.error_label);
	 
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View entryView = inflater.inflate(R.layout.error_dialog, null);
	    TextView text = (TextView)entryView.findViewById(R.id.error_dialogTextView);
	    text.setText(aValue);
	    builder.setView(entryView);
	    
	    builder.setPositiveButton("ＯＫ", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface aDialog, int aWhich) {
	        }
	    });
	    
	    builder.setCancelable(false); //ダイアログ外クリックでDisMiss出来ないプロパティ
	    App.view_dialog = builder.create();
	    App.view_dialog.show();
    }	

	/**
	 * カメラセーブスレッド
	 *
	 * セーブ処理をバックグランドで行う。
	 * 
	 */
	class saveThread extends Thread {
    	
    	private Handler handler = null;
    	
    	public saveThread(){
    		// Built in the constructor, which okAction runs on the UI thread, so the posted
    		// runnables run on the UI thread too.
    		handler = new Handler();
    	}

		@Override
		public void run() {
			
			String[] str_errors = getResources().getStringArray(R.array.camera_modify_errors);
			String camera_name = "camera01";
			String host           = resIdEditText(R.id.P04EditText02).getText().toString();
			String port           = resIdEditText(R.id.P04EditText03).getText().toString();
			String login_id       = resIdEditText(R.id.P04EditText04).getText().toString();
			String login_password = resIdEditText(R.id.P04EditText05).getText().toString();
			
			// Errors collect in the shared errors object, one message for each failed check. For
			// example, port "abc" makes Integer.valueOf throw and adds str_errors[2], while an
			// empty port adds str_errors[3]. The list is cleared only after the error dialog is
			// shown.
			if (!StringUtility.isString(camera_name)){
				errors.add(str_errors[0]);
			}
			if (!StringUtility.isString(host)){
				errors.add(str_errors[1]);
			}
			if (StringUtility.isString(port)){
				try{
					Integer.valueOf(port);
				}catch(Exception e){
					errors.add(str_errors[2]);
				}
			}else{
				errors.add(str_errors[3]);			
			}
			
			if (!errors.isError()){//null check終了後次のエラー判定へ

				// New mode always builds a new object. Edit mode builds one only when the screen
				// differs from the stored camera.
				boolean modify = true;
				if (mode != App.NEW){
					modify = modifyCheck(); //差異が発生していた場合差し替え処理を行う
				}
				// With no change and no long press, the stored camera object is used as it is, but
				// setInfo is still called on it.
				camera entry = before_cam;
				
				if (modify || secret_registration){ // シークレットモードの場合更新
					
					// A camera object for the selected type comes from App.shared() and takes the
					// field values; a fresh random update code marks the changed connection
					// settings.
					entry = App.shared().getCamera(select_camera_type);
					
					entry.setCamera_id(camera_id);
					entry.setHost(host);
					entry.setPort(Integer.valueOf(port));
					entry.setLogin_id(login_id);
					entry.setLogin_password(login_password);

					entry.setConection_update_code(StringUtility.rundom());//Global設定更新番号

				}

				try {
					// A false return and an exception both give the same message, str_errors[6].
					if (!entry.setInfo()){ // カメラ情報設定
						errors.add(str_errors[6]);
					}
				} catch (Exception e) {
					errors.add(str_errors[6]);
				}

				entry.setCamera_name(camera_name);
				if (!errors.isError()){
					camera_dao dao = new camera_dao(getApplicationContext());
					switch (mode){
						case App.NEW:
							// A new camera gets a random id and sequence number 0 before insert.
							// Its thumbnail listener only answers true to onRequest and does
							// nothing else.
							entry.setCamera_id(StringUtility.rundom());
							entry.setSeq_number(0.0f);
							dao.insert(entry, "p04$saveThread#run");
							entry.getThumbnailPath();
							entry.setOnThumbnailListener(new camera.OnThumbnailListener(){
								@Override
								public boolean onRequest() {
									return true;
								}
								@Override
								public void onDraw(byte[] aData, int aLength) {
									
								}
								@Override
								public void onConnection(HttpGet aGet) {
								}
								@Override
								public void onFinish(HttpGet aGet) {
								}
								@Override
								public void onOk() {
								}
								@Override
								public void onError(int aErrorCode, int aStatusCode) {
								}	
							 });
							// サムネイル用スナップ取得
							entry.thumbnail(null, 2);
							
							break;
						case App.EDIT:
							dao.update(entry, "p04$saveThread#run");
							break;
					}
					
					// The change is recorded in shared App state only after a save that raised no
					// error.
					App.shared().setUpdate_serial();
					App.shared().setCam_update_code(entry);
				}

			}
			// The flag is cleared even after a failure, so the next short press of OK does not
			// force a rebuild.
			secret_registration = false;
						
			if (!errors.isError()){
				  handler.post(new Runnable() {
				    public void run() {
						progress.dismiss();

						Intent intent = new Intent();
						
						// mode only ever holds NEW or EDIT, so this passes mode unchanged.
						intent.putExtra(App.INTENTMODIFYTYPE, mode == App.NEW ? App.NEW : App.EDIT);
						
						// camera_id is the id this screen was opened with; the random id given to
						// a new camera is not put in the result.
						if (camera_id != null){
							intent.putExtra(App.INTENTCAMID, camera_id);
						}
				        
						setResult(RESULT_OK, intent);
						finish();
						
						App.shared().resetCameraTotal();
				    }
				  });
			} else {
				  handler.post(new Runnable() {
				    public void run() {
						progress.dismiss();
						// errors is cleared after the dialog so the next save attempt starts with
						// an empty list.
						if (!destroyed) alert(errors.toString());
						errors.reset();
				    }
				  });
			}
		}
	}
}
