/*
 * Runs a collapsible mini player at the bottom of the activity: a compact bar with play, next and
 * previous buttons that cross-fades into a larger drag-drop area as a bottom sheet expands. Button
 * clicks send action strings to the music service through the activity, and the service's
 * broadcasts come back through PlayerActionReceiver into handleAction, which updates the loading
 * state, the play icon, the track info and the sheet visibility. Playback state, the playlist and
 * the current track are read from the PlaybackManager singleton, and changes are forwarded to the
 * optional PlayerCallback and SheetListener. The views must already exist in the activity when the
 * constructor runs, and registerPlayerReceiver pairs with release for the receiver's lifetime.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.behavior.model.YPYBottomSheetBehavior;
import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.SmartMainActivity;
import com.ralbenor.smartmusicplayer.db.AppDatabase;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.imageloader.GlideImageLoader;
import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;
import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;
import com.ralbenor.smartmusicplayer.ypylibs.view.CircularProgressBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.DisposableObserver;

public class MiniPlayerController implements View.OnClickListener {
    private final SmartMainActivity activity;
    /**
     * Collapsed height of the sheet in pixels; it is handed to the behavior and reported to
     * SheetListener each time visibility changes.
     */
    private int peekHeight;
    
    private YPYBottomSheetBehavior<View> sheetBehavior;
    private SheetListener sheetListener;
    private BottomSheetBehavior.BottomSheetCallback sheetCallback;
    private PlayerActionReceiver playerReceiver;
    private PlayerCallback playerCallback;
    /**
     * Dragging flag applied after expandSheet and collapseSheet; a collapse reported by the sheet
     * callback ignores it and always enables dragging.
     */
    private boolean keepExpanded;
    /**
     * Set by the first successful playModel, so only that first play delays expanding the sheet.
     */
    private boolean firstPlayed;
    
    private View totalDragDropLayout;
    private View miniControls;
    private RelativeLayout smallControls;
    private FrameLayout dragDropContainer;
    private CircularProgressBar loadingIndicator;
    
    private AppCompatTextView playButton;
    private AppCompatTextView nextButton;
    private AppCompatTextView prevButton;
    private AppCompatTextView titleText;
    private AppCompatTextView subtitleText;
    private AppCompatImageView songImage;
    
    /**
     * Bound to the Looper of the constructing thread; it holds the delayed expansion, which
     * release cancels.
     */
    private Handler handler = new Handler();
    private final AppDatabase database;

    /**
     * Views are bound here, so the activity's layout has to be set first; a missing id makes
     * bindViews fail with a NullPointerException on setOnClickListener.
     */
    public MiniPlayerController(SmartMainActivity activity, PlayerCallback callback, int peekHeight) {
        this.activity = activity;
        this.peekHeight = peekHeight;
        this.playerCallback = callback;
        this.database = DatabaseProvider.getInstance(activity.getApplicationContext()).getDatabase();
        
        bindViews();
    }
    
    /**
     * Shows exactly one of the spinner and the mini controls, then reports the flag to the
     * callback.
     */
    private void setLoading(boolean loading) {
        loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        miniControls.setVisibility(loading ? View.GONE : View.VISIBLE);
        
        if (playerCallback != null) {
            playerCallback.onLoadingChanged(loading);
        }
    }
    
    /**
     * Does nothing when already expanded, so repeated taps on the compact bar do not reapply the
     * dragging mode.
     */
    private void expandSheet() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            updateSheetMode(keepExpanded);
        }
    }
    
    private void bindViews() {
        this.playButton = activity.findViewById(R.id.btn_small_play);
        this.playButton.setOnClickListener(this);
        this.nextButton = activity.findViewById(R.id.btn_small_next);
        this.nextButton.setOnClickListener(this);
        this.prevButton = activity.findViewById(R.id.btn_small_prev);
        this.prevButton.setOnClickListener(this);
        
        this.songImage = activity.findViewById(R.id.img_small_song);
        this.titleText = activity.findViewById(R.id.tv_small_info);
        this.subtitleText = activity.findViewById(R.id.tv_small_sub_info);
        this.loadingIndicator = activity.findViewById(R.id.img_status_loading);
        this.smallControls = activity.findViewById(R.id.layout_small_control);
        this.dragDropContainer = activity.findViewById(R.id.drag_drop_container);
        this.totalDragDropLayout = activity.findViewById(R.id.layout_total_drag_drop);
        this.miniControls = activity.findViewById(R.id.layout_mini_control);
        
        setupBottomSheet();
    }
    
    private void setupBottomSheet() {
        // Tapping anywhere on the compact bar opens the full sheet.
        smallControls.setOnClickListener(v -> expandSheet());
        
        // The layout must attach a YPYBottomSheetBehavior to this view, otherwise the cast throws
        // ClassCastException.
        sheetBehavior = (YPYBottomSheetBehavior<View>) BottomSheetBehavior.from(totalDragDropLayout);
        sheetBehavior.setPeekHeight(peekHeight);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // The callback is built and added only once; release sets it to null after removing it.
        if (sheetCallback == null) {
            sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                // True after the app bar has been collapsed during the current drag.
                boolean dragged;
                // Offset from the previous onSlide call, used to detect upward movement.
                float lastOffset;

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                    try {
                        // Collapses the app bar once per drag, on the first upward move after
                        // a nonzero offset. The very first slide event never triggers it. dragged
                        // is reset on collapse.
                        if (lastOffset > 0 && slideOffset > lastOffset && !dragged) {
                            activity.setAppBarExpanded(false);
                            dragged = true;
                        }
                        lastOffset = slideOffset;
                        
                        smallControls.setVisibility(View.VISIBLE);
                        dragDropContainer.setVisibility(View.VISIBLE);
                        // Both views are made visible, then cross-faded: at offset 0.25 the
                        // compact bar has alpha 0.75 and the drag area 0.25, and at 1 only the
                        // drag area shows.
                        smallControls.setAlpha(1.0f - slideOffset);
                        dragDropContainer.setAlpha(slideOffset);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    try {
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            activity.setAppBarExpanded(false);
                            // Passing true hides the compact bar (GONE) and shows the drag area.
                            setMiniControlsVisible(true);
                            updateSheetMode(keepExpanded);
                        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            dragged = false;
                            activity.setAppBarExpanded(true);
                            // After a collapse, dragging is enabled whatever keepExpanded holds.
                            updateSheetMode(true);
                            setMiniControlsVisible(false);
                            
                            // With nothing prepared, a collapsed sheet is hidden entirely.
                            if (!PlaybackManager.getInstance().isPrepared()) {
                                setSheetVisible(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            sheetBehavior.addBottomSheetCallback(sheetCallback);
        }

        // Matches the UI to a session that is already prepared. updateTrackInfo calls
        // setSheetVisible(true), so the sheet ends up visible even when playing is false.
        if (PlaybackManager.getInstance().isPrepared()) {
            boolean playing = PlaybackManager.getInstance().isPlaying();
            setLoading(PlaybackManager.getInstance().isLoading());
            updatePlayIcon(playing);
            setSheetVisible(playing);
            updateTrackInfo((TrackModel) PlaybackManager.getInstance().getCurrentModel());
        } else {
            setSheetVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so applyRtlLayout swapping the glyphs does not change which
        // action each button sends.
        switch (v.getId()) {
            case R.id.btn_small_next:
                activity.startMusicService(".action.ACTION_NEXT", 0);
                break;
            case R.id.btn_small_play:
                activity.startMusicService(".action.ACTION_TOGGLE_PLAYBACK", 0);
                break;
            case R.id.btn_small_prev:
                activity.startMusicService(".action.ACTION_PREVIOUS", 0);
                break;
            default:
                break;
        }
    }

    /**
     * A request to hide is ignored while the sheet is expanded, and a request to show always goes
     * ahead. Hiding also resets the state to collapsed, so the next show starts at peekHeight.
     */
    private void setSheetVisible(boolean visible) {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !visible) {
            return;
        }
        
        totalDragDropLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        
        if (sheetListener != null) {
            sheetListener.onSheetStateChanged(visible, peekHeight);
        }
        
        if (!visible) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    
    private void updateSheetMode(boolean allowDragging) {
        sheetBehavior.setAllowDragging(allowDragging);
    }
    
    /**
     * true hides the compact row (GONE) and shows the drag area; false shows the row and makes the
     * drag area INVISIBLE, so it keeps its layout space.
     */
    private void setMiniControlsVisible(boolean visible) {
        smallControls.setVisibility(visible ? View.GONE : View.VISIBLE);
        dragDropContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * The icon is an HTML string resource rendered with Html.fromHtml: pause while playing, play
     * otherwise.
     */
    private void updatePlayIcon(boolean playing) {
        int iconId = playing ? R.string.icon_pause_circle : R.string.icon_play_circle;
        playButton.setText(Html.fromHtml(activity.getString(iconId)));
        
        if (playerCallback != null) {
            playerCallback.onPlayStateChanged(playing);
        }
    }
    
    public void setKeepExpanded(boolean keep) {
        this.keepExpanded = keep;
    }
    
    public boolean isExpanded() {
        return sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }
    
    /**
     * The icon is reset to play before the service confirms playback. Nothing happens unless
     * PlaybackManager accepts the model. The first accepted play expands the sheet after 300 ms,
     * and later ones expand it at once. Any exception resets the icon and sends the stop action.
     */
    private void playModel(YPYMusicModel model) {
        try {
            playButton.setText(Html.fromHtml(activity.getString(R.string.icon_play_circle)));
            
            if (PlaybackManager.getInstance().setCurrentTrack(model)) {
                activity.startMusicService(".action.ACTION_PLAY", 0);
                
                if (!firstPlayed) {
                    firstPlayed = true;
                    handler.postDelayed(() -> expandSheet(), 300L);
                } else {
                    expandSheet();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            playButton.setText(Html.fromHtml(activity.getString(R.string.icon_play_circle)));
            activity.startMusicService(".action.ACTION_STOP", 0);
        }
    }
    
    /**
     * Undoes setup: removes the sheet callback, drops the pending delayed expansion and
     * unregisters the receiver. Fields are set to null, so a second call only clears the handler
     * again.
     */
    public void release() {
        if (sheetCallback != null && sheetBehavior != null) {
            sheetBehavior.removeBottomSheetCallback(sheetCallback);
            sheetCallback = null;
        }
        
        handler.removeCallbacksAndMessages(null);
        
        if (playerReceiver != null) {
            activity.unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
    }
    
    /**
     * Returns early while a receiver is registered, which prevents a duplicate registration.
     */
    public void registerPlayerReceiver() {
        if (playerReceiver != null) {
            return;
        }
        
        playerReceiver = new PlayerActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(activity.getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        // Only this app's own service sends the player broadcast, so other apps may not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(playerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(playerReceiver, filter);
        }
    }
    
    /**
     * Returns true only when it collapsed an expanded sheet, so the caller can tell whether
     * anything changed.
     */
    public boolean collapseSheet() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            updateSheetMode(keepExpanded);
            return true;
        }
        return false;
    }
    
    /**
     * Only the titles' gravity and the next and previous glyphs change; click handling stays tied
     * to the view ids.
     */
    public void applyRtlLayout() {
        try {
            titleText.setGravity(Gravity.END);
            subtitleText.setGravity(Gravity.END);
            nextButton.setText(Html.fromHtml(activity.getString(R.string.icon_previous)));
            prevButton.setText(Html.fromHtml(activity.getString(R.string.icon_next)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Track info is shown even for an empty playlist, but playback starts only when the list has
     * items. model must be a TrackModel because of the cast. PlaybackManager receives a shallow
     * clone, and only when its current list differs element by element, so replaying from the same
     * list keeps the manager's list.
     */
    public void setPlaylist(ArrayList<? extends YPYMusicModel> playlist, YPYMusicModel model) {
        updateTrackInfo((TrackModel) model);
        
        if (playlist.size() > 0) {
            ArrayList<YPYMusicModel> currentList = PlaybackManager.getInstance().getPlaylist();
            
            if (currentList == null || !isSameList(currentList, playlist)) {
                ArrayList<YPYMusicModel> playlistCopy = (ArrayList<YPYMusicModel>) playlist.clone();
                PlaybackManager.getInstance().setPlaylist(playlistCopy);
                
                if (playerCallback != null) {
                    playerCallback.onPlaylistChanged();
                }
            }
            
            playModel(model);
        }
    }
    
    /**
     * Only local tracks are written. An existing row gets just its last-played time updated;
     * otherwise a new row is inserted with play count 1 and status 1. Returns false for online
     * tracks, a null database, a null entity or any exception.
     */
    private boolean recordPlay(TrackModel model) {
        try {
            if (database != null && !model.isOnlineMusic()) {
                List<TrackEntity> existingTrack = database.trackDao().getTracksById(model.getId());
                
                if (existingTrack != null && existingTrack.size() > 0) {
                    database.trackDao().updateLastPlayed(model.getId(), System.currentTimeMillis());
                    return true;
                }
                
                TrackEntity trackEntity = model.toEntity();
                if (trackEntity != null) {
                    trackEntity.setPlayCount(1L);
                    trackEntity.setStatus(1);
                    trackEntity.setLastPlayed(System.currentTimeMillis());
                    database.trackDao().insertTrack(trackEntity);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * playFirst chooses between inserting after the current track and appending. If nothing was
     * prepared before the add, playback is started; if the add fails, nothing is shown or started.
     */
    public void addToQueue(YPYMusicModel model, boolean playFirst) {
        boolean wasPrepared = PlaybackManager.getInstance().isPrepared();
        boolean added = playFirst ? 
            PlaybackManager.getInstance().addToPlayNext(model) : 
            PlaybackManager.getInstance().addToQueue(model);
            
        if (added) {
            activity.showShortToastRes(R.string.info_added_success);
            
            if (playerCallback != null) {
                playerCallback.onPlaylistChanged();
            }
            
            if (!wasPrepared) {
                activity.startMusicService(".action.ACTION_PLAY", 0);
            }
        }
    }
    
    /**
     * Always makes the sheet visible first. An empty artist, or "<unknown>" in any letter case,
     * shows the unknown-artist string. Artwork comes from the model's URI with a default drawable
     * as placeholder, or from its default image resource when there is no URI.
     */
    public void updateTrackInfo(TrackModel model) {
        try {
            setSheetVisible(true);
            titleText.setText(model.getName());
            
            String artist = model.getArtist();

            if (TextUtils.isEmpty(artist) || artist.equalsIgnoreCase("<unknown>")) {
                subtitleText.setText(R.string.title_unknown_artist);
            } else {
                subtitleText.setText(artist);
            }
            
            // A TextView only scrolls with marquee ellipsizing while it is selected.
            titleText.setSelected(true);
            Uri artworkUri = model.getUriArtWork();
            
            if (artworkUri != null) {
                GlideImageLoader.displayImage(activity, songImage, artworkUri, 
                    R.drawable.ic_rect_music_default);
            } else {
                GlideImageLoader.displayImage(activity, songImage, model.getResImgDefault());
            }
            
            if (playerCallback != null) {
                playerCallback.onTrackChanged(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setListener(SheetListener listener) {
        this.sheetListener = listener;
    }
    
    /**
     * True only when both lists are non-empty, the same size and equal at each index. A null list
     * counts as size 0, so [A,B] and [A,B] match, but [A] and [A,B] do not, and neither do two
     * empty lists.
     */
    private boolean isSameList(ArrayList<? extends AbstractModel> list1, ArrayList<? extends AbstractModel> list2) {
        try {
            int size1 = list1 != null ? list1.size() : 0;
            int size2 = list2 != null ? list2.size() : 0;

            if (size2 > 0 && size1 == size2) {
                for (int i = 0; i < size1; i++) {
                    if (!list1.get(i).equals(list2.get(i))) {
                        return false;
                    }
                }
                
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Actions are compared ignoring case. value is -1 when the broadcast carries no "value" extra.
     */
    private void handleAction(String action, long value) {
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setLoading(true);
            TrackModel model = (TrackModel) PlaybackManager.getInstance().getCurrentModel();
            updateTrackInfo(model);
            // The service loads every track it starts, so the play history is recorded here.
            // recordPlay runs through resourceLoader, and its result and errors are ignored.
            activity.resourceLoader.subscribe(
                activity.resourceLoader.loadAsync(() -> recordPlay(model)),
                new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {}

                    @Override
                    public void onError(Throwable t) {}

                    @Override
                    public void onComplete() {}
                });
        } else if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoading(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            setLoading(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            updatePlayIcon(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
            updatePlayIcon(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_STOP") || 
                  action.equalsIgnoreCase(".action.ACTION_ERROR")) {
            // When the sheet is expanded, setSheetVisible(false) returns early. collapseSheet then
            // triggers the COLLAPSED callback, which hides the sheet if PlaybackManager no longer
            // reports prepared.
            updatePlayIcon(false);
            setSheetVisible(false);
            
            if (playerCallback != null) {
                // A stop or error clears the sleep timer display by reporting 0.
                playerCallback.onSleepTimerUpdated(0L);
                playerCallback.onPlayStateChanged(false);
            }
            
            collapseSheet();

            if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                activity.showShortToastRes(R.string.info_file_error);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            if (playerCallback != null) {
                playerCallback.onSleepTimerUpdated(value);
            }
        } else if (action.equalsIgnoreCase(".action.UPDATE_POS")) {
            if (playerCallback != null) {
                playerCallback.onPositionUpdated(value);
            }
        }
    }

    /**
     * Checks the intent action against the filter's action again, then reads the KEY_ACTION and
     * "value" extras; a missing or empty KEY_ACTION is ignored.
     */
    private class PlayerActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String intentAction = intent.getAction();
                    String expectedAction = activity.getPackageName() + ".action.ACTION_BROADCAST_PLAYER";
                    
                    if (!TextUtils.isEmpty(intentAction) && intentAction.equals(expectedAction)) {
                        String action = intent.getStringExtra("KEY_ACTION");
                        
                        if (!TextUtils.isEmpty(action)) {
                            long value = intent.getLongExtra("value", -1L);
                            handleAction(action, value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Notified each time setSheetVisible changes visibility, along with the collapsed height, so
     * the host can adjust its own layout.
     */
    public interface SheetListener {
        void onSheetStateChanged(boolean visible, int peekHeight);
    }
}
