/*
 * RelativeLayout that reports its new width and height to one listener on each size change.
 */
package jp.solrirel.pwcamdemo.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class customRelativeLayout extends RelativeLayout {

	private onEventListener eventListener = null;
	
	public customRelativeLayout(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
	}
	protected void onSizeChanged(
			int w,
			int h,
			int oldw,
			int oldh)
	{
		// The old size is dropped; a listener must be set before the first size change.
		eventListener.onSizeChanged(w, h);
	}
	
	public void setOnEventListener(onEventListener aEventListener)
	{
		eventListener = aEventListener;
	}
	public interface onEventListener {
		public void onSizeChanged(
				int w,
				int h);
	}

}
