/*
 * Builds mail and view intents and launches them through one start method. That method adds
 * FLAG_ACTIVITY_NEW_TASK for contexts that are not activities, and only logs when no app can
 * handle the intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens other apps: mail and browser.
 */
public class IntentHelper {

    public static void sendEmail(Context context, String to, String subject, String body) {
        // The address goes both in the mailto URI and in EXTRA_EMAIL, so a mail app gets it
        // whichever one it reads. A null address becomes the text null in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // An activity started from a context that is not an activity, such as the application
            // context, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only logged; nothing is shown to the user.
            e.printStackTrace();
        }
    }
}
