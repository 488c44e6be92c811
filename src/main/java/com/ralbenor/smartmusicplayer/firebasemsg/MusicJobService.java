/*
 * Accepts dispatched jobs but does no work: starting reports nothing still running, and stopping
 * asks for no retry.
 */
package com.ralbenor.smartmusicplayer.firebasemsg;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MusicJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
