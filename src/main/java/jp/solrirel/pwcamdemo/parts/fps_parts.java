/*
 * Builds a scrolling picker of frame-rate options parsed from a string-array resource,
 * preselecting the option whose id matches the app-wide fixed frame rate. Each option becomes one
 * row between spacer rows. The last spacer's size callback sets the row height and scrolls to the
 * preselected row, and the scroll callback snaps every scroll to a whole row and stores the result
 * in select_item_index for getFps_data.
 */
package jp.solrirel.pwcamdemo.parts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.fps_data;
import jp.solrirel.pwcamdemo.one.R;

public class fps_parts {

	private LayoutInflater factory 				= null;
	private int 		height 					= -1;
	private int 		item_total_height 		= -1;
	private int 		select_item_index		= 0;
	
	public View 		fps_layout 			= null;
	public String 		camera_id			 	= null;
	
	private ArrayList<fps_data> fpss = null;
			
	
/******************************************************************************/
/*	init
/******************************************************************************/
	public fps_parts( Activity aActivity )
	{
		factory = LayoutInflater.from(aActivity);
		
		fps_layout = factory.inflate(R.layout.fps_layout, null);
		
		fpss = new ArrayList<fps_data>();
		String[] fpsvs = aActivity.getResources().getStringArray(R.array.camera_fps);
		
		for (int i = 0; i < fpsvs.length; i++) {
			String[] datas = fpsvs[i].split("@");
    		// Each entry must hold three "@"-separated fields, the first two integers; a
    		// non-numeric field throws NumberFormatException and a short entry throws
    		// ArrayIndexOutOfBoundsException.
    		fpss.add(new fps_data(Integer.parseInt(datas[0]), Integer.parseInt(datas[1]), datas[2]));
    	}
		
				
		// item追加
		final LinearLayout		list 	= (LinearLayout) fps_layout.findViewById(R.id.DramItemLinearLayout);
		final View				space01 	= factory.inflate(R.layout.fps_dram_item, null);
		final View				space02 	= factory.inflate(R.layout.fps_dram_item, null);
		final View				space03 	= factory.inflate(R.layout.fps_dram_item, null);
		final View				space04 	= factory.inflate(R.layout.fps_dram_item, null);
		final View				space05 	= factory.inflate(R.layout.fps_dram_item, null);
		list.addView(space01);
		list.addView(space02);
		
		for (int i = 0; i < fpss.size(); i++)
		{
			View item_view = factory.inflate(R.layout.fps_dram_item, null);
			
			fps_data fps = fpss.get(i);
			
			// fps
			TextView fpsTextView = (TextView) item_view.findViewById(R.id.fpsTextView);
			fpsTextView.setText(fps.getFps_name());
			
			// Matching is by id, so the preselected row follows the app-wide choice even when it
			// is a different object.
			if ( App.shared().fix_fps.getId() == fps.getId() )
			{
				select_item_index = i;
			}
			
			
			
			list.addView(item_view);
		}
		list.addView(space03);
		list.addView(space04);
		list.addView(space05);
		
		
		
		
		
		
		
		
		final dramScrollView scroll = (dramScrollView) fps_layout.findViewById(R.id.DramScrollView);
		
		final int	item_count = fpss.size();		
		
		
		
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
				
				// Snap to the nearest row: scrollY 130 with 60 px rows gives 2.17, rounded to row
				// 2 at offset 120.
				row = Math.round((float)scrollY / height);
				select_item_index = row;
				offset		= row * height;
				
				// 下限の制御
				if (offset > item_total_height) {
					select_item_index = select_item_index - 1;
					offset = item_total_height;
				}
				
				scroll.scrollTo(0, offset);
			}
		});
		
		
		
		
		
		
		
	}
	
	
	public fps_data getFps_data()
	{		
		// Returns the option at the snapped row; with no match at construction this is the first
		// option.
		return fpss.get(select_item_index);
	}
	
}
