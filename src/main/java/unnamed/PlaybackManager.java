/*
 * Holds one process-wide queue, the index of its current track and the player flags behind a
 * lazily made singleton. Queue edits go through synchronized methods that keep currentIndex on the
 * same track, or at -1 when there is none, as tracks are moved, removed or inserted. Id-based
 * lookups compare track ids, while setCurrentTrack and move find a model with the list's indexOf.
 * setPlaylist must come before setCurrentTrack, since it clears the current index.
 */
package unnamed;

import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;

/**
 * The play queue and the player state, shared in process by the screens and the music service.
 * The screens change the queue and the current track; the service plays the current track and
 * writes the player state (prepared, playing, loading, canSeek and the audio session).
 */
public class PlaybackManager {

    /**
     * Made on the first getInstance and never replaced.
     */
    private static PlaybackManager instance;

    private ArrayList<YPYMusicModel> playlist;
    /**
     * -1 means no current track; getCurrentModel still checks the range, so an out-of-range value
     * reads as none.
     */
    private int currentIndex = -1;
    private boolean prepared;
    private boolean playing;
    private boolean loading;
    private boolean canSeek;
    private int audioSessionId;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    /**
     * The current track, or null when there is none.
     */
    public synchronized YPYMusicModel getCurrentModel() {
        if (playlist != null && currentIndex >= 0 && currentIndex < playlist.size()) {
            return playlist.get(currentIndex);
        }
        return null;
    }

    /**
     * Index of the current track in the queue, -1 when there is none.
     */
    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The queue itself, not a copy: callers that change their list clone it first.
     */
    public synchronized ArrayList<YPYMusicModel> getPlaylist() {
        return playlist;
    }

    /**
     * Replaces the queue. No track is current until setCurrentTrack picks one.
     */
    public synchronized void setPlaylist(ArrayList<YPYMusicModel> playlist) {
        this.playlist = playlist;
        // Cleared because an old index would point into the new list at an unrelated track.
        this.currentIndex = -1;
    }

    /**
     * Makes a queued track current (null leaves no current track). Returns true when the current
     * track changed; false when it was current already or is not in the queue.
     */
    public synchronized boolean setCurrentTrack(YPYMusicModel model) {
        // A null model gives -1, so it clears the current track; when none was current this
        // returns false.
        int index = model != null && playlist != null ? playlist.indexOf(model) : -1;
        if ((model != null && index < 0) || index == currentIndex) {
            return false;
        }
        currentIndex = index;
        return true;
    }

    /**
     * Moves a track from one position to another; the current index follows the current track.
     */
    public synchronized void move(int from, int to) {
        if (playlist == null || from == to || from < 0 || to < 0 || from >= playlist.size() || to >= playlist.size()) {
            return;
        }
        YPYMusicModel current = getCurrentModel();
        // Removing and then adding at to shifts the tracks in between; for example, [A,B,C] with A
        // current and move(0, 2) gives [B,C,A] and currentIndex 2.
        playlist.add(to, playlist.remove(from));
        if (current != null) {
            currentIndex = playlist.indexOf(current);
        }
    }

    /**
     * Drops the track at position. When it was current, the track after it becomes current (the
     * first one when it was the last).
     */
    public synchronized void remove(int position) {
        if (playlist == null || position < 0 || position >= playlist.size()) {
            return;
        }
        playlist.remove(position);
        // Removing a track before the current one shifts the index down by one. Removing the
        // current track leaves the index on the track that slid into its place; when it was the
        // last track the index wraps to 0, or to -1 if the queue is now empty. Example: [A,B,C]
        // with current 2 and remove(2) gives current 0.
        if (position < currentIndex) {
            currentIndex--;
        } else if (currentIndex >= playlist.size()) {
            currentIndex = playlist.size() > 0 ? 0 : -1;
        }
    }

    /**
     * Drops the track with this id. When it was current, the track before it becomes current, so
     * that the ACTION_NEXT the caller sends then plays the track that followed the removed one.
     */
    public synchronized boolean removeTrack(YPYMusicModel model) {
        int index = indexOf(model.getId());
        if (index < 0) {
            return false;
        }
        boolean wasCurrent = index == currentIndex;
        remove(index);
        if (wasCurrent) {
            // Overrides the choice remove made: removing C from [A,B,C] while C is current gives
            // current 1, and removing the current first track gives -1.
            currentIndex = index - 1;
        }
        return true;
    }

    /**
     * Appends a track; with no current track it becomes current. False when it is queued already.
     */
    public synchronized boolean addToQueue(YPYMusicModel model) {
        // Duplicates are found by id, not by indexOf.
        if (isInQueue(model.getId())) {
            return false;
        }
        if (playlist == null) {
            playlist = new ArrayList<>();
        }
        playlist.add(model);
        if (getCurrentModel() == null) {
            // With no current track the appended one becomes current; for example, a third track
            // gets index 2.
            currentIndex = playlist.size() - 1;
        }
        return true;
    }

    /**
     * Puts a track right after the current one, moving it there when it is queued already; with
     * no current track it becomes current. False when it is the current or the next track.
     */
    public synchronized boolean addToPlayNext(YPYMusicModel model) {
        if (isCurrentTrack(model.getId()) || isNextTrack(model.getId())) {
            return false;
        }
        if (playlist == null) {
            playlist = new ArrayList<>();
        }
        // The track cannot be current here, so remove only shifts currentIndex. Example: [A,B,C,D]
        // with C current; adding A removes it (current becomes 1), then inserts it at 2, giving
        // [B,C,A,D].
        int index = indexOf(model.getId());
        if (index >= 0) {
            remove(index);
        }
        if (getCurrentModel() == null) {
            playlist.add(0, model);
            currentIndex = 0;
        } else {
            playlist.add(currentIndex + 1, model);
        }
        return true;
    }

    public synchronized boolean hasTracks() {
        return playlist != null && playlist.size() > 0;
    }

    public synchronized boolean isCurrentTrack(long id) {
        YPYMusicModel current = getCurrentModel();
        return current != null && current.getId() == id;
    }

    public synchronized boolean isInQueue(long id) {
        return indexOf(id) >= 0;
    }

    /**
     * True when the track with this id plays after the current one.
     */
    public synchronized boolean isNextTrack(long id) {
        // currentIndex >= 0 is required, so with no current track nothing counts as next, not even
        // the first track.
        int next = currentIndex + 1;
        return playlist != null && currentIndex >= 0 && next < playlist.size() && playlist.get(next).getId() == id;
    }

    /**
     * The queued track with this id, or null.
     */
    public synchronized YPYMusicModel findTrack(long id) {
        int index = indexOf(id);
        return index >= 0 ? playlist.get(index) : null;
    }

    /**
     * Linear scan by id that returns the first match, or -1 when there is none or the queue is
     * null; every caller already holds the lock.
     */
    private int indexOf(long id) {
        if (playlist != null) {
            for (int i = 0; i < playlist.size(); i++) {
                if (playlist.get(i).getId() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Called by the service when it stops: no track is current and the player holds nothing. The
     * queue is kept.
     */
    public synchronized void reset() {
        currentIndex = -1;
        prepared = false;
        playing = false;
        loading = false;
        canSeek = false;
        audioSessionId = 0;
    }

    /**
     * True while the service's player holds the current track, from loading until it stops.
     */
    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean canSeek() {
        return canSeek;
    }

    public void setCanSeek(boolean canSeek) {
        this.canSeek = canSeek;
    }

    /**
     * The audio session of the service's player, 0 when it has none. SmartEqualizerActivity
     * attaches its equalizer to it.
     */
    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }
}
