/*
 * Holds application-wide constants and one shared App instance with per-process state: a cached
 * camera count, per-camera update codes, five group flags, the chosen fps setting, density-based
 * thumbnail sizes and an update serial. The fps text, thumbnails and the demo expiry are all
 * stored in app-private files, and every save or load goes through resKeepData and resGetData. The
 * static view_dialog field tracks the one dialog on screen, and about and demo_info call
 * close_dialog first so a new dialog replaces the old one. Instance state is meant to be reached
 * through shared().
 */
package jp.solrirel.pwcamdemo.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.function.camera.camera01;
import jp.solrirel.pwcamdemo.function.camera.camera02;
import jp.solrirel.pwcamdemo.function.camera.camera03;
import jp.solrirel.pwcamdemo.function.db.dao.camera_dao;
import jp.solrirel.pwcamdemo.one.R;

public class App extends Application {
    public  static final String APPVERSION      = "1.3.6";
    public  static final String CKEY            = "jp.solrirel.pwcam.evenet";
    public  static final String SHOT_SDPATH		= "PowerCam";
    /**
     * Base MDPI thumbnail size in pixels; setDefaultDensity uses it for MDPI and hard-codes the
     * LDPI and HDPI sizes.
     */
    private static final int    IMG_HEIGHT     	= 105;
    private static final int    IMG_WIDTH      	= 140;
    public  static final int    THUMTIME       	= 20000;
    public  static final int    RTIMEOUT       	= 6000;
    public  static final int    CTIMEOUT       	= 5000;
    public  static final int    ERROR_COUNT    	= 3;
    public  static final int    MAX_CAMERA     	= 1;
    public  static final int    PODITIONTIME  	= 2000;
    public  static final int    WAITTIME      	= 1500;
    public  static final int    DGROUP         	= 5;
    public  static final int    EDIT           	= 1;
    public  static final int    NEW            	= 0;
    public  static final int    MAXDRAWT       	= 2;
	/**
	 * Density buckets that setDefaultDensity picks and stores in resolution.
	 */
	public  static final int    LDPI			= 0;
	public  static final int    MDPI			= 1;
	public  static final int    HDPI			= 2;
	
	/**
	 * メニュー
	 */
	public static final int MENU_MODIFY = 0;
	public static final int MENU_HELP = 1;
	public static final int MENU_FPS = 2;
	public static final int MENU_ABOUT = 3;
	public static final int MENU_CART = 4;

	/**
	 * intent
	 */
	public static final String INTENTCAMID = "jp.solrirel.pwcam.camera_id";
	public static final String INTENTMODIFYTYPE = "jp.solrirel.pwcam.mtype";
	
    /**
     * ポジションリスト
     */
	public static final int P01 = 0;
	public static final int P02 = 1;
	public static final int P03 = 2;
	public static final int P04 = 4;
	
	/**
	 * 描画種別
	 */
	public static final int TYPE01 = 1;
	public static final int TYPE02 = 2;
	public static final int TYPE03 = 3;
	
	/**
	 * webview
	 */
	public static final int ABOUT = 6;
	public static final int HELP = 7;

    public static final float ZOOM_STEP    = 0.2f;
	public static final float MAX_ZOOM     = 6f;
	public static final int   ZOOMIN       = 1;
	public static final int   ZOOMOUT      = 0;

	public static final int DEMO           = 1;
	public static final int DEMOPRERIOD    = 10080;

	/**
	 * これはデモ版です
	 * @return
	 */
	public static boolean isDemo() {
		
		// Fixed to true, so callers always take the demo path.
		return true;
	}

	/**
	 * ネットワークへの接続チェック
	 * @param aContext
	 * @return
	 */
	public static boolean isConnected(Context aContext) {

        boolean flg = false;

        ConnectivityManager manager = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which gives the false
        // branch; otherwise the result is whether that network is connected right now.
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info != null) {

        flg = manager.getActiveNetworkInfo().isConnected();

        } else {

        flg = false;

        }

        return flg;
    }

    /**
     * Dismisses the tracked dialog if there is one, swallowing any exception from dismiss, and
     * always clears the field so the next dialog starts fresh.
     */
    public static void close_dialog() {

        if (view_dialog != null) {

            try {
            	
                view_dialog.dismiss();
            	
            } catch (Exception e) {
            	
            }
            
            view_dialog = null;
            
        }

    }

	
    /**
     * The single dialog currently shown by about or demo_info; null when none is tracked.
     */
    public static AlertDialog view_dialog  = null;
    /**
     * Thumbnail size in pixels, -1 until setDefaultDensity has run.
     */
    public static int thumbnail_whidth     = -1;
	public static int thumbnail_height     = -1;

	// About
	public static void about(Activity aActivity) {

		// Closes any earlier dialog first so view_dialog only ever tracks one.
		close_dialog();

		Context context 	= aActivity.getApplicationContext();
		Resources res       = context.getResources();
		String   app_name   = res.getString(R.string.app_name);
		View view           = null;

    	AlertDialog.Builder builder =
    	           new AlertDialog.Builder(aActivity);
    	// The title reads as the app_name resource, then " v.", then APPVERSION, for example
    	// "<app_name> v.1.3.6".
    	builder.setTitle(app_name + " v." + APPVERSION);

    	LayoutInflater factory = LayoutInflater.from(aActivity);
    	view = factory.inflate(
    			R.layout.about, null);

    	builder.setView(view);

    	// OKボタン
    	builder.setPositiveButton(R.string.ok_button_label, new DialogInterface.OnClickListener() {

          	// The listener does nothing, because AlertDialog buttons already dismiss the dialog
          	// after a click.
          	public void onClick(DialogInterface dialog, int which) {

           }

        });

    	// キャンセルを無効にする
    	builder.setCancelable(false);

    	// Kept in the static field so close_dialog can dismiss it later.
    	view_dialog = builder.create();

    	view_dialog.show();

    }

  	/**
	 * アプリケーション
	 *
	 */
    private static App application = null;

    /**
     * isDebug compares these two constants, so with DEBUG 0 and SENCER 1 debug mode is off.
     */
    public final int SENCER          = 1;
    public final int DEBUG           = 0;

    public  String movie_cuurent_camera_id = null;
    /**
     * Density codes handed on to the camera classes; setDefaultDensity sets them.
     */
    public  int thumbnail_density_type = camera.DENSITY0;
    public  int movie_density_type     = camera.DENSITY0;
    public  fps_data fix_fps;
    /**
     * Group flags changed only through setGroup.
     */
    public  boolean group01 = false;
    public  boolean group02 = false;
    public  boolean group03 = false;
    public  boolean group04 = false;
    public  boolean group05 = false;
    /**
     * A random serial from StringUtility.rundom(); setUpdate_serial replaces it and
     * isUpdate_serial compares against it.
     */
    public  String update_serial = StringUtility.rundom();
    /**
     * Maps a camera id to its last known connection update code; null until one of the
     * setCam_update_code overloads runs.
     */
    private Hashtable<String, String> cam_update_code = null;

    /**
     * -1 means not loaded yet; getCameraTotal fills it and resetCameraTotal clears it.
     */
    private int camera_total = -1;
    /**
     * The density bucket (LDPI, MDPI or HDPI) chosen by setDefaultDensity; -1 before that runs.
     */
    private int resolution   = -1;

    /**
     * Creates the shared instance on the first call. onCreate never assigns it, so this object is
     * separate from the one the platform creates, and its own onCreate is never run.
     */
    public static App shared() {

         if (application == null) {

        	 application = new App();

         }

        return application;

    }

    @Override
    public void onCreate() {

    	// JavaのDNSキャッシュをクリアする
      	System.setProperty("networkaddress.cache.ttl" , "0");
      	// Both DNS cache lifetimes are set to zero, so a lookup, even one that failed before, is
      	// resolved again instead of served from the cache.
      	System.setProperty("networkaddress.cache.negative.ttl" , "0");
    }

    /**
     * カメラトータル数を初期化
     */
    public void resetCameraTotal() {

          // Forces the next getCameraTotal call to query through camera_dao again.
          camera_total = -1;

    }

    /**
     * カメラトータル数を取得
     */
    public int getCameraTotal(Context aContext) {

          // Only the first call after construction or resetCameraTotal goes through
          // camera_dao.fetchCount; later calls return the cached count, even if the stored cameras
          // have changed.
          if (camera_total == -1) {

        	  camera_dao dao = new camera_dao(aContext);

        	  camera_total = dao.fetchCount("App#getCameraTotal");

          }

          return camera_total;
    }
    
    /**
     * カメラ更新RSSコード取得
     */
    public void setCam_update_code(Context aContext) {
    	
          // Replaces the whole map with the codes loaded through camera_dao, discarding any
          // entries added by the camera overload.
          camera_dao dao = new camera_dao(aContext);
    	
    	  cam_update_code = dao.getCam_update_code("App#setCam_update_code");
    	
    }
  
    /**
     * カメラ更新RSSコード取得
     */
    public void setCam_update_code(camera aCam) {
    	
          // Creates the map on first use, so this overload works even before the Context overload
          // has run.
          if (cam_update_code == null) {
        	  cam_update_code = new Hashtable<String, String>();
          }
    	
          // Overwrites any earlier code for the same camera id. Hashtable rejects nulls, so both
          // the id and the code must be non-null.
          cam_update_code.put(aCam.getCamera_id(), aCam.getConection_update_code());
    }
    
    /**
     * cam_update_codeを破棄する
     * @param aCam
     */
    public void removeCam_update_code(camera aCam) {
    	
          // The map must already exist, meaning one of the setCam_update_code overloads has run;
          // otherwise this throws NullPointerException.
          cam_update_code.remove(aCam.getCamera_id());
    }
    
    /**
     * Returns 0 unless StringUtility.isString accepts the stored code, 2 when the stored code
     * equals the camera's current code, and 1 when they differ. For example, stored "a1" against a
     * current "a2" gives 1.
     */
    public int containsCam_update_code(camera aCam) {
    	
    	  String cam_update_code = this.cam_update_code.get(aCam.getCamera_id());
    	  
    	  int sts = 0; // 該当インデックスなし
    	  
    	  if (StringUtility.isString(cam_update_code)) {
    		  
        	  boolean flg = cam_update_code.equals(aCam.getConection_update_code()); 
        	  
        	  if (flg) {
        		  
        		  sts = 2; // 更新コードが一致
        		  
        	  } else {
        		  
        		  sts = 1; // サーバの回線が更新されている
        		  
        	  }
    		  
    	  }
    	  
    	  return sts;
    	  
    }
    	  
	/**
	 * DEBUG MODE用
	 */
	public boolean isDebug() {

		return DEBUG == SENCER;

	}

   /**
    * fps_data
    */
	public void setFps_data(fps_data aFps_data, Activity aActivity) {

		  // Keeps the setting in memory, then saves its toString() text to the private file "fps".
		  // A failed write is swallowed, so memory and file can differ.
		  this.fix_fps = aFps_data;

		  String fs = fix_fps.toString();

		  try {

			  // Mode 0 is Context.MODE_PRIVATE, which replaces the file's earlier contents.
			  resKeepData(fs.getBytes(), "fps", aActivity.getApplicationContext(), 0);

		  } catch (Exception e) {

		  }

	}

	/**
	 * Restores fix_fps from the "fps" file by splitting its text on "@" into two integers and a
	 * label; for example, "3@200@5 fps" gives fps_data(3, 200, "5 fps"). A missing file, a bad
	 * number or fewer than three parts falls back to that same default.
	 */
	public void getSetFps_data(Activity aActivity) {

		  try {

			  byte [] data    = resGetData("fps", aActivity.getApplicationContext());
		      String   [] args = new String(data).split("@");

			  this.fix_fps = new fps_data(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2]);

		  } catch (Exception e) {

			  this.fix_fps = new fps_data(3, 200, "5 fps");

		  }

	}

	/**
	 * 携帯からサーバー側へプッシュしたバージョン番号を設定
	 * @return
	 */
	public String setUpdate_serial() {

		  // Stores a fresh random serial and returns a copy of it, which isUpdate_serial later
		  // compares against a value reported by the server.
		  update_serial = StringUtility.rundom();

		  return new String(update_serial);
	}

	/**
	 * サーバ側の更新バージョンと最終更新時携帯に送信されたバージョンを比較
	 * @param aValue
	 * @return
	 */
	public boolean isUpdate_serial(String aValue) {

	    // aValue may be null; equals then returns false.
	    return update_serial.equals(aValue);
	}

	/**
	 * Applies one code to each group flag through group(), which defines what each code means.
	 */
	public void setGroup(int aValue1, int aValue2, int aValue3, int aValue4, int aValue5) {

		this.group01 = group(aValue1, this.group01);
	    this.group02 = group(aValue2, this.group02);
	    this.group03 = group(aValue3, this.group03);
	    this.group04 = group(aValue4, this.group04);
	    this.group05 = group(aValue5, this.group05);

	}

	/**
	 * Maps a code to a flag: 0 clears it, 1 sets it, 2 toggles the current value and -1 keeps it.
	 * Any other code clears it, because flg starts false. Example: aValue 2 with aFlg true gives
	 * false.
	 */
	private boolean group(int aValue, boolean aFlg) {

		boolean flg = false;

		switch (aValue) {

			case 0:
				flg = false;
				break;
			case 1:
				flg = true;
				break;
			case 2:
				flg = !aFlg;
				break;
			case -1:
				flg = aFlg;
				break;
		}

		return flg;
	}

	/**
	 * カメラバージョン別クラス
	 */
	public camera getCamera(int aType) {

		// Returns null for any type other than TYPE01, TYPE02 or TYPE03, so callers must check the
		// result.
		camera cam = null;
		switch (aType) {
			case TYPE01:
				cam = new camera01();
				break;
			case TYPE02:
				cam = new camera02();
				break;
			case TYPE03:
				cam = new camera03();
				break;
		}
		return cam;
	}

	/**
	 * デフォルト設定
	 */
	public void setDefaultDensity(Activity aActivity) {

	    DisplayMetrics metrics = new DisplayMetrics();
      	aActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

          // Buckets densityDpi as 1-120 for LDPI, 121-160 for MDPI and 161-240 for HDPI; 0 or
          // anything above 240 keeps this MDPI default. Example: 320 dpi gets the 140 x 105 MDPI
          // thumbnail.
          resolution = MDPI;

      	if (metrics.densityDpi > 0 && metrics.densityDpi <= 120) {

      		resolution = LDPI;

			}

      	if (metrics.densityDpi > 120 && metrics.densityDpi <= 160) {

      		resolution = MDPI;

      	}

      	if (metrics.densityDpi > 160 && metrics.densityDpi <= 240) {

      		resolution = HDPI;

      	}

		switch (resolution) {

    		case LDPI:
    		
    			// Each bucket sets the density codes and the thumbnail size; the LDPI size of 70 x
    			// 52 is half the MDPI size, rounded down.
    			thumbnail_density_type = camera.DENSITY1;
    			movie_density_type     = camera.DENSITY2;
    			thumbnail_whidth       = 70;
    			thumbnail_height       = 52;
    			break;
    		case MDPI:
	    		
    			thumbnail_density_type = camera.DENSITY1;
    			movie_density_type     = camera.DENSITY3;
    			// HDPI below doubles it to 280 x 210.
    			thumbnail_whidth       = IMG_WIDTH;
    			thumbnail_height       = IMG_HEIGHT;
    			break;
    		case HDPI:
    		
    			thumbnail_density_type = camera.DENSITY4;
    			movie_density_type     = camera.DENSITY6;
    			thumbnail_whidth       = 280;
    			thumbnail_height       = 210;
    			break;
   		}

	    
	}
	
	
	/**
	 * 複数カメラ用にサムネイル情報を保持
	 * @param aImage
	 * @param aPath
	 * @param aContext
	 */
	public void resKeepThumbnail(Bitmap aImage, String aPath, Context aContext) {

	       // Encodes the bitmap as JPEG at quality 100 and writes the bytes to the private file
	       // aPath. Any failure, including a null bitmap, is swallowed, so the caller cannot tell
	       // whether the file was written.
	       ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

	       try{

	           aImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
	           byte[] data = outputStream.toByteArray();

	           resKeepData(data, aPath, aContext, 0);

	       } catch (Exception e) {
	    	   
	       } finally {
	      	
	           try {
	        	   
	               outputStream.close();
	               
	           } catch (Exception e) {
	           
	           }
	       }

	}

	/**
	 * 複数カメラ用にデータを保持
	 * @param aData
	 * @param aPath
	 * @param aContext
	 * @param aMode
	 * @throws Exception
	 */
	public void resKeepData(byte[] aData, String aPath, Context aContext, int aMode) throws Exception {

	       // Opens aPath in the app's private file area with aMode, writes every byte and flushes.
	       // Any failure is rethrown after the close attempt.
	       FileOutputStream out = null; 
	       
	       try{

	           out = aContext.openFileOutput(aPath, aMode);
	           out.write(aData);
	           out.flush();

	       } catch (Exception e) {

	    	   
	    	   throw e; 
	    	   
	       } finally {

	           try {
	        	   
	               // If openFileOutput threw, out is still null; the exception this raises is
	               // caught here, so the original one is what propagates.
	               out.close();
	               
	           } catch (Exception e) {
	           
	           }
	           
	       }

	}

	/**
	 * 複数カメラ用に保持したサムネイル情報を取得
	 * @param aPath
	 * @param aContext
	 * @return
	 */
	public Bitmap resGetThumbnail(String aPath, Context aContext) {

	       // Returns null when the file cannot be read, or when decodeByteArray returns null for
	       // bytes that are not an image.
	       Bitmap return_image = null;

	       try{

	           byte[] data = resGetData(aPath, aContext);

	           return_image = BitmapFactory.decodeByteArray(data, 0, data.length, null);

	       } catch (Exception e) {
	       
	       }

	       return return_image;

	}

	/**
	 * 複数カメラ用に保持したデータを取得
	 * @param aPath
	 * @param aContext
	 * @return
	 * @throws Exception
	 */
	public byte[] resGetData(String aPath, Context aContext) throws Exception {
	       
		// Sizes the buffer from stream.available() and fills it with one read call; an empty file
		// yields an empty array. When the file is missing, openFileInput throws, and that
		// exception is rethrown.
		byte[] return_data = null; 
	       
	    InputStream stream = null;
	   
	       try{
	    	   
	           stream = aContext.openFileInput(aPath);
	           return_data = new byte[stream.available()];
	           stream.read(return_data);
	           
	       } catch (Exception e) {
	           throw e;
	           
	       } finally {
	       
	           try {
	               // stream is null if openFileInput failed; the exception raised here is
	               // swallowed, so the original one propagates.
	               stream.close();
	           } catch (Exception e) {
	          
	           }
	       }
	       
	       return return_data;
	       
	}
	
	/**
	 * 無償版展開の日数を保存した期間を破棄
	 * @param aContext
	 */
	public void deleteDEMOPeriod(Context aContext) {
		
		// Removes the private file "demo_time" if it exists, and does nothing when it is absent.
		File file = aContext.getFileStreamPath("demo_time");
		
	    if (file.exists()) {
	    	file.delete();
	    }
		
	}
	
	/**
	 * Passphrase passed to Crypto for the stored demo expiry; Crypto derives the AES key from it.
	 */
	private static final String key = "jp.solrirel.pwcam.evenet";
	
	/**
	 * 無償版用アンロック有効期間
	 */
	public void DEMOPeriod(Activity aActivity) {
		
		// On the first run this stores an expiry seven days ahead. On later runs it reads that
		// expiry back, then shows how many days remain or that the period has ended.
		Context context = aActivity.getApplicationContext();

		// 現在の時間
		long milli      = System.currentTimeMillis();
		// If reading or decrypting the stored value fails, periodmill keeps this current time, so
		// rest below comes to 0 and the period is reported as ended.
		long periodmill = milli;
		
		File file = context.getFileStreamPath("dperiod");

		if(!file.exists()) {
			
			try {
				
				/**
				 * 保存期間一週間の有効期限をセット
				 */
				periodmill = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7);
		    	
	 	 		// The expiry is stored as AES ciphertext, written out by Crypto.byteString as its
	 	 		// byte values joined with commas.
	 	 		byte[] edata = Crypto.encrypt(key, new Long(periodmill).toString());
			 	byte[] sdata = Crypto.byteString(edata).getBytes();
			 	
				resKeepData(sdata, "dperiod", context, 0);
				
	    	} catch (Exception e) {
	    		
	    	}
			
		} else {

			try {
				
		 		byte[] edata = resGetData("dperiod", context);
    	    	// Reverses the write path: the comma list goes back to bytes, is decrypted, and is
    	    	// parsed as milliseconds.
    	    	String sdata = Crypto.decrypt(key, Crypto.restorationByteString(new String(edata)));
			
				periodmill =  Long.parseLong(sdata);
						
			} catch (Exception e) {
				
			}
			
		}

		// The expiry and the current time both pass through Timestamp.toEnd() before subtracting,
		// so the day count compares two times adjusted the same way.
		Timestamp timestamp = new Timestamp(periodmill);

		timestamp = timestamp.toEnd();

		periodmill = timestamp.getTimeInMillis();
		milli      = new Timestamp(System.currentTimeMillis()).toEnd().getTimeInMillis();
		
		long rest = periodmill - milli; 
		// Partial days round up: 1.5 days remaining gives 2. A rest of zero or less gives 0 or a
		// negative count, which ends the demo.
		int period_date = (int)Math.ceil(((float)rest / (1000 * 60 * 60 * 24)));

		// 日数計算をする
		String message;
		boolean endflg = false;
		
		Resources res = context.getResources();
		
		// The end case sets endflg, so demo_info finishes the activity on OK and offers the store
		// link.
		if (period_date <= 0) {	
			
			message = res.getString(R.string.demo_message_end);
            endflg = true;
		} else {
	    	
			message = res.getString(R.string.demo_message);
			// The <-PERIOD-> placeholder in the string resource is replaced with the day count.
			message = message.replaceAll("<-PERIOD->", String.valueOf(period_date));		    
		}
		
		demo_info(aActivity, message, endflg);
	}
	
    /**
     * 無料判定ダイアログ表示
     * @param aActivity
     * @param aInfoRes
     * @param aEnd
     */
    public void demo_info(final Activity aActivity, String aInfoRes, final boolean aEnd) {

      	// Replaces any open dialog. The dialog cannot be cancelled with Back, so the user must
      	// press one of its two buttons.
      	App.close_dialog();

    	AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
        builder.setIcon(R.drawable.demo_icon);
        builder.setTitle(R.string.demo_title);

        builder.setMessage(aInfoRes);

        builder.setPositiveButton(R.string.ok_button_label,  new DialogInterface.OnClickListener() {

        	public void onClick(DialogInterface dialog, int which) {

        		// OK finishes the activity with RESULT_OK only once the period has ended;
        		// otherwise it just closes the dialog.
        		if (aEnd) {

        			aActivity.setResult(Activity.RESULT_OK);
        			aActivity.finish();

        		}

        	}

        });

    	// When the period has ended, the neutral button opens the market_url resource with
    	// ACTION_VIEW and leaves the activity running. While the period is still active, it is a
    	// cancel button that finishes the activity.
    	if (aEnd) {

             builder.setNeutralButton(R.string.demo_regularly_label, new DialogInterface.OnClickListener() {
  	         public void onClick(DialogInterface dialog, int which) {
	         Context  cont   = aActivity.getApplicationContext();
	         Resources res   = cont.getResources();
	         String   marketurl = res.getString(R.string.market_url);

	       	 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketurl));

	       	 aActivity.startActivity(intent);

	        }
            });

    	} else {

             builder.setNeutralButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {

    	         public void onClick(DialogInterface dialog, int which) {

    	        	 aActivity.finish();

    	         }

             });

    	}

    	builder.setCancelable(false);
    	view_dialog = builder.create();
      	view_dialog.show();

    }

}
