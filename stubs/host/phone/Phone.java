// The phone the app runs on in Robolectric: its media store (MediaStoreStandIn, registered under
// "media" and filled from a folder of audio files), its media player told of those files, its
// service launcher (ServiceRelay), and the user's grant of media access. Tests and the start
// example set it up with Phone.withMusic(folder) inside a Robolectric test.
package phone;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;
import unnamed.DatabaseProvider;
import unnamed.FavoritesStore;
import unnamed.PlaybackManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Builds a Robolectric test environment and drives its main looper and clock. withMusic resets
 * chosen static state, pauses screen frames, grants the media permissions and indexes the folder
 * into the media store. After that, idle, waitFor and pass advance the looper and let ServiceRelay
 * deliver service starts.
 */
public class Phone {
    public final Application app;
    public final MediaStoreStandIn mediaStore;
    public final ServiceRelay services;
    // how many audio files the media store indexed
    public final int audioFiles;

    private Phone(Application app, MediaStoreStandIn mediaStore, int audioFiles) {
        this.app = app;
        this.mediaStore = mediaStore;
        this.services = new ServiceRelay(app);
        this.audioFiles = audioFiles;
    }

    /**
     * A phone whose media store holds the audio files under folder (the phone's Music folder)
     * and whose user has allowed the app to read and write media. Its clock moves only in
     * waitFor and pass: screen frames (and so animations) come every 16 ms of that clock, and
     * do not move it themselves as Robolectric's default frames do.
     */
    public static Phone withMusic(File folder) {
        startAppProcess();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        MediaStoreStandIn mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        return new Phone(app, mediaStore, mediaStore.index(folder));
    }

    /**
     * The app starts in a new process: what an earlier run left in static fields (the queue, the
     * list cache, the open database, ButterKnife's click debouncer) is gone. The public folders
     * (Music...) lie under the one storage root, as on a phone.
     */
    private static void startAppProcess() {
        // Unlike a real new process, this resets only the fields named here. Any other static
        // state left by an earlier test in the same JVM stays.
        DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).close();
        ReflectionHelpers.setStaticField(FavoritesStore.class, "instance", null);
        ReflectionHelpers.setStaticField(PlaybackManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Runs what is due on the main thread and delivers the services started meanwhile, until
     * neither has anything left (at most 100 rounds). The clock does not move.
     */
    public void idle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (services.deliver() == 0) {
                return;
            }
        }
    }

    /**
     * Lets time pass a frame (16 ms) at a time, on the main thread's clock and, at about the
     * same pace, for the app's background threads, until condition holds; false when it still
     * doesn't after timeoutMs of real time.
     */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                // Background threads run on real time here, so they get about 16 ms of wall time
                // for each simulated frame. On a phone they would share the main thread's clock.
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Lets ms of the main thread's time pass, as waitFor does.
     */
    public void pass(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        waitFor(() -> SystemClock.uptimeMillis() >= end, 10 * ms + 1000);
    }
}
