/*
 * One method per kind of player change, so an implementer reacts to each event on its own;
 * onPlaylistChanged carries no data, while the others bring the new value.
 */
package unnamed;

import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;

/**
 * What the player panel is told when the music service's state changes. MiniPlayerController
 * calls it for every player broadcast it receives.
 */
public interface PlayerCallback {

    void onLoadingChanged(boolean loading);

    void onPlayStateChanged(boolean playing);

    /**
     * The queue in PlaybackManager was replaced or changed.
     */
    void onPlaylistChanged();

    void onTrackChanged(YPYMusicModel model);

    /**
     * Time left on the sleep timer in ms; 0 when no timer runs.
     */
    void onSleepTimerUpdated(long timeLeft);

    /**
     * Playback position of the current track in ms.
     */
    void onPositionUpdated(long position);
}
