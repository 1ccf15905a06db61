package fr.telrobex.player.ui.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.util.ContextUtil;
import fr.telrobex.player.util.DeviceUtil;

/**
 * Shows its content either inside its own parent, or over the whole activity: in fullscreen the
 * child views move into a frame on top of the activity's content view, and come back on leaving
 * it. This layout itself stays where it is, so its player keeps running (detaching it would
 * release the player).
 */
public abstract class AutoOverlayLayout extends FrameLayout {

    protected DisplayMode mDisplayMode = DisplayMode.Inside;

    private FrameLayout mOverlayFrameLayout;

    private int mSystemUiVisibility;

    public AutoOverlayLayout(Context context) {
        super(context);
    }

    public AutoOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract FtvPlayerAttrs getAttributes();

    protected boolean isDisplayModeFullscreen() {
        return mDisplayMode == DisplayMode.Fullscreen;
    }

    /**
     * Moves the children over the activity's content, at its full size, and hides the system UI.
     */
    protected void displayComponentInOverlay() {
        Activity activity = ContextUtil.getActivity(getContext());
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        mOverlayFrameLayout = new FrameLayout(getContext());
        mOverlayFrameLayout.setBackgroundColor(Color.BLACK);
        moveChildren(this, mOverlayFrameLayout);
        content.addView(mOverlayFrameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSystemUiVisibility = getSystemUiVisibility();
        hideSystemUi();
        // Keeps the key events (back) coming to this layout
        requestFocus();
        mDisplayMode = DisplayMode.Fullscreen;
        onDisplayHasChanged(mDisplayMode);
    }

    /**
     * Brings the children back into this layout and shows the system UI again.
     */
    protected void displayComponentInside() {
        if (mOverlayFrameLayout != null) {
            moveChildren(mOverlayFrameLayout, this);
            ((ViewGroup) mOverlayFrameLayout.getParent()).removeView(mOverlayFrameLayout);
            mOverlayFrameLayout = null;
        }
        setSystemUiVisibility(mSystemUiVisibility);
        mDisplayMode = DisplayMode.Inside;
        onDisplayHasChanged(mDisplayMode);
    }

    protected void onDisplayHasChanged(DisplayMode mode) {
    }

    protected void hideSystemUi() {
        setSystemUiVisibility(DeviceUtil.getFullscreenSystemUiVisibility());
    }

    private static void moveChildren(ViewGroup from, ViewGroup to) {
        while (from.getChildCount() > 0) {
            android.view.View child = from.getChildAt(0);
            from.removeViewAt(0);
            to.addView(child);
        }
    }
}
