/*
 * Scroll view that reports its vertical scroll position to one listener, both while a scroll
 * settles and when a finger is lifted.
 */
package jp.solrirel.pwcamdemo.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class dramScrollView extends ScrollView {

	private onEventListener eventListener = null;
	/**
	 * True while a drag is moving, which silences the computeScroll reports until the finger goes
	 * down or up again.
	 */
	private boolean through_flg = false;
	
	public dramScrollView(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
	}

	@Override
	public void computeScroll() {
		//スクロール位置をイベントとして出力する
		if (!through_flg){ eventListener.onScrollChanged(getScrollY(), "computeScroll"); }
		super.computeScroll();
	}
	@Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        switch (aEvent.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		through_flg = false;
            	break;
        	case MotionEvent.ACTION_MOVE:
        		through_flg = true;
            	break;
        	case MotionEvent.ACTION_UP:
        		through_flg = false;
        		eventListener.onScrollChanged(getScrollY(), "MotionEvent.ACTION_UP");
            	break;
        }
        return super.onTouchEvent(aEvent);
    }
	
	public void setOnEventListener(onEventListener aEventListener)
	{
		eventListener = aEventListener;
	}
	
	public interface onEventListener {
		public void onScrollChanged(
				int scrollY,
				String kind);
	}
}
