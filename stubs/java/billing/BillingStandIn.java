// Stand-in for the app store's billing service, which can't be had here: every purchase answers
// unpaid. Only a test's own call to setPaidForTest may make it answer paid.
package billing;

import android.app.Activity;

/**
 * Buys a plan and answers through a callback on the activity's UI thread.
 */
public final class BillingStandIn {
    private static boolean paid;

    /**
     * Told whether the plan was bought.
     */
    public interface PurchaseCallback {
        void onPurchaseResult(int planId, boolean purchased);
    }

    private BillingStandIn() {
    }

    public static void purchase(Activity activity, int planId, PurchaseCallback callback) {
        final boolean purchased = paid;
        activity.runOnUiThread(() -> callback.onPurchaseResult(planId, purchased));
    }

    /**
     * For tests only: makes later purchases answer paid (true) or unpaid (false).
     */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
