/*
 * Builds a scrolling picker of camera model types from a string-array resource and tracks which
 * row is selected. The constructor fills the list with one row per entry between spacer rows and
 * wires two listeners that share height, item_total_height and select_item_index. The last
 * spacer's size callback supplies the row height and scrolls to the preselected row. The scroll
 * callback snaps each scroll to a whole row and updates the selection that getCamera_type reads.
 */
package jp.solrirel.pwcamdemo.parts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solrirel.pwcamdemo.one.R;

public class camera_type_parts {

	private LayoutInflater factory 				= null;
	private int 		height 					= -1;
	private int 		item_total_height 		= -1;
	/**
	 * Row of the current choice; it stays 0 when no entry matches the type passed in.
	 */
	private int 		select_item_index		= 0;
	
	public View cameratype_layout 				= null;
	
	private String[] camera_types 				= null;
			
	
/******************************************************************************/
/*	init
/******************************************************************************/
	public camera_type_parts( int aSelectType, Activity aActivity )
	{
		Context context = aActivity.getApplicationContext();
		
		factory = LayoutInflater.from(aActivity);
		
		cameratype_layout = factory.inflate(R.layout.camera_type_layout, null);
		
		camera_types = context.getResources().getStringArray(R.array.camera_model_types);
				
		// item追加
		final LinearLayout		list 	= (LinearLayout) cameratype_layout.findViewById(R.id.DramItemLinearLayout);
		// Two spacers go before the items and three after, so the scroll range reaches past the
		// first and last entry.
		final View				space01 	= factory.inflate(R.layout.camera_type_dram_item, null);
		final View				space02 	= factory.inflate(R.layout.camera_type_dram_item, null);
		final View				space03 	= factory.inflate(R.layout.camera_type_dram_item, null);
		final View				space04 	= factory.inflate(R.layout.camera_type_dram_item, null);
		final View				space05 	= factory.inflate(R.layout.camera_type_dram_item, null);
		list.addView(space01);
		list.addView(space02);
		
		System.out.println(camera_types.length);
		for (int i = 0; i < camera_types.length; i++)
		{
			View item_view = factory.inflate(R.layout.camera_type_dram_item, null);
			
			// Each entry is split on "@": the part before it is compared with the requested type
			// and the next part is shown as the row text; an entry without "@" throws
			// ArrayIndexOutOfBoundsException on fields[1].
			String[] fields 		= camera_types[i].split("@");
			String name 			= fields[1];
			String type_code		= fields[0];
			if ( type_code.equals(String.valueOf(aSelectType)) )
			{
				select_item_index = i;
			}
			TextView nameTextView = (TextView) item_view.findViewById(R.id.NameTextView);
			nameTextView.setText(name);
			
			list.addView(item_view);
		}
		list.addView(space03);
		list.addView(space04);
		list.addView(space05);
		
		
		
		
		
		
		
		final dramScrollView scroll = (dramScrollView) cameratype_layout.findViewById(R.id.DramScrollView);
		
		final int	item_count = camera_types.length;		
		
		
		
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
				// Largest allowed offset, which puts the last item in place: 4 items of 50 px give
				// 4 × 50 − 50 = 150.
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
				
				// Snap to the nearest row: scrollY = 70 with 50 px rows rounds 1.4 to row 1, which is
				// offset 50.
				row = Math.round((float)scrollY / height);
				select_item_index = row;
				offset		= row * height;
				
				// 下限の制御
				if (offset > item_total_height) {
					// Scrolling past the last row steps back one: with 4 items of 50 px, scrollY
					// 180 gives 3.6, rounded to row 4 at offset 200, which is above 150, so the
					// selection becomes row 3 at 150.
					select_item_index = select_item_index - 1;
					offset = item_total_height;
				}
				
				scroll.scrollTo(0, offset);
			}
		});
		
		
		
		
		
		
		
	}
	
	
	
	public String getCamera_type()
	{
		// Returns the whole resource entry, code and name together, not only the code.
		return camera_types[select_item_index];
	}
	
}
