/*
 * A toolbar view for a camera movie screen. It inflates a layout of tool buttons and switches each
 * button between an enabled form and a disabled form. The enabled form has a selector background
 * and a handler that reports a tool id to the listener. The disabled form has a plain background
 * and no handler. setCamera first calls reset to return every switchable button to its idle form,
 * then enables buttons according to the camera's live, point and move checks and the caller's
 * positioning flag. Enabled handlers call the listener with no null check, so setOnEventListener
 * must come before the user can tap.
 */
package jp.solrirel.pwcamdemo.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.one.R;

public class movie_tool_parts extends LinearLayout
{
    // tool
    public static final int HOME = 1;
    /**
     * Tool ids passed to onToolClick. The lock button reports UNLOCK while locked and LOCK while
     * unlocked, and the play button reports STOP while playing and PLAY while stopped.
     */
    public static final int LOCK = 2;
    public static final int UNLOCK = 3;
    public static final int ZOOMIN = 4;
    public static final int ZOOMOUT = 5;
    public static final int SHOT = 6;
    public static final int POSITION = 7;
    public static final int POSITIONING = 8;
    public static final int PLAY = 9;
    public static final int STOP = 10;
    public static final int DENSITY = 11;
    public static final int CLOSE = 12;

    // toolstatus
    public static final int INACTIVE = 0;
    public static final int ACTIVE = 1;

    /**
     * Stays null until setOnEventListener is called. Show and hide check it, but the button
     * handlers do not.
     */
    private onEventListener eventListener = null;

    /**
     * The inflated layout is added as this view's only child, so every findViewById below searches
     * inside it.
     */
    public movie_tool_parts(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);

        // ツールパーツ
        View view = LayoutInflater.from(getContext()).inflate(R.layout.movie_tool_parts, null);
        addView(view);

        // The frame catches taps first, then close is enabled. reset never touches close, so close
        // stays enabled whatever camera is set later.
        throughFrameShow();
        closeShow();

        reset();
    }

    /**
     * The open callback fires only when a listener is registered. The view is made visible either
     * way.
     */
    public void setToolShow()
    {
        this.setVisibility(View.VISIBLE);

        if (eventListener != null)
        {
            eventListener.onOpen();
        }
    }

    /**
     * GONE removes the bar from layout as well as hiding it. The close callback fires only when a
     * listener is set.
     */
    public void setToolHide()
    {
        this.setVisibility(View.GONE);

        if (eventListener != null)
        {
            eventListener.onClose();
        }
    }

    /**
     * Rebuilds the buttons for a camera. For example, take a live camera with isPoint and isMove
     * true, getTouch_lock() returning 0, and aPositionLive false. The bar ends with these buttons
     * enabled: play in its playing form, zoom in, zoom out, shot, position (reporting POSITION),
     * home, unlock (long press reports LOCK) and density.
     */
    public void setCamera(camera aCam, boolean aPositionLive)
    {
        // Clears buttons enabled for any earlier camera, because the steps below only enable and
        // never disable. A null camera leaves just this idle state.
        reset();
        if (aCam != null)
        {
            // When not live, only density is enabled below.
            if (aCam.isMovieLive())
            {
                playShow();
                zoominShow();
                zoomoutShow();
                shotShow();
                if (aCam.isPoint()) {
                    if (aPositionLive) {
                        positioningShow();
                    } else {
                        positionShow();
                    }
                }

                if (aCam.isMove()) {
                    homeShow();
                    // Any nonzero touch lock value counts as locked and shows the form whose long
                    // press asks for UNLOCK.
                    if (aCam.getTouch_lock() != 0) {
                        lockShow();
                    }
                    else {
                        unlockShow();
                    }
                }
            }
            // Density is enabled for every non-null camera, live or not.
            densityShow();
        }
    }

    /**
     * The play button is never disabled. reset puts it in its stopped form, which reports PLAY.
     * Close and the through frame are left as they are.
     */
    public void reset()
    {
        stopShow();
        lockHide();
        zoominHide();
        zoomoutHide();
        shotHide();
        positionHide();
        homeHide();
        densityHide();
    }

    public View play()
    {
        return findViewById(R.id.MovieTool01);
    }

    /**
     * Playing form. A tap only reports STOP. The button returns to the stopped form only when
     * stopShow or reset is called.
     */
    public void playShow()
    {
        View view = play();
        view.setBackgroundResource(R.drawable.selector_movie_tool01);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView) {
                eventListener.onToolClick(STOP);
            }
        });
    }

    public void stopShow()
    {
        View view = play();
        view.setBackgroundResource(R.drawable.selector_movie_tool09);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView) {
                eventListener.onToolClick(PLAY);
            }
        });
    }

    public View lock()
    {
        return findViewById(R.id.MovieTool02);
    }

    /**
     * Locked form, driven by long press instead of tap. Returning false leaves the long press
     * unconsumed.
     */
    public void lockShow()
    {
        View view = lock();
        view.setBackgroundResource(R.drawable.selector_movie_tool02_1);
        view.setOnLongClickListener(new OnLongClickListener()  {
            public boolean onLongClick(View aView) {
                eventListener.onToolClick(UNLOCK);
                return false;
            }
        });
    }

    public void unlockShow()
    {
        View view = lock();
        view.setBackgroundResource(R.drawable.selector_movie_tool02_0);
        view.setOnLongClickListener(new OnLongClickListener()  {
            public boolean onLongClick(View aView) {
                eventListener.onToolClick(LOCK);
                return false;
            }
        });
    }

    /**
     * Clears the long-click handler that either lock form installed. No click handler is ever set
     * on this button.
     */
    public void lockHide()
    {
        View view = lock();
        view.setBackgroundResource(R.drawable.movie_tool_no02);
        view.setOnLongClickListener(null);
    }

    public View zoomin()
    {
        return findViewById(R.id.MovieTool03);
    }

    public void zoominShow()
    {
        View view = zoomin();
        view.setBackgroundResource(R.drawable.selector_movie_tool03);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView) {
                eventListener.onToolClick(ZOOMIN);
            }
        });
    }

    public void zoominHide()
    {
        View view = zoomin();
        view.setBackgroundResource(R.drawable.movie_tool_no03);
        view.setOnClickListener(null);
    }

    public View zoomout()
    {
        return findViewById(R.id.MovieTool04);
    }

    public void zoomoutShow()
    {
        View view = zoomout();
        view.setBackgroundResource(R.drawable.selector_movie_tool04);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView) {
                eventListener.onToolClick(ZOOMOUT);
            }
        });
    }

    public void zoomoutHide()
    {
        View view = zoomout();
        view.setBackgroundResource(R.drawable.movie_tool_no04);
        view.setOnClickListener(null);
    }

    public View shot()
    {
        return findViewById(R.id.MovieTool05);
    }

    public void shotShow()
    {
        View view = shot();
        view.setBackgroundResource(R.drawable.selector_movie_tool05);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView) {
                eventListener.onToolClick(SHOT);
            }
        });
    }

    public void shotHide()
    {
        View view = shot();
        view.setBackgroundResource(R.drawable.movie_tool_no05);
        view.setOnClickListener(null);
    }

    public View position()
    {
        return findViewById(R.id.MovieTool06);
    }

    /**
     * Idle position form, used when aPositionLive is false.
     */
    public void positionShow()
    {
        View view = position();
        view.setBackgroundResource(R.drawable.selector_movie_tool06);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView) {
                eventListener.onToolClick(POSITION);
            }
        });
    }
    /**
     * Shares the position button with positionShow but uses the active background and reports
     * POSITIONING. setCamera picks this form when aPositionLive is true.
     */
    public void positioningShow()
    {
        View view = position();
        view.setBackgroundResource(R.drawable.selector_movie_tool_active06);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView) {
                eventListener.onToolClick(POSITIONING);
            }
        });
    }

    /**
     * Disables the position button whichever of its two forms was shown.
     */
    public void positionHide()
    {
        View view = position();
        view.setBackgroundResource(R.drawable.movie_tool_no06);
        view.setOnClickListener(null);
    }

    public View home()
    {
        return findViewById(R.id.MovieTool07);
    }

    /**
     * Shown only when the camera passes isMove, together with one of the lock forms.
     */
    public void homeShow()
    {
        View view = home();
        view.setBackgroundResource(R.drawable.selector_movie_tool07);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView) {
                eventListener.onToolClick(HOME);
            }
        });
    }

    public void homeHide()
    {
        View view = home();
        view.setBackgroundResource(R.drawable.movie_tool_no07);
        view.setOnClickListener(null);
    }

    public View density()
    {
        return findViewById(R.id.MovieTool08);
    }

    /**
     * Unlike the other tools, setCamera enables this one even when the camera is not live.
     */
    public void densityShow()
    {
        View view = density();
        view.setBackgroundResource(R.drawable.selector_movie_tool08);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView)  {
                eventListener.onToolClick(DENSITY);
            }
        });
    }

    public void densityHide()
    {
        View view = density();
        view.setBackgroundResource(R.drawable.movie_tool_no08);
        view.setOnClickListener(null);
    }

    public View close()
    {
        return findViewById(R.id.MovieTool00);
    }

    /**
     * Enabled once in the constructor. Nothing else in this class re-enables it after closeHide.
     */
    public void closeShow()
    {
        View view = close();
        view.setBackgroundResource(R.drawable.selector_movie_tool00);
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView)  {
                eventListener.onToolClick(CLOSE);
            }
        });
    }

    /**
     * The disabled close form uses the movie_tool00 drawable rather than a movie_tool_no drawable.
     */
    public void closeHide()
    {
        View view = close();
        view.setBackgroundResource(R.drawable.movie_tool00);
        view.setOnClickListener(null);
    }

    /**
     * Full-area frame behind the buttons, found by its own id.
     */
    public View throughFrame()
    {
        return findViewById(R.id.MovieToolFream);
    }

    public void throughFrameShow()
    {
        View view = throughFrame();
        // swallow taps so they don't reach the views behind the tool frame
        view.setOnClickListener(new OnClickListener()  {
            public void onClick(View aView)  {
            }
        });
    }
    /**
     * Drops the empty handler that throughFrameShow installed.
     */
    public void throughFrameHide()
    {
        View view = throughFrame();
        view.setOnClickListener(null);
    }

    /**
     * onOpen and onClose come from setToolShow and setToolHide. onToolClick receives one of the
     * tool id constants above.
     */
    public interface onEventListener
    {
        public void onOpen();
        public void onClose();
        public void onToolClick(int aToolId);
    }

    /**
     * Replaces any earlier listener. Handlers read this field when tapped, so a new listener takes
     * effect without calling setCamera again.
     */
    public void setOnEventListener(onEventListener aListener)
    {
        this.eventListener = aListener;
    }
}
