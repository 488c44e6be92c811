// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry serves: own
// code, only the members the app calls.
package com.firebase.jobdispatcher;

/**
 * Describes one run of a job: its tag.
 */
public class JobParameters {
    private final String tag;

    public JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
