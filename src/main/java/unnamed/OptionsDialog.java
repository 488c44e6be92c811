/*
 * A bottom-sheet dialog that adds one flag, fixed at construction, which puts its behavior into
 * the expanded state every time onStart runs.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet that shows the rows an OptionsMenuBuilder made.
 */
public class OptionsDialog extends BottomSheetDialog {

    /**
     * Read on every start, so a sheet shown again after a dismiss expands again too.
     */
    private final boolean expandOnStart;

    public OptionsDialog(Context context, int themeRes, boolean expandOnStart) {
        super(context, themeRes);
        this.expandOnStart = expandOnStart;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens fully instead of at the peek height.
        if (expandOnStart) {
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
