/*
 * Shows the built-in help layout with two buttons: close ends this screen, and online help starts
 * help_viewer and then ends this screen too.
 */
package jp.solrirel.pwcamdemo.one;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import jp.solrirel.pwcamdemo.function.App;

/**
 * 内部ヘルプ画面
 * 
 * 内部ヘルプ画面を表示する
 * 
 */
public class local_help02 extends Activity {
	
	@Override
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);
		
		setContentView(R.layout.help02);

		ImageButton help_close = (ImageButton)findViewById(R.id.help_close);
		help_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View aView) {
				finish();
			}
		});

		ImageButton help_online = (ImageButton)findViewById(R.id.help_online);
		help_online.setOnClickListener(new View.OnClickListener() {
			public void onClick(View aView) {

				// 表示する画面を指定する
				Intent intent = new Intent(getApplicationContext(), help_viewer.class);

				// 指定した画面を起動する
				startActivityForResult(intent, App.HELP);
				
				// This screen ends as soon as the online help opens, so Back from the online help
				// does not return here.
				finish();
			}
		});
		
	}

}
