/*
 * LinearLayout that forwards its size changes to one optional listener.
 */
package jp.solrirel.pwcamdemo.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class customLinearLayout extends LinearLayout {

	private onEventListener eventListener = null;
	
	public customLinearLayout(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
	}
	/**
	 * Replaces the superclass hook instead of extending it, and does nothing when no listener is
	 * set.
	 */
	protected void onSizeChanged(
			int w,
			int h,
			int oldw,
			int oldh)
	{
		if (eventListener != null)
		{
			eventListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
	
	/**
	 * A later call replaces the earlier listener.
	 */
	public void setOnEventListener(onEventListener aEventListener)
	{
		eventListener = aEventListener;
	}	
	public interface onEventListener {
		public void onSizeChanged(
				int w,
				int h,
				int oldw,
				int oldh);
	}

}
