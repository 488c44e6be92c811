/*
 * Holds the activity, used only to reach its UI thread, and one optional banner-state listener.
 * attachBanner and showInterstitial never wait on anything, and release drops the listener so
 * later calls tell no one.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The activity's ads controller. There is no ad network here: banners stay hidden and the
 * interstitial gate lets every action through at once.
 */
public class PlayerStateNotifier {
    private final Activity activity;
    private OnStateChangedListener stateChangedListener;

    /**
     * Told when the banner's state changes: whether it shows and its height in pixels.
     */
    public interface OnStateChangedListener {
        void onStateChanged(int visibility, int height);
    }

    public PlayerStateNotifier(Activity activity) {
        this.activity = activity;
    }

    /**
     * No banner can load, so the container is hidden and the listener told so.
     */
    public void attachBanner(ViewGroup container, boolean smartBanner) {
        // A null container is skipped, but the listener is still told the banner is gone, with
        // height 0.
        if (container != null) container.setVisibility(View.GONE);
        if (stateChangedListener != null) stateChangedListener.onStateChanged(View.GONE, 0);
    }

    /**
     * No interstitial is shown: the callback runs on the UI thread, at once when called there.
     */
    public void showInterstitial(boolean due, ActionCallback callback) {
        // A null callback is skipped; otherwise the action is never dropped, only possibly
        // deferred to the UI thread.
        if (callback != null) activity.runOnUiThread(callback::onAction);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    public void release() {
        stateChangedListener = null;
    }
}
