// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry serves: own
// code, only the members the app calls.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that runs a job for each start command, the job's tag taken from the extra "tag".
 * onStartJob returning false means the work is done and the service stops; returning true keeps
 * the job running until the service is destroyed, which then calls onStopJob.
 */
public abstract class JobService extends Service {
    private JobParameters runningJob;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = new JobParameters(intent != null ? intent.getStringExtra("tag") : null);
        if (onStartJob(job)) {
            runningJob = job;
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (runningJob != null) {
            onStopJob(runningJob);
            runningJob = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives null in this stub, unlike the library's JobService, which returns a binder
        // that the dispatcher uses to start and stop jobs.
        return null;
    }
}
