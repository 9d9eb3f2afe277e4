/*
 * Builds a scrolling picker of the recording densities a camera offers, preselecting the camera's
 * own density or, when it reports -1, the app-wide default. Each density becomes one row showing
 * its size and info text, with a recommendation label on the row matching the app-wide default,
 * placed between spacer rows. The last spacer's size callback sets the row height and scrolls to
 * the preselected row; the scroll callback snaps scrolls to whole rows and keeps
 * select_item_index, which getDensity_type reads.
 */
package jp.solrirel.pwcamdemo.parts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.function.density;
import jp.solrirel.pwcamdemo.one.R;

public class density_parts {

	private LayoutInflater factory 				= null;
	private int 		height 					= -1;
	private int 		item_total_height 		= -1;
	private int 		select_item_index		= 0;
	
	public View 		density_layout 			= null;
	public String 		camera_id			 	= null;
	
	private density[] densitys = null;
			
	
/******************************************************************************/
/*	init
/******************************************************************************/
	public density_parts( camera aCamera, Activity aActivity )
	{
		Context context = aActivity.getApplicationContext();
		
		factory = LayoutInflater.from(aActivity);
		
		camera_id = aCamera.getCamera_id();
		
		int movie_density_type = aCamera.getMovie_density();
		// A camera value of -1 falls back to the app-wide type for preselection.
		if (movie_density_type == -1) { movie_density_type = App.shared().movie_density_type; }
		
		density_layout = factory.inflate(R.layout.density_layout, null);
		
		densitys = aCamera.densitys(context.getResources());
				
		// item追加
		final LinearLayout		list 	= (LinearLayout) density_layout.findViewById(R.id.DramItemLinearLayout);
		final View				space01 	= factory.inflate(R.layout.density_dram_item, null);
		final View				space02 	= factory.inflate(R.layout.density_dram_item, null);
		final View				space03 	= factory.inflate(R.layout.density_dram_item, null);
		final View				space04 	= factory.inflate(R.layout.density_dram_item, null);
		final View				space05 	= factory.inflate(R.layout.density_dram_item, null);
		list.addView(space01);
		list.addView(space02);
		
		for (int i = 0; i < densitys.length; i++)
		{
			View item_view = factory.inflate(R.layout.density_dram_item, null);
			
			density _density = densitys[i];
			
			int density_type = _density.getDensity_type();
			TextView recTextView = (TextView) item_view.findViewById(R.id.RecTextView);
			// The label follows the app-wide type, not the preselected one, so it can sit on a
			// different row than the starting selection.
			if ( density_type == App.shared().movie_density_type ) {
				recTextView.setText(R.string.density_recommend);
			}else{
				recTextView.setText("");
			}
			
			// If several rows match, the last one wins; if none match, row 0 stays selected.
			if ( density_type == movie_density_type )
			{
				select_item_index = i;
			}
			
			// サイズ
			TextView siTextView = (TextView) item_view.findViewById(R.id.SizeTextView);
			siTextView.setText(_density.getSize_name());
			
			// 説明
			TextView inTextView = (TextView) item_view.findViewById(R.id.InfoTextView);
			inTextView.setText(_density.getInfo_name());
			
			
			
			list.addView(item_view);
		}
		list.addView(space03);
		list.addView(space04);
		list.addView(space05);
		
		
		
		
		
		
		
		
		final dramScrollView scroll = (dramScrollView) density_layout.findViewById(R.id.DramScrollView);
		
		final int	item_count = densitys.length;		
		
		
		
		customLinearLayout linearLayout = (customLinearLayout) space05.findViewById(R.id.DramItemView);
		linearLayout.setOnEventListener(new jp.solrirel.pwcamdemo.parts.customLinearLayout.onEventListener( )
		{
			public void onSizeChanged(			// Viewのサイズ情報が取得された際の処理
					int		w,
					int		h,
					int		oldw,
					int		oldh)
			{
				height = h;
				// Offset of the last item: 3 densities in 40 px rows give 3 × 40 − 40 = 80.
				item_total_height = item_count * height - height;
				
				scroll.scrollTo(0, height * select_item_index);
			}
		});
		
		scroll.setOnEventListener(new jp.solrirel.pwcamdemo.parts.dramScrollView.onEventListener( )
		{
			public void onScrollChanged( int scrollY, String kind )
			{
				int offset = scrollY;
				int row = 0;
				
				// Round to the nearest row: scrollY = 100 with 40 px rows rounds 2.5 to 3, which is
				// offset 120.
				row = Math.round((float)scrollY / height);
				select_item_index = row;
				offset		= row * height;
				
				// 下限の制御
				if (offset > item_total_height) {
					// Clamp to the last item: with 3 rows of 40 px, scrollY 100 rounds to row 3 at
					// offset 120, above 80, so the selection becomes row 2 at 80.
					select_item_index = select_item_index - 1;
					offset = item_total_height;
				}
				
				scroll.scrollTo(0, offset);
			}
		});
		
		
		
		
		
		
		
	}
	
	
	public int getDensity_type()
	{		
		// Maps the snapped row back to the density array; before any scroll it is the preselected
		// row.
		return densitys[select_item_index].getDensity_type();
	}
	
}
