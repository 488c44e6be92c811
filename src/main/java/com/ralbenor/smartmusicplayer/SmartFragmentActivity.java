/*
 * Gives the app's activities a fixed start-up sequence in onCreate and the services their
 * fragments call on the host. Favourites go through the FavoritesStore cache, and music actions
 * become intents to SmartMusicService. Cutting a ringtone runs a dialog, then extraction and
 * muxing on a background thread, then a media store entry and a toast back on the UI thread.
 * Cached lists are addressed only by number, so the same numbers must be used wherever a list is
 * read, saved or cleared.
 */
package com.ralbenor.smartmusicplayer;

import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.activity.YPYFragmentActivity;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragmentConfigModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;
import com.ralbenor.smartmusicplayer.ypylibs.music.model.YPYMusicModel;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import butterknife.ButterKnife;
import unnamed.ActionCallback;
import unnamed.AppExecutors;
import unnamed.DeviceUtils;
import unnamed.FavoritesStore;
import unnamed.PermissionHelper;
import unnamed.PlayerStateNotifier;
import unnamed.PrefsHelper;
import unnamed.StringHelper;

/**
 * Base of the app's screens. onCreate sets the layout that getLayoutId() names, binds the
 * views, restores the fragment stack and then calls the set-up hook setupViews(). It also holds what
 * the fragments ask of the activity: favourites, the music service, sharing, ringtones and the
 * premium state.
 */
public abstract class SmartFragmentActivity extends YPYFragmentActivity {

    /**
     * Sleep delays offered by showSleepTimerDialog, in minutes. 0 cancels the timer.
     */
    private static final int[] SLEEP_MINUTES = {0, 5, 10, 15, 30, 60, 90};

    /**
     * The savedInstanceState given to onCreate, or null on a fresh start.
     */
    protected Bundle savedState;
    /**
     * The typed list cache: 8 favourites, 12 my ringtones, 14 all local tracks.
     */
    public FavoritesStore cacheHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // Set before the layout: the fragments it declares may reach the cache as they start.
        cacheHelper = FavoritesStore.getInstance(this);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initFragmentStack();
        restoreFragments(savedState);
        initAdController();
        // setupViews runs after binding and after fragments are restored, so subclasses can use
        // both there.
        setupViews();
        setupBackground();
        applyRtlLayout();
        // The method reference sends network changes to onConnectivityChanged, which subclasses
        // override.
        registerConnectivityListener(this::onConnectivityChanged);
    }

    /**
     * Called when the network connection comes or goes. Screens that need the network reload here.
     */
    public void onConnectivityChanged(boolean connected) {
    }

    /**
     * Returns the id of the layout onCreate sets as content.
     */
    public abstract int getLayoutId();

    /**
     * The set-up hook, run once the layout is set and the views are bound.
     */
    public void setupViews() {
    }

    @Override
    public PlayerStateNotifier createAdController() {
        return new PlayerStateNotifier(this);
    }

    /**
     * Paints the saved theme's gradient (prefs "start" and "end") behind the screen.
     */
    public void setupBackground() {
        // Colours are stored as strings. The defaults apply when no theme has been saved.
        int startColor = parseColor(PrefsHelper.getString(this, "start", "#ca42e2"));
        int endColor = parseColor(PrefsHelper.getString(this, "end", "#7115a6"));
        getWindow().setBackgroundDrawable(createGradient(startColor, 0, endColor));
    }

    public void hideSoftKeyboard() {
        DeviceUtils.hideKeyboard(this, getWindow().getDecorView());
    }

    /**
     * Adds a copy of the model to the cached list, or removes it by id, saves the list and then
     * reports the change through notifyFavoriteChanged.
     */
    public void toggleFavorite(AbstractModel model, int listType, boolean favorite) {
        ArrayList<AbstractModel> list = cacheHelper.getCachedList(listType);
        // A list not yet in memory is loaded before the change, so the saved list keeps its
        // earlier entries.
        if (list == null) {
            cacheHelper.loadCachedList(this, listType);
            list = cacheHelper.getCachedList(listType);
        }
        model.setFavorite(favorite);
        if (favorite) {
            // An id already in the list is not added twice. The cast below means only
            // YPYMusicModel instances can be added.
            if (!cacheHelper.isFavorite(list, model.getId())) {
                // The list gets the object cloneObject returns, marked favourite, rather than the
                // model passed in.
                YPYMusicModel copy = ((YPYMusicModel) model).cloneObject();
                copy.setFavorite(true);
                list.add(copy);
            }
        } else {
            // Removal is by id, so it also works when given a different instance of the same
            // track.
            cacheHelper.removeItem(list, model.getId());
        }
        cacheHelper.saveCachedList(listType, list);
        // Runs after the save, so the all-tracks list is updated to the state just stored.
        notifyFavoriteChanged(model.getId(), favorite);
    }

    /**
     * Updates the favourite flag of the track in the cached list of all local tracks.
     */
    public void notifyFavoriteChanged(long trackId, boolean isFavorite) {
        ArrayList<AbstractModel> allTracks = cacheHelper.getCachedList(14);
        // When the all-tracks list is not in memory, there is nothing to update here.
        if (allTracks != null) {
            cacheHelper.updateItemState(allTracks, trackId, isFavorite);
        }
    }

    /**
     * Puts the config into the arguments under "configure_model" and stacks the fragment in the
     * container, hiding the stacked screen it covers.
     */
    public void openFragment(String tag, String fragmentClassName, Bundle args, YPYFragmentConfigModel.Builder builder) {
        // args must not be null. The config travels with the fragment's arguments.
        args.putParcelable("configure_model", builder.build());
        Fragment topFragment = getTopFragment();
        // null is passed when no fragment is stacked yet.
        addFragment(tag, R.id.container, fragmentClassName, 0, topFragment != null ? topFragment.getTag() : null, args);
    }

    /**
     * Sends an action (for example ".action.ACTION_PLAY") to the music service, with value as the
     * int extra "value".
     */
    public void startMusicService(String action, int value) {
        try {
            Intent intent = new Intent(this, SmartMusicService.class);
            // The action is prefixed with the package name, so ".action.ACTION_PLAY" is sent as
            // the package name followed by that suffix.
            intent.setAction(getPackageName() + action);
            intent.putExtra("value", value);
            startService(intent);
        } catch (Exception e) {
            // Any failure to start the service is only logged, and the action is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick a sleep delay. The service counts it down, and a pick of 0 cancels it.
     */
    public void showSleepTimerDialog() {
        String[] labels = new String[SLEEP_MINUTES.length];
        for (int i = 0; i < SLEEP_MINUTES.length; i++) {
            // Labels are built in the same order as SLEEP_MINUTES, so a dialog position indexes
            // straight back into it.
            labels[i] = SLEEP_MINUTES[i] == 0 ? getString(R.string.title_sleep_off)
                    : String.format(getString(R.string.format_sleep_minutes), SLEEP_MINUTES[i]);
        }
        MaterialDialog.Builder builder = createDialogBuilder(R.string.title_sleep_timer, 0, R.string.title_cancel);
        builder.items(labels);
        builder.itemsColor(getResources().getColor(R.color.dialog_color_text));
        builder.itemsCallback((dialog, itemView, position, text) ->
                startMusicService(".action.ACTION_SLEEP_MODE", SLEEP_MINUTES[position]));
        builder.show();
    }

    /**
     * Sets the track as the default ringtone or notification sound (a RingtoneManager type). Where
     * the app may not change system settings, the settings screen opens instead.
     */
    public void setRingtoneOrNotification(int type, TrackModel model) {
        // From API level M, writing the default sound needs the write-settings grant. Without it,
        // the user is sent to grant it and nothing is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            showLongToastRes(R.string.info_allow_write_settings);
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            return;
        }
        try {
            // A cut ringtone is registered with the media store first; other tracks are rows already.
            Uri trackUri = model.isRingtone() ? saveAudioToMediaStore(model.getName(), model.getPath(), getRingtoneSubPath())
                    : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, model.getId());
            // type picks which default is replaced. Any failure here or in the media store step
            // ends in the file error toast.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, trackUri);
            showShortToastRes(type == RingtoneManager.TYPE_NOTIFICATION ? R.string.info_set_notification_success
                    : R.string.info_set_ringtone_success);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToastRes(R.string.info_file_error);
        }
    }

    public void shareTrack(TrackModel model) {
        shareFile(model.getPath());
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.format_share_app), getString(R.string.app_name),
                String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName())));
        startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
    }

    /**
     * True when a premium plan is stored. Only the billing flow stores one.
     */
    public boolean isPremium() {
        // A member type above 0 counts as premium, and 0 or below as free.
        return PrefsHelper.getMemberType(this) > 0;
    }

    /**
     * Counts the calls under counterKey. Every "every" calls (never for 0, never for premium
     * users) an interstitial is due; the ads controller then runs the callback.
     */
    public void runWithInterstitial(String counterKey, int every, ActionCallback callback) {
        // The count is stored before the check, so it also grows for premium users. With every set
        // to 3, calls 3, 6 and 9 ask for an interstitial.
        int count = PrefsHelper.getInt(this, counterKey) + 1;
        PrefsHelper.putInt(this, counterKey, count);
        // An every of 0 or less never asks, which also keeps the modulo from dividing by zero.
        showInterstitial(!isPremium() && every > 0 && count % every == 0, callback);
    }

    /**
     * Lets the user pick a start and an end in the track, then writes that part as
     * Music/SmartPlayer/&lt;name&gt;.m4a, registers it with the media store and clears the ringtone
     * cache so My ringtones lists it. From Android 10 on, the media store copies the part into that
     * folder from a temporary file, which is then removed.
     */
    public void cutRingtone(TrackModel model) {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cut_ringtone, null);
        final SeekBar sbStart = dialogView.findViewById(R.id.sb_start);
        final SeekBar sbEnd = dialogView.findViewById(R.id.sb_end);
        final TextView tvStart = dialogView.findViewById(R.id.tv_start);
        final TextView tvEnd = dialogView.findViewById(R.id.tv_end);
        // The bars count seconds.
        int seconds = (int) (model.getDuration() / 1000);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves both bars. The bar that moved picks which label is updated.
                TextView tvTime = seekBar == sbStart ? tvStart : tvEnd;
                tvTime.setText(StringHelper.formatDuration(progress * 1000L));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbStart.setOnSeekBarChangeListener(listener);
        sbEnd.setOnSeekBarChangeListener(listener);
        sbStart.setMax(seconds);
        sbEnd.setMax(seconds);
        sbStart.setProgress(0);
        // The end starts 30 s in, or at the track's end when the track is shorter.
        sbEnd.setProgress(Math.min(seconds, 30));
        tvStart.setText(StringHelper.formatDuration(0));
        tvEnd.setText(StringHelper.formatDuration(sbEnd.getProgress() * 1000L));

        MaterialDialog.Builder builder = createDialogBuilder(R.string.title_cut_ringtone_dialog, R.string.title_save, R.string.title_cancel);
        builder.customView(dialogView, true);
        builder.onPositive((dialog, which) -> {
            long startMs = sbStart.getProgress() * 1000L;
            long endMs = sbEnd.getProgress() * 1000L;
            // An end at or before the start is refused before any work is queued.
            if (endMs <= startMs) {
                showShortToastRes(R.string.info_cut_ringtone_invalid);
                return;
            }
            showLoadingDialog();
            // Extraction and file writes run on the background executor, and UI calls go back
            // through runOnUiThread.
            AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
                // When isAndroid10() holds, the part is written to the app cache. Otherwise it
                // goes straight into the SmartPlayer subfolder of the public Music folder.
                File folder = PermissionHelper.isAndroid10() ? getCacheDir()
                        : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "SmartPlayer");
                // Characters not allowed in file names become underscores, so "Rock/Pop: Live"
                // becomes "Rock_Pop_ Live".
                String name = model.getName().replaceAll("[\\\\/:*?\"<>|]", "_");
                File outFile = new File(folder, name + ".m4a");
                // This short-circuits: the folder is created only when missing, and nothing is
                // written when that fails.
                boolean success = (folder.isDirectory() || folder.mkdirs())
                        && writeAudioPart(model.getLinkToPlay(this), outFile, startMs, endMs);
                if (success) {
                    // My ringtones lists the folder's files; the media store row is what the
                    // system needs to use it as a ringtone.
                    saveAudioToMediaStore(name, outFile.getAbsolutePath(), getRingtoneSubPath());
                    if (PermissionHelper.isAndroid10()) {
                        outFile.delete();
                    }
                    // List 12 is dropped so it is built again, with the new file, the next time it
                    // is read.
                    cacheHelper.clearCache(12);
                }
                runOnUiThread(() -> {
                    hideProgressDialog();
                    showShortToastRes(success ? R.string.info_cut_ringtone_success : R.string.info_cut_ringtone_error);
                });
            });
        });
        builder.show();
    }

    /**
     * The media store folder of cut ringtones, relative to the storage root.
     */
    private String getRingtoneSubPath() {
        return Environment.DIRECTORY_MUSIC + File.separator + "SmartPlayer" + File.separator;
    }

    /**
     * Copies the samples of the first audio track between startMs and endMs into an MPEG-4 file.
     * Returns false when the source has no audio track or its format cannot go into MPEG-4.
     */
    private boolean writeAudioPart(String source, File outFile, long startMs, long endMs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(this, Uri.parse(source), null);
            int trackIndex = -1;
            // The trackIndex < 0 condition stops the loop at the first audio track.
            for (int i = 0; i < extractor.getTrackCount() && trackIndex < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    trackIndex = i;
                }
            }
            if (trackIndex < 0) {
                return false;
            }
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            extractor.selectTrack(trackIndex);
            muxer = new MediaMuxer(outFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();

            int bufferSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0;
            // The buffer must hold the largest sample. The format's max input size is used when it
            // exceeds 1 MiB.
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(bufferSize, 1024 * 1024));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long startUs = startMs * 1000;
            long endUs = endMs * 1000;
            // Seeking to the previous sync point can land before the start. Those samples are read
            // and then dropped below.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long sampleTime = extractor.getSampleTime();
                // A negative size means the extractor has no more samples. A sample past the end
                // closes the part.
                if (info.size < 0 || sampleTime > endUs) {
                    break;
                }
                // Samples before the start (the seek lands on the sync point before it) are skipped.
                if (sampleTime >= startUs) {
                    // Times are shifted so the part starts at 0. A sample at 12.5 s with a start
                    // of 10 s is written at 2500000 µs.
                    info.presentationTimeUs = sampleTime - startUs;
                    // Sync samples are marked as key frames in the muxer's own flag scheme.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(outTrack, buffer, info);
                }
                // advance follows every read, kept or skipped, or the loop would read the same
                // sample again.
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed, so no broken part is left in the folder.
            outFile.delete();
            return false;
        } finally {
            // Runs on every path, including the early false return when there is no audio track.
            extractor.release();
            if (muxer != null) {
                try {
                    // An error while releasing is only logged, so it cannot replace the method's
                    // return value.
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
