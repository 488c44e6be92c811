/*
 * Each public action either shows a MaterialDialog through showDialog, which keeps at most one
 * open, or starts work on the background executor. Database calls reach Room through
 * DatabaseProvider with the application context. Their results come back through mainHandler, and
 * each post checks that the activity is still set before calling back. Failed database work is
 * only printed, so most callbacks are then never called; removeTrackFromPlaylist still reports
 * false. destroy dismisses the dialog, drops pending posts and clears the activity, which every
 * later post tests.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.db.AppDatabase;
import com.ralbenor.smartmusicplayer.db.PlaylistTrackEntity;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.activity.YPYFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist actions of the main screen: the dialogs to name, delete and pick a playlist, and
 * the database work behind them. The database work runs on the background executor and each
 * result reaches its ResultCallback on the main thread; after destroy no callback runs.
 */
public class PlaylistManager {
    /**
     * Not final: destroy sets it to null, and main-thread posts test it before touching the UI or
     * a callback.
     */
    private YPYFragmentActivity activity;
    /**
     * The application context, so background database work needs no activity.
     */
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The dialog showDialog opened last; createOrRenamePlaylist reads it right after showing to
     * set the soft input mode.
     */
    private MaterialDialog dialog;

    public PlaylistManager(YPYFragmentActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * Asks for a name, then creates a playlist (playlist null) or renames the given one. An empty
     * name is refused with a message. The callback gets the new or renamed playlist.
     */
    public void createOrRenamePlaylist(final PlaylistModel playlist, final ResultCallback<PlaylistModel> callback) {
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_song, null);
        final AppCompatEditText mEditText = dialogView.findViewById(R.id.ed_song);
        mEditText.setHint(R.string.title_playlist_name);
        if (playlist != null) {
            mEditText.setText(playlist.getName());
        }

        MaterialDialog.Builder builder = activity.createDialogBuilder(playlist == null ? R.string.title_create_playlist
                : R.string.title_rename_playlist, R.string.title_save, R.string.title_cancel);
        builder.customView(dialogView, true);
        builder.onPositive((materialDialog, which) -> {
            // Trimmed first, so a name of only spaces counts as empty.
            String name = mEditText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                activity.showShortToastRes(R.string.info_empty);
            } else {
                savePlaylist(playlist, name, callback);
            }
        });
        showDialog(builder.build());
        // Forces the keyboard up with the dialog, so the focused field can be typed into at once.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        mEditText.requestFocus();
    }

    private void savePlaylist(final PlaylistModel playlist, final String name, final ResultCallback<PlaylistModel> callback) {
        runInBackground(() -> {
            try {
                AppDatabase database = getDatabase();
                if (playlist == null) {
                    // the time of creation is the new playlist's id
                    PlaylistModel newPlaylist = new PlaylistModel(System.currentTimeMillis(), name);
                    // The inserted model itself is passed on, with numberTrack still 0.
                    database.playlistDao().insertPlaylist(newPlaylist);
                    postResult(callback, newPlaylist);
                } else {
                    // The in-memory model is renamed only after the database write, on the main
                    // thread; setName runs even after destroy, though the callback is then
                    // skipped.
                    database.playlistDao().renamePlaylist(playlist.getId(), name);
                    mainHandler.post(() -> {
                        playlist.setName(name);
                        if (activity != null && callback != null) {
                            callback.onResult(playlist);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * After a confirm, deletes the playlist and its track rows. The callback gets the deleted
     * playlist.
     */
    public void deletePlaylist(final PlaylistModel playlist, final ResultCallback<PlaylistModel> callback) {
        String message = String.format(activity.getString(R.string.format_delete_playlist), playlist.getName());
        MaterialDialog.Builder builder = activity.createConfirmBuilder(-1, R.string.title_confirm, R.string.title_yes,
                R.string.title_no, message, () -> runInBackground(() -> {
                    try {
                        AppDatabase database = getDatabase();
                        // Track rows and the playlist go in one transaction, so a failure leaves
                        // both in place.
                        database.runInTransaction(() -> {
                            database.playlistTrackDao().deleteAllOfPlaylist(playlist.getId());
                            database.playlistDao().deletePlaylist(playlist.getId());
                        });
                        // The callback gets the same model it was given, now describing a deleted
                        // playlist.
                        postResult(callback, playlist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }), null);
        showDialog(builder.build());
    }

    /**
     * Lets the user pick a playlist, or create one (the first row), and adds the track to it. The
     * callback gets the playlist with its new track count; a track already in the playlist is
     * only reported with a message.
     */
    public void showAddToPlaylistDialog(final TrackModel track, final ResultCallback<PlaylistModel> callback) {
        // The list is loaded off the main thread, and the picker is built on it.
        runInBackground(() -> {
            List<PlaylistModel> playlists = new ArrayList<>();
            try {
                // On failure playlists stays empty, so the picker still opens with only the create
                // row.
                playlists = getDatabase().playlistDao().getAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final List<PlaylistModel> finalPlaylists = playlists;
            mainHandler.post(() -> {
                if (activity != null) {
                    showPlaylistPicker(track, finalPlaylists, callback);
                }
            });
        });
    }

    private void showPlaylistPicker(final TrackModel track, final List<PlaylistModel> playlists, final ResultCallback<PlaylistModel> callback) {
        ArrayList<String> names = new ArrayList<>();
        names.add(activity.getString(R.string.title_create_playlist));
        for (PlaylistModel playlist : playlists) {
            names.add(playlist.getName());
        }

        MaterialDialog.Builder builder = activity.createDialogBuilder(R.string.title_add_playlist, 0, R.string.title_cancel);
        builder.items(names);
        builder.itemsColor(activity.getResources().getColor(R.color.dialog_color_text));
        // Row 0 is the create entry, so playlist rows sit one lower: position 3 picks
        // playlists.get(2).
        builder.itemsCallback((materialDialog, itemView, position, text) -> {
            if (position == 0) {
                // The new playlist comes back through createOrRenamePlaylist's callback and only
                // then gets the track, so on success its count reads 1. Showing the name dialog
                // also dismisses this picker if it is still the held dialog.
                createOrRenamePlaylist(null, playlist -> addTrackToPlaylist(playlist, track, callback));
            } else {
                addTrackToPlaylist(playlists.get(position - 1), track, callback);
            }
        });
        showDialog(builder.build());
    }

    private void addTrackToPlaylist(final PlaylistModel playlist, final TrackModel track, final ResultCallback<PlaylistModel> callback) {
        runInBackground(() -> {
            try {
                AppDatabase database = getDatabase();
                // Both inserts run in one transaction; a playlist-track insert result of -1 is
                // taken to mean the track was already in the playlist.
                boolean added = database.runInTransaction(() -> {
                    // a stored track keeps its row and play history
                    database.trackDao().insertTrack(track.toEntity());
                    return database.playlistTrackDao().insertPlaylistTrack(
                            new PlaylistTrackEntity(playlist.getId(), track.getId(), System.currentTimeMillis())) != -1;
                });
                // Counted after the transaction, so the count includes the new row; setNumberTrack
                // runs whether or not the track was added.
                int count = database.playlistTrackDao().countTracks(playlist.getId());
                mainHandler.post(() -> {
                    if (activity != null) {
                        playlist.setNumberTrack(count);
                        if (added) {
                            activity.showShortToastRes(R.string.info_added_success);
                            if (callback != null) {
                                callback.onResult(playlist);
                            }
                        } else {
                            activity.showShortToastRes(R.string.info_already_in_playlist);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Removes the track from one playlist. The callback gets true when a row was removed.
     */
    public void removeTrackFromPlaylist(final long playlistId, final long trackId, final ResultCallback<Boolean> callback) {
        runInBackground(() -> {
            // Starts false, so a failed delete still reaches the callback as false.
            boolean removed = false;
            try {
                removed = getDatabase().playlistTrackDao().deleteTrack(playlistId, trackId) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            postResult(callback, removed);
        });
    }

    /**
     * For a track whose file is gone: removes it from every playlist and drops its stored row
     * with its play history. Runs on the calling thread, which must not be the main thread.
     */
    public void removeTrackFromAllPlaylists(final long trackId) {
        try {
            AppDatabase database = getDatabase();
            // Playlist rows first, then the track row, together in one transaction.
            database.runInTransaction(() -> {
                database.playlistTrackDao().deleteTrackFromAll(trackId);
                database.trackDao().deleteTrack(trackId);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the track's new name and artist into its stored row, which every playlist reads.
     * Returns true when the row was there. Runs on the calling thread, which must not be the main
     * thread.
     */
    public boolean updateTrackInPlaylists(TrackModel track) {
        try {
            // Only the stored track row changes; 0 updated rows means the track was never stored.
            return getDatabase().trackDao().updateTrackInfo(track.getId(), track.getName(), track.getArtist()) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void destroy() {
        dismissDialog();
        // Drops results already posted but not yet run; tasks still running post later and find
        // activity null.
        mainHandler.removeCallbacksAndMessages(null);
        activity = null;
    }

    /**
     * Looked up for each task through DatabaseProvider's singleton.
     */
    private AppDatabase getDatabase() {
        return DatabaseProvider.getInstance(context).getDatabase();
    }

    private void runInBackground(Runnable task) {
        AppExecutors.getInstance().getBackgroundExecutor().execute(task);
    }

    private <T> void postResult(final ResultCallback<T> callback, final T result) {
        mainHandler.post(() -> {
            // A null callback is allowed and simply skipped.
            if (activity != null && callback != null) {
                callback.onResult(result);
            }
        });
    }

    private void showDialog(MaterialDialog newDialog) {
        // Opening a new dialog closes the previous one, so at most one dialog from here is
        // showing.
        dismissDialog();
        dialog = newDialog;
        dialog.show();
    }

    private void dismissDialog() {
        // Any exception from dismiss is printed and swallowed, and dialog then stays set.
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
