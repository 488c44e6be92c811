/*
 * Callback for changes to the play queue and playback state.
 */
package unnamed;

import android.support.v4.media.session.PlaybackStateCompat;

public interface PlaybackListener {

    void onQueueChanged();

    void onPlaybackStateChanged(PlaybackStateCompat state);
}
