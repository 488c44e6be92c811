/*
 * A started service that owns at most one MediaPlayer at a time and keeps PlaybackManager's flags
 * (prepared, loading, playing, can-seek, audio session) in step with it. onStartCommand maps each
 * action to playCurrent, togglePlayback, playIndex with findIndex, stopPlayback, seekTo or
 * setSleepTimer. playCurrent resolves the link on an io thread and posts it back to the main
 * handler, where startPlayer prepares the player asynchronously and onPrepared starts it. Every
 * change of state is broadcast to the screens. releasePlayer is the single place where the player,
 * the equalizer and the position ticker are torn down.
 */
package com.ralbenor.smartmusicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;
import java.util.Random;

import io.reactivex.schedulers.Schedulers;

import unnamed.PlaybackManager;
import unnamed.PrefsHelper;

/**
 * Plays PlaybackManager's current track. It takes the actions sent by
 * SmartFragmentActivity.startMusicService (the package name followed by ".action.ACTION_PLAY",
 * ".action.ACTION_TOGGLE_PLAYBACK", ".action.ACTION_NEXT", ".action.ACTION_PREVIOUS",
 * ".action.ACTION_STOP", ".action.UPDATE_POS" with the position in ms as int extra "value", and
 * ".action.ACTION_SLEEP_MODE" with minutes, 0 cancelling). It reports to the screens with the
 * broadcast package name + ".action.ACTION_BROADCAST_PLAYER", String extra "KEY_ACTION" and long
 * extra "value".
 */
public class SmartMusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * Shared singleton holding the queue and the current track; the screens read the same flags
     * this service writes.
     */
    private final PlaybackManager manager = PlaybackManager.getInstance();
    /**
     * Main-looper handler: it drives the position and sleep tickers and brings resolved links back
     * to the thread that touches mediaPlayer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    /**
     * Attached to the current player's audio session and released together with the player.
     */
    private Equalizer equalizer;
    /**
     * Milliseconds left on the sleep timer.
     */
    private long sleepTimeLeft;
    // Counts play requests, so a link resolved for an older request is dropped.
    private int playRequest;
    /**
     * Start id of the most recent command, handed to stopSelf(int) in stopPlayback.
     */
    private int lastStartId;

    /**
     * Stops rescheduling itself as soon as playback pauses or the player is gone, which is why
     * onPrepared and togglePlayback post it again on every start.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && manager.isPlaying()) {
                broadcast(".action.UPDATE_POS", mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Example: 1 minute sets 60000 ms; the first run broadcasts 60000, the next 59000, and so on,
     * and the run that sees 0 broadcasts 0 and stops playback about 60 s after the start.
     */
    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            broadcast(".action.ACTION_UPDATE_SLEEP_MODE", sleepTimeLeft);
            if (sleepTimeLeft <= 0) {
                stopPlayback(".action.ACTION_STOP");
                return;
            }
            sleepTimeLeft -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent != null && intent.getAction() != null) {
            // Strips the package-name prefix, so "<package>.action.ACTION_NEXT" becomes
            // ".action.ACTION_NEXT".
            String action = intent.getAction().substring(getPackageName().length());
            // Only UPDATE_POS (ms) and ACTION_SLEEP_MODE (minutes) use the value, which is 0 when
            // the extra is absent.
            int value = intent.getIntExtra("value", 0);
            if (action.equals(".action.ACTION_PLAY")) {
                playCurrent();
            } else if (action.equals(".action.ACTION_TOGGLE_PLAYBACK")) {
                togglePlayback();
            } else if (action.equals(".action.ACTION_NEXT")) {
                // Next and previous always wrap round the queue, unlike the end of a track in
                // onCompletion.
                playIndex(findIndex(true, true));
            } else if (action.equals(".action.ACTION_PREVIOUS")) {
                playIndex(findIndex(false, true));
            } else if (action.equals(".action.ACTION_STOP")) {
                stopPlayback(".action.ACTION_STOP");
            } else if (action.equals(".action.UPDATE_POS")) {
                seekTo(value);
            } else if (action.equals(".action.ACTION_SLEEP_MODE")) {
                setSleepTimer(value);
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops both tickers and any pending link hand-off before the player goes.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        manager.reset();
        super.onDestroy();
    }

    /**
     * Starts the current track from the beginning. The link of an online track is read from the
     * network, so it is resolved off the main thread.
     */
    private void playCurrent() {
        YPYMusicModel model = manager.getCurrentModel();
        if (model == null) {
            stopPlayback(".action.ACTION_STOP");
            return;
        }
        // releasePlayer also bumps playRequest, which invalidates links still being resolved for
        // earlier requests.
        releasePlayer();
        manager.setPrepared(true);
        manager.setLoading(true);
        broadcast(".action.ACTION_LOADING", 0);
        // Example: playRequest is 5 while link 5 is in flight and next is pressed; releasePlayer
        // makes it 6 and this line makes it 7, so when link 5 arrives 5 != 7 and it is dropped.
        final int request = ++playRequest;
        Schedulers.io().scheduleDirect(() -> {
            // The model is captured here, so a track change meanwhile does not change which link
            // is fetched.
            String link = model.getLinkToPlay(this);
            handler.post(() -> {
                if (request == playRequest) {
                    startPlayer(link);
                }
            });
        });
    }

    private void startPlayer(String link) {
        try {
            // Assigned to the field before setup, so that when setDataSource throws,
            // stopPlayback's releasePlayer still releases this player.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setDataSource(this, Uri.parse(link));
            manager.setAudioSessionId(mediaPlayer.getAudioSessionId());
            applyEqualizer(mediaPlayer.getAudioSessionId());
            // Returns at once; onPrepared or onError follows on the main looper, where this player
            // was created.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback(".action.ACTION_ERROR");
        }
    }

    /**
     * Puts the levels saved by SmartEqualizerActivity on the new player's session. Playback goes
     * on without them where the device has no equalizer.
     */
    private void applyEqualizer(int audioSessionId) {
        try {
            // releasePlayer ran before startPlayer, so the previous equalizer is already released
            // when this one replaces the field.
            equalizer = new Equalizer(0, audioSessionId);
            SmartEqualizerActivity.applySettings(this, equalizer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        YPYMusicModel model = manager.getCurrentModel();
        // Local tracks may come without a duration; the player's fills it in for seeking.
        if (model != null && model.getDuration() <= 0 && mp.getDuration() > 0) {
            model.setDuration(mp.getDuration());
        }
        manager.setLoading(false);
        // A duration of 0 or less, as with a live stream, turns seeking off, so seekTo then
        // ignores UPDATE_POS.
        manager.setCanSeek(mp.getDuration() > 0);
        mp.start();
        manager.setPlaying(true);
        broadcast(".action.ACTION_DIMINISH_LOADING", 0);
        broadcast(".action.ACTION_PLAY", 0);
        // Removing first keeps a single ticker running instead of two posting every second.
        handler.removeCallbacks(positionTask);
        handler.post(positionTask);
    }

    /**
     * repeat_type 1 plays the track again, 2 goes round the queue, 0 pauses after the last track.
     * With is_Shuffle any other track follows.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int repeatType = PrefsHelper.getInt(this, "repeat_type");
        if (repeatType == 1) {
            // Loops on the same player: no new link is resolved and no ACTION_PLAY is broadcast.
            mp.seekTo(0);
            mp.start();
            return;
        }
        // With shuffle and two or more tracks, findIndex never returns -1, so only the non-shuffle
        // end of the queue with repeat 0 pauses.
        int index = findIndex(true, repeatType == 2);
        if (index >= 0) {
            playIndex(index);
        } else {
            // The player is kept, so ACTION_TOGGLE_PLAYBACK calls start on it again instead of
            // resolving the link anew.
            manager.setPlaying(false);
            broadcast(".action.ACTION_PAUSE", 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback(".action.ACTION_ERROR");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            broadcast(".action.ACTION_BUFFERING", 0);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            broadcast(".action.ACTION_DIMINISH_LOADING", 0);
        }
        return false;
    }

    /**
     * Pauses or resumes a prepared track; with no player it starts the current track.
     */
    private void togglePlayback() {
        if (mediaPlayer == null) {
            playCurrent();
        } else if (!manager.isLoading()) {
            if (manager.isPlaying()) {
                mediaPlayer.pause();
                manager.setPlaying(false);
                broadcast(".action.ACTION_PAUSE", 0);
            } else {
                mediaPlayer.start();
                manager.setPlaying(true);
                broadcast(".action.ACTION_PLAY", 0);
                handler.removeCallbacks(positionTask);
                handler.post(positionTask);
            }
        }
    }

    /**
     * Index of the track after (forward) or before the current one, a random other one with
     * is_Shuffle. Past the end of the queue it goes round when wrap is set, else it is -1.
     */
    private int findIndex(boolean forward, boolean wrap) {
        ArrayList<YPYMusicModel> playlist = manager.getPlaylist();
        int size = playlist != null ? playlist.size() : 0;
        int index = manager.getCurrentIndex();
        if (size > 1 && PrefsHelper.getBoolean(this, "is_Shuffle")) {
            // Example: size 5 and current 2: nextInt(4) gives 0..3, and values from 2 up are
            // shifted by one, giving 0, 1, 3 or 4, never the current track; with no current track
            // (index -1) any of the 5 can come.
            int next = random.nextInt(index >= 0 ? size - 1 : size);
            return index >= 0 && next >= index ? next + 1 : next;
        }
        // Example without shuffle: size 5 and current 4 forward gives 5, which is 0 with wrap and
        // -1 without; current 0 backward gives -1, which always becomes 4. An empty queue always
        // gives -1.
        index += forward ? 1 : -1;
        if (index >= size) {
            return wrap && size > 0 ? 0 : -1;
        }
        return index < 0 ? size - 1 : index;
    }

    private void playIndex(int index) {
        ArrayList<YPYMusicModel> playlist = manager.getPlaylist();
        // Any out-of-range index, including findIndex's -1, ends playback.
        if (playlist == null || index < 0 || index >= playlist.size()) {
            stopPlayback(".action.ACTION_STOP");
            return;
        }
        // Must come first: playCurrent reads the track back through getCurrentModel.
        manager.setCurrentTrack(playlist.get(index));
        playCurrent();
    }

    private void seekTo(int position) {
        // Ignored while there is no player or while the duration is unknown.
        if (mediaPlayer != null && manager.canSeek()) {
            mediaPlayer.seekTo(position);
            broadcast(".action.UPDATE_POS", position);
        }
    }

    /**
     * Counts down minutes, telling the screens the ms left every second, and stops at 0. 0
     * minutes cancels the timer.
     */
    private void setSleepTimer(int minutes) {
        // Removing first means a new timer replaces a running one instead of running beside it.
        handler.removeCallbacks(sleepTask);
        // 60000L makes the product long, so large minute counts do not overflow int; 30 minutes
        // gives 1800000 ms.
        sleepTimeLeft = minutes * 60000L;
        if (minutes > 0) {
            handler.post(sleepTask);
        } else {
            broadcast(".action.ACTION_UPDATE_SLEEP_MODE", 0);
        }
    }

    /**
     * Ends playback with ACTION_STOP or ACTION_ERROR: the player and the sleep timer go, no track
     * is current any more and the service stops, unless a newer action has come in meanwhile.
     */
    private void stopPlayback(String action) {
        // Only the sleep ticker is removed here; releasePlayer removes the position ticker.
        handler.removeCallbacks(sleepTask);
        releasePlayer();
        manager.reset();
        broadcast(action, 0);
        stopSelf(lastStartId);
    }

    private void releasePlayer() {
        // Bumping playRequest drops any link still being resolved for the released player when it
        // arrives.
        playRequest++;
        handler.removeCallbacks(positionTask);
        manager.setPlaying(false);
        manager.setCanSeek(false);
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void broadcast(String action, long value) {
        Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        intent.putExtra("KEY_ACTION", action);
        // value is always put as a long, so receivers read it with getLongExtra, even for
        // positions.
        intent.putExtra("value", value);
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
