/*
 * Base activity that gives subclasses shared screen plumbing: a hand-kept fragment stack, a search
 * view wired to the top fragment, toolbar and list setup, styled dialogs, banner and interstitial
 * hooks, connectivity callbacks and saving audio to the media store. Fragments added through
 * addFragment are pushed onto fragmentStack, saved as tags in onSaveInstanceState and rebuilt by
 * restoreFragments. Back presses, toolbar home taps and search queries are all routed through that
 * stack. onCreate prepares the progress dialog, icon colour, home indicator, screen width and
 * resource loader that later calls reuse, and onDestroy releases the loader, the ad controller and
 * any connectivity receiver. Subclasses must call initFragmentStack and initAdController
 * themselves, because onCreate calls neither.
 */
package com.ralbenor.smartmusicplayer.ypylibs.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragment;
import com.ralbenor.smartmusicplayer.ypylibs.view.ItemDividerDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import unnamed.DebugLog;
import unnamed.DeviceUtils;
import unnamed.ActionCallback;
import unnamed.DrawableStateHolder;
import unnamed.FontLoader;
import unnamed.PermissionHelper;
import unnamed.PlayerStateNotifier;
import unnamed.ResourceLoader;
import unnamed.ScreenUtils;
import unnamed.SearchListener;

public class YPYFragmentActivity extends AppCompatActivity implements DrawableStateHolder {

    /**
     * Set only by bindSearchView. While it is null, back handling and closeSearch skip every
     * search step.
     */
    public SearchView searchView;
    public ResourceLoader resourceLoader;
    /**
     * One shared drawable. onCreate tints it with iconColor, setupToolbar may tint it again, and
     * enableHomeAsUp shows it with whatever tint it last received.
     */
    public Drawable homeIndicator;
    /**
     * Read from resources in onCreate. It is the default tint for toolbar text, the overflow icon
     * and every search view part.
     */
    public int iconColor;
    public ViewGroup bannerContainer;
    /**
     * Ordered bottom to top, so the last element is treated as the visible fragment. It stays null
     * until initFragmentStack runs, and every reader checks for null, so pushes made before then
     * are silently dropped.
     */
    public ArrayList<Fragment> fragmentStack;
    /**
     * False by default, which makes the back key show a confirm dialog instead of using the
     * double-press toast.
     */
    private boolean doubleBackExitEnabled;
    /**
     * A single instance created in onCreate and reused for every progress message.
     */
    private AppCompatDialog progressDialog;

    /**
     * Stays null unless a subclass overrides createAdController and calls initAdController. Banner
     * and interstitial calls each fall back to a path that works without it.
     */
    public PlayerStateNotifier adController;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Kept from the first registerConnectivityListener call only. Later calls return before they
     * reach the assignment.
     */
    private ConnectivityListener connectivityListener;
    /**
     * backPressCount and lastBackPressTime hold the state of the double-press exit between key
     * events.
     */
    private int backPressCount;
    private long lastBackPressTime;
    /**
     * Stays 0 when ScreenUtils gives no two-element result.
     */
    private int screenWidth;

    /**
     * The dialog cannot be cancelled, and its key listener returns true for BACK, so the back key
     * is consumed while it shows. hideProgressDialog is the only way to close it.
     */
    private void createProgressDialog() {
        progressDialog = new AppCompatDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.item_progress_bar);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    // Exits when back is pressed twice within two seconds
    private void handleDoubleBackExit() {
        // Example: a first press at t=0 records the time, shows the toast and sets the count to 1.
        // A second press at t=1500 is within 2000 ms and exits. A second press at t=2500 instead
        // resets the count and starts over as a new first press.
        if (backPressCount >= 1) {
            if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
                onExitConfirmed();
                finish();
                return;
            }
            // A stale earlier press is forgotten, so this press falls through and counts as a new
            // first press.
            backPressCount = 0;
        }
        lastBackPressTime = System.currentTimeMillis();
        showShortToastRes(R.string.info_press_again_to_exit);
        backPressCount++;
    }

    /**
     * Yes runs onExitConfirmed and then finish. No has a null callback, so it only dismisses the
     * dialog.
     */
    public void showExitConfirmDialog() {
        final MaterialDialog.Builder builder = createConfirmBuilder(-1,
                R.string.title_confirm, R.string.title_yes, R.string.title_no,
                getString(R.string.info_close_app), () -> {
                    onExitConfirmed();
                    finish();
                }, null
        );
        builder.show();
    }

    /**
     * Empty hook that runs just before finish on both the confirm-dialog path and the double-press
     * path.
     */
    public void onExitConfirmed() {
    }

    /**
     * Acts only when transparent is true and PermissionHelper.isLollipop() holds. Passing false
     * restores nothing. The layout flags let the content draw behind the status and navigation
     * bars. Any exception is printed and ignored.
     */
    public void setTransparentStatusBar(boolean transparent) {
        try {
            if (PermissionHelper.isLollipop() && transparent) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the DATA column exactly against filePath and returns the first row's id. It returns
     * null when no row matches, when the cursor is null, or when the query throws. The cursor is
     * closed on both the found path and the not-found path.
     */
    private String findAudioIdByPath(String filePath) {
        try {
            final String[] projection = {MediaStore.Audio.Media._ID};
            final String whereClause = MediaStore.Audio.Media.DATA + " = ?";
            final String[] whereValues = {filePath};
            final Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, whereClause, whereValues, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndex(projection[0]);
                final String audioId = cursor.getString(columnIndex);
                cursor.close();
                return audioId;
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showProgressDialogRes(int resourceId) {
        showProgressDialog(getString(resourceId));
    }

    public void showShortToastRes(int resourceId) {
        showShortToast(getString(resourceId));
    }

    public void showLongToastRes(int resourceId) {
        showLongToast(getString(resourceId));
    }

    /**
     * Looks up the container by id in the current content view. A missing id passes null on, and
     * hideBanner then does nothing.
     */
    public void attachBanner(int host, boolean smartBanner) {
        attachBanner((ViewGroup) findViewById(host), smartBanner);
    }

    /**
     * Shared by the hardware back key and the toolbar home item. By default it asks the stacked
     * fragments whether one of them handled the event.
     */
    public boolean handleBackKey() {
        return hasBackHandlingFragment();
    }

    public void initFragmentStack() {
        fragmentStack = new ArrayList<>();
    }

    /**
     * Any exception from dismiss is printed and ignored.
     */
    public void hideProgressDialog() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An appearanceResId of -1 means no icon. A null callback makes that button only dismiss the
     * dialog. The builder is returned without being shown.
     */
    public MaterialDialog.Builder createConfirmBuilder(int appearanceResId, int titleResId, int confirmTextResId, int cancelTextResId, String message, ActionCallback confirmCallback, ActionCallback cancelCallback) {
        final MaterialDialog.Builder builder = createDialogBuilder(titleResId, confirmTextResId, cancelTextResId);
        if (appearanceResId != -1) {
            builder.iconRes(appearanceResId);
        }
        builder.content(message);
        builder.cancelable(true);
        builder.onPositive((dialog, which) -> {
            if (confirmCallback != null) confirmCallback.onAction();
        });
        builder.onNegative((dialog, which) -> {
            if (cancelCallback != null) cancelCallback.onAction();
        });
        return builder;
    }

    /**
     * Returns the last element of the stack, or null when the stack is null or empty.
     */
    public Fragment getTopFragment() {
        final int length = fragmentStack != null ? fragmentStack.size() : 0;
        if (length > 0) {
            return fragmentStack.get(length - 1);
        }
        return null;
    }

    /**
     * Returns null when the top fragment is not a YPYFragment, even if it has a tag.
     */
    public String getTopFragmentTag() {
        final int length = fragmentStack != null ? fragmentStack.size() : 0;
        if (length > 0) {
            final Fragment fragment = fragmentStack.get(length - 1);
            if (fragment instanceof YPYFragment) {
                return fragment.getTag();
            }
        }
        return null;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void closeSearch() {
        // Acts only while the search view is expanded. The query is cleared with submit set to
        // false, so no submit callback fires.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();
            DeviceUtils.hideKeyboard(this, searchView);
        }
    }

    /**
     * Stores the container so hideBanner can find it later. Without a controller the banner is
     * hidden at once, so initAdController has to run before this method for a banner to appear.
     */
    public void attachBanner(ViewGroup bannerContainer, boolean smartBanner) {
        this.bannerContainer = bannerContainer;
        if (adController != null) {
            adController.attachBanner(bannerContainer, smartBanner);
        } else {
            hideBanner();
        }
    }

    @Override
    public void onBackPressed() {
        // If search is open, back closes it and the activity stays. Otherwise the default handling
        // runs.
        if (searchView != null && !searchView.isIconified()) {
            closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a 32-bit RGBA window surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        createProgressDialog();

        iconColor = getResources().getColor(R.color.icon_action_bar_color);
        // In a right-to-left locale the forward arrow is used, so the home arrow still points
        // toward the leading edge.
        homeIndicator = getResources().getDrawable(isRtl() ?
                R.drawable.ic_arrow_next_white_24dp : R.drawable.ic_arrow_back_white_24dp);
        homeIndicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        final int[] screenSize = ScreenUtils.getScreenSize(this);
        if (screenSize != null && screenSize.length == 2) {
            screenWidth = screenSize[0];
        }
        // Built with the IO scheduler for background work and the main thread for results. It is
        // released in onDestroy.
        resourceLoader = new ResourceLoader(Schedulers.io(), AndroidSchedulers.mainThread());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each resource is released only if it was created. The receiver field is set to null
        // after unregistering, so a later registerConnectivityListener call could register again.
        if (resourceLoader != null) resourceLoader.release();
        if (adController != null) adController.release();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in a fixed order: close open search, then let a stacked fragment handle
        // it, then run the exit flow. BACK is always consumed here, so super never handles it and
        // the activity closes only through one of the exit flows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchView != null && !searchView.isIconified()) {
                closeSearch();
                return true;
            } else if (handleBackKey()) {
                return true;
            }
            // When doubleBackExitEnabled is false, a confirm dialog is shown. When it is true, the
            // double-press toast flow is used.
            if (!doubleBackExitEnabled) {
                showExitConfirmDialog();
            } else {
                handleDoubleBackExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home tap returns whatever handleBackKey returns. When no fragment handles it, the
        // result is false and no exit flow runs.
        if (item.getItemId() == android.R.id.home) {
            return handleBackKey();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tags in stack order under the key that restoreFragments reads. A null or empty
        // stack saves nothing.
        if (fragmentStack != null && fragmentStack.size() > 0) {
            final ArrayList<String> fragmentTags = new ArrayList<>();
            for (Fragment fragment : fragmentStack) {
                fragmentTags.add(fragment.getTag());
            }
            outState.putStringArrayList("key_fragment_tags", fragmentTags);
        }
    }

    public void hideBanner() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    public boolean hasBackHandlingFragment() {
        if (fragmentStack != null && fragmentStack.size() > 0) {
            // The stack is scanned from bottom to top, and the first YPYFragment whose
            // onBackPressed returns true stops the scan.
            for (Fragment fragment : fragmentStack) {
                // Fragments that are not a YPYFragment are passed over and never stop the scan.
                if (fragment instanceof YPYFragment && ((YPYFragment) fragment).onBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the default locale, not the activity configuration. It returns false if the lookup
     * throws.
     */
    public boolean isRtl() {
        try {
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hook for subclasses. Returning null keeps the activity without banners or interstitials.
     */
    public PlayerStateNotifier createAdController() {
        return null;
    }

    public void initAdController() {
        adController = createAdController();
    }

    /**
     * Sets the right-to-left layout direction on the decor view and then calls onRtlApplied. In a
     * left-to-right locale neither happens.
     */
    public void applyRtlLayout() {
        try {
            if (isRtl()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getWindow().getDecorView() != null) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                onRtlApplied();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRtlApplied() {
    }

    /**
     * Shows a dialog with no icon. The cancel button only dismisses it.
     */
    public void showConfirmDialog(int titleResId, String message, int confirmTextResId, int cancelTextResId, ActionCallback confirmCallback) {
        final MaterialDialog.Builder builder = createConfirmBuilder(-1, titleResId, confirmTextResId, cancelTextResId, message, confirmCallback, null);
        builder.show();
    }

    public void removeActionBarElevation() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setElevation(0.f);
        }
    }

    /**
     * Needs a support action bar and does nothing without one. The indicator keeps the tint it was
     * last given.
     */
    public void enableHomeAsUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            if (homeIndicator != null) {
                getSupportActionBar().setHomeAsUpIndicator(homeIndicator);
            }
        }
    }

    public void showLoadingDialog() {
        showProgressDialogRes(R.string.info_loading);
    }

    /**
     * When reset is true the colour argument is ignored and any filter is cleared. A Button
     * receives the drawable as its background and an ImageView as its image. Any other view is
     * left unchanged.
     */
    public void tintIcon(View view, int color, int resId, boolean reset) {
        final Drawable drawable = getResources().getDrawable(resId);
        if (reset) {
            drawable.clearColorFilter();
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (view instanceof Button) {
            view.setBackgroundDrawable(drawable);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    public void setActionBarColor(int color) {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Without a controller, the callback runs at once, whether an interstitial is due or not.
     */
    public void showInterstitial(boolean due, ActionCallback callback) {
        if (adController != null) adController.showInterstitial(due, callback);
        else if (callback != null) callback.onAction();
    }

    /**
     * The message text is updated even while the dialog is already showing, and show is called
     * only when it is hidden. A layout without tv_message still shows, just without the new text.
     */
    public void showProgressDialog(String message) {
        if (progressDialog != null) {
            final TextView tvMessage = progressDialog.findViewById(R.id.tv_message);
            if (tvMessage != null) {
                tvMessage.setText(message);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void setActionBarTitle(String title) {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    public void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setDoubleBackExitEnabled(boolean enabled) {
        doubleBackExitEnabled = enabled;
    }

    public void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void setActionBarTitleRes(int resourceId) {
        setActionBarTitle(getResources().getString(resourceId));
    }

    /**
     * Removes the last entry. It returns true only when that entry is a YPYFragment, which is then
     * told it left the stack. A non-YPYFragment is still removed, but the call returns false. No
     * fragment transaction runs here. The method is synchronized on the activity, like
     * pushFragment.
     */
    public synchronized boolean popFragment() {
        if (fragmentStack != null && fragmentStack.size() > 0) {
            final int fragmentPos = fragmentStack.size() - 1;
            final Fragment fragment = fragmentStack.remove(fragmentPos);
            if (fragment != null) {
                if (fragment instanceof YPYFragment) {
                    ((YPYFragment) fragment).onRemovedFromStack(this);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty path returns silently. A missing file or a directory leads to an error toast.
     * Before Nougat a file URI is shared. From Nougat on, FileProvider builds a content URI with
     * the authority package name plus ".provider", which must match a provider declared for the
     * app.
     */
    protected void shareFile(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            Uri contentUri = null;
            final File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                if (!PermissionHelper.isNougat()) {
                    contentUri = Uri.fromFile(file);
                } else {
                    contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                }
            }
            if (contentUri != null) {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("*/*");
                // Grants the receiving app read access to the content URI so it can open the
                // stream.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share)));
            } else {
                showLongToastRes(R.string.info_file_error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes -1 for the button colour, so it falls back to iconColor, and does not show the home
     * button.
     */
    public void setupToolbar(int backgroundColor) {
        setupToolbar(backgroundColor, -1, false);
    }

    public void setupToolbar(int backgroundColor, boolean animate) {
        setupToolbar(backgroundColor, -1, animate);
    }

    /**
     * Ignores a null fragment and does nothing before initFragmentStack. restoreFragments depends
     * on the null check to skip tags that are no longer found.
     */
    public synchronized void pushFragment(Fragment fragment) {
        if (fragment != null && fragmentStack != null) {
            fragmentStack.add(fragment);
        }
    }

    /**
     * Draws from top-left to bottom-right. A color2 of 0 gives a two-colour gradient.
     */
    public GradientDrawable createGradient(int color1, int color2, int color3) {
        return createGradientDrawable(color1, color2, color3, GradientDrawable.Orientation.TL_BR);
    }

    /**
     * Passing 0 for hideId means no fragment is hidden by id.
     */
    public void addFragment(String fragmentTag, int container, String fragmentClazz, String hideTag, Bundle bundle) {
        addFragment(fragmentTag, container, fragmentClazz, 0, hideTag, bundle);
    }

    /**
     * Passing null for hideTag means no fragment is hidden by tag.
     */
    public void addFragment(String fragmentTag, int container, String fragmentClazz, int hideId, Bundle bundle) {
        addFragment(fragmentTag, container, fragmentClazz, hideId, null, bundle);
    }

    /**
     * Creates the fragment from its class name, pushes it onto the stack and adds it to the
     * container. Optional fragments found by id or tag are hidden in the same transaction. Any
     * exception is printed and ignored.
     */
    public void addFragment(String fragmentTag, int container, String fragmentClazz, int hideId, String hideTag, Bundle bundle) {
        try {
            // A tag that is already in use gets a suffix so the new fragment can be found separately
            if (!TextUtils.isEmpty(fragmentTag) && getSupportFragmentManager().findFragmentByTag(fragmentTag) != null) {
                final StringBuilder newFragmentTag = new StringBuilder(fragmentTag);
                // Example: the tag "songs" is in use and the stack holds 2 entries, so the new tag
                // becomes "songs3". With a null stack the current time is appended instead. The
                // new tag is not checked again.
                newFragmentTag.append(fragmentStack != null ? fragmentStack.size() + 1 : System.currentTimeMillis());
                fragmentTag = newFragmentTag.toString();
            }
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // fragmentClazz must be a fully qualified class name that this activity's class loader
            // can load.
            final Fragment currentFragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClazz);
            currentFragment.setArguments(bundle);
            // The push happens before commit, so the new fragment is already the top of the stack
            // when the hide targets are looked up.
            pushFragment(currentFragment);
            transaction.add(container, currentFragment, fragmentTag);
            if (hideId != 0) {
                final Fragment fragment = getSupportFragmentManager().findFragmentById(hideId);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
            if (!TextUtils.isEmpty(hideTag)) {
                final Fragment fragment = getSupportFragmentManager().findFragmentByTag(hideTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
            // commit is asynchronous, so the fragment is on the stack before the fragment manager
            // attaches it.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The restored order follows the saved tags; a tag with no fragment is skipped. This needs
     * initFragmentStack to have run first, and relies on the fragment manager having already
     * re-created tagged fragments.
     */
    public void restoreFragments(Bundle savedInstance) {
        if (savedInstance != null && fragmentStack != null) {
            final ArrayList<String> fragmentTags = savedInstance.getStringArrayList("key_fragment_tags");
            if (fragmentTags != null && fragmentTags.size() > 0) {
                for (String tag : fragmentTags) {
                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    pushFragment(fragment);
                }
            }
        }
    }

    /**
     * Only the first call registers. While a receiver exists, later calls return early and keep
     * the old listener. The receiver listens for connectivity broadcasts until onDestroy
     * unregisters it.
     */
    public void registerConnectivityListener(ConnectivityListener callback) {
        if (connectivityReceiver != null) {
            return;
        }
        connectivityReceiver = new ConnectivityReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        connectivityListener = callback;
    }

    /**
     * Does nothing unless the layout holds R.id.my_toolbar. The title text, the overflow icon and
     * the shared home indicator all get the same button colour. Passing false for showHome does
     * not turn the home button off.
     */
    public void setupToolbar(int backgroundColor, int buttonColor, boolean showHome) {
        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The -1 passed by the shorter overloads leaves the background unchanged, and a
            // buttonColor of -1 falls back to iconColor. Opaque colours are negative ints too.
            if (backgroundColor != -1) {
                setActionBarColor(backgroundColor);
            }
            // Loaded through the application context. Its colour filter is set before it is handed
            // to the toolbar.
            final Drawable overflowIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more_vert_white_24dp);
            if (buttonColor == -1) buttonColor = iconColor;
            toolbar.setTitleTextColor(buttonColor);
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
                toolbar.setOverflowIcon(overflowIcon);
            }
            if (homeIndicator != null) {
                // Tints the shared indicator, so a later enableHomeAsUp shows it in this colour.
                homeIndicator.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (showHome) {
                enableHomeAsUp();
            }
        }
    }

    /**
     * Wires the search view so that a submitted query and a cleared search are forwarded to the
     * top fragment. Opening the search and typing are ignored.
     */
    public void setupSearch(Menu menu, int searchId) {
        bindSearchView(menu, searchId, new SearchListener() {

            @Override
            public void onSearchOpened() {

            }

            @Override
            public void onSearchSubmitted(String query) {
                // Empty submissions are dropped. The query is set again with submit false, which
                // keeps the text shown without firing another submit.
                if (!TextUtils.isEmpty(query)) {
                    searchView.setQuery(query, false);
                    searchInTopFragment(query, false);
                }
            }

            @Override
            public void onSearchCleared() {
                // Sends an empty query with cleared set to true so the top fragment can reset its
                // results.
                searchInTopFragment("", true);
            }

            @Override
            public void onSearchTextChanged(String newText) {

            }
        });
    }

    /**
     * Returns true only when a YPYFragment is on top and received the query. Otherwise the query
     * is dropped and the result is false.
     */
    public boolean searchInTopFragment(String query, boolean cleared) {
        final Fragment topFragment = getTopFragment();
        if (topFragment != null && topFragment instanceof YPYFragment) {
            ((YPYFragment) topFragment).onSearch(query, cleared);
            return true;
        }
        return false;
    }

    /**
     * The menu must contain searchId, its action view must be a SearchView, and that view must
     * contain search_src_text. Otherwise a cast or null dereference throws here.
     */
    public void bindSearchView(Menu menu, int searchId, SearchListener listener) {
        final MenuItem menuItem = menu.findItem(searchId);
        searchView = (SearchView) menuItem.getActionView();
        // The search and close icons are replaced with freshly loaded drawables tinted with
        // iconColor.
        final ImageView searchIcon = searchView.findViewById(R.id.search_button);
        tintIcon(searchIcon, iconColor, R.drawable.ic_search_white_24dp, false);

        final ImageView searchCloseButton = searchView.findViewById(R.id.search_close_btn);
        tintIcon(searchCloseButton, iconColor, R.drawable.ic_close_white_24dp, false);

        final EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(iconColor);
        searchText.setHintTextColor(iconColor);

        try {
            // The go button is tinted only if it exists, and any failure is printed and ignored.
            final ImageView searchGoButton = searchView.findViewById(R.id.search_go_btn);
            if (searchGoButton != null) {
                searchGoButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (listener != null) {
                    listener.onSearchTextChanged(newText);
                }
                // Returning true marks the change as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The keyboard is hidden before the listener runs, so it is already gone whatever
                // the listener does.
                DeviceUtils.hideKeyboard(YPYFragmentActivity.this, searchView);
                if (listener != null) {
                    listener.onSearchSubmitted(query);
                }
                return true;
            }
        });
        // Expands the view when the search icon is tapped, then tells the listener the search
        // opened.
        searchView.setOnSearchClickListener(v -> {
            searchView.onActionViewExpanded();
            if (listener != null) {
                listener.onSearchOpened();
            }
        });
        // Per the SearchView contract, returning true from the close listener replaces the default
        // close behaviour, so tapping close only calls onSearchCleared and does not clear or
        // collapse the view itself.
        searchView.setOnCloseListener(() -> {
            if (listener != null) {
                listener.onSearchCleared();
            }
            return true;
        });

        searchView.setQueryHint(getString(R.string.title_search));
        searchView.setSubmitButtonEnabled(true);
    }

    /**
     * Sets up a vertical linear list. Each call adds another divider decoration, so calling it
     * twice on one list doubles the dividers.
     */
    public void setupLinearList(RecyclerView recyclerView, Drawable itemDivider) {
        if (itemDivider != null) {
            recyclerView.addItemDecoration(new ItemDividerDecoration(this, RecyclerView.VERTICAL, itemDivider));
        }
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The space drawable is added as a vertical decoration and the divider as a horizontal one.
     * Existing decorations are kept, so repeated calls stack them.
     */
    public void setupGridList(RecyclerView recyclerView, int spanCount, Drawable space, Drawable itemDivider) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        if (space != null) {
            recyclerView.addItemDecoration(new ItemDividerDecoration(this, RecyclerView.VERTICAL, space));
        }
        if (itemDivider != null) {
            recyclerView.addItemDecoration(new ItemDividerDecoration(this, RecyclerView.HORIZONTAL, itemDivider));
        }
    }

    /**
     * Always uses two vertical columns. Existing decorations are removed first, so repeated calls
     * do not stack them.
     */
    public void setupStaggeredList(RecyclerView recyclerView, Drawable space, Drawable itemDivider) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        try {
            final int itemDecorationCount = recyclerView.getItemDecorationCount();
            if (itemDecorationCount > 0) {
                // Removing from the last index down keeps the remaining indices valid while items
                // are removed.
                for (int i = itemDecorationCount - 1; i >= 0; i--) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (space != null) {
            recyclerView.addItemDecoration(new ItemDividerDecoration(this, RecyclerView.VERTICAL, space));
        }
        if (itemDivider != null) {
            recyclerView.addItemDecoration(new ItemDividerDecoration(this, RecyclerView.HORIZONTAL, itemDivider));
        }
    }

    public boolean hasPermissions(String[] permissions) {
        return DeviceUtils.hasPermissions(this, permissions);
    }

    /**
     * A resource id of 0 or any failure gives null. AppCompatResources handles vector resources.
     * On API 21 only, a platform VectorDrawable, detected by class name, gets its state refreshed
     * before it is returned.
     */
    public Drawable loadDrawable(int resourceId) {
        if (resourceId != 0) {
            try {
                final Drawable d = AppCompatResources.getDrawable(this, resourceId);
                if (d != null) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && "android.graphics.drawable.VectorDrawable".equals(d.getClass().getName())) {
                        refreshVectorState(d);
                    }
                    return d;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Switches the drawable to another state and back so vector drawables on API 21 refresh
    private void refreshVectorState(Drawable d) {
        try {
            // The current state is saved, switched to its opposite and then restored. Example: an
            // empty state goes to STATE_CHECKED and then back to empty.
            final int[] state = d.getState();
            if (state.length == 0) {
                d.setState(STATE_CHECKED);
            } else {
                d.setState(STATE_NONE);
            }
            d.setState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A text id of 0 leaves that button out. The builder is cancelable and uses the app fonts and
     * dialog colours.
     */
    public MaterialDialog.Builder createDialogBuilder(int titleResId, int confirmTextResId, int cancelTextResId) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.title(titleResId);
        builder.typeface(FontLoader.getFont(this, R.font.appfont_medium),
                FontLoader.getFont(this, R.font.appfont_regular));
        builder.titleColor(getResources().getColor(R.color.dialog_color_text));
        builder.contentColor(getResources().getColor(R.color.dialog_color_text));
        builder.positiveColor(getResources().getColor(R.color.dialog_color_accent));
        if (confirmTextResId != 0) {
            builder.positiveText(confirmTextResId);
        }
        if (cancelTextResId != 0) {
            builder.negativeText(cancelTextResId);
        }
        builder.negativeColor(getResources().getColor(R.color.dialog_color_secondary_text));
        builder.cancelable(true);
        return builder;
    }

    /**
     * Shows a dialog with the info title and a single confirm button.
     */
    protected void showInfoDialog(int messageId, int confirmId) {
        showMessageDialog(R.string.title_info, getString(messageId), confirmId);
    }

    protected void showMessageDialog(int titleId, String message, int confirmId) {
        // Passing 0 as the cancel text leaves the dialog with only the confirm button.
        final MaterialDialog.Builder builder = createDialogBuilder(titleId, confirmId, 0);
        builder.content(message);
        builder.build().show();
    }

    /**
     * Returns a content URI for the audio, or null when the path is empty, the source is not an
     * existing file, or the insert fails. An existing entry is updated in place, and a new one is
     * inserted otherwise.
     */
    protected Uri saveAudioToMediaStore(String metaTitle, String sourceAudioPath, String targetSubPath) {
        if (!TextUtils.isEmpty(sourceAudioPath)) {
            final File originMp3File = new File(sourceAudioPath);
            if (originMp3File.exists() && originMp3File.isFile()) {
                final ContentValues values = new ContentValues();
                // On Android 10 and later the entry is placed by relative path and the bytes are
                // copied in. Before that, DATA points the entry at the existing file.
                if (PermissionHelper.isAndroid10()) {
                    values.put(MediaStore.Audio.Media.RELATIVE_PATH, targetSubPath);
                } else {
                    values.put(MediaStore.Audio.Media.DATA, sourceAudioPath);
                }
                values.put(MediaStore.Audio.Media.TITLE, metaTitle);
                // Every saved entry uses a fixed MIME type and is marked as usable for ringtone,
                // notification and alarm, with the app name as artist.
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/m4a");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));

                String foundMusicId;
                // An existing entry is found by relative path and title on Android 10 and later,
                // and by absolute file path before that.
                if (PermissionHelper.isAndroid10()) {
                    foundMusicId = queryAudioIdByPathAndTitle(targetSubPath, metaTitle);
                } else {
                    foundMusicId = findAudioIdByPath(originMp3File.getAbsolutePath());
                }
                Uri newAudioUri = null;
                if (TextUtils.isEmpty(foundMusicId)) {
                    if (PermissionHelper.isAndroid10()) {
                        newAudioUri = insertPendingAudio(values, sourceAudioPath);
                    } else {
                        // The collection is chosen from the file path. If no URI comes back,
                        // nothing is inserted and null is returned.
                        final Uri audioMediaCollectionUri = MediaStore.Audio.Media.getContentUriForPath(originMp3File.getAbsolutePath());
                        if (audioMediaCollectionUri != null) {
                            newAudioUri = getContentResolver().insert(audioMediaCollectionUri, values);
                        }
                    }
                } else {
                    getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                            MediaStore.Audio.Media._ID + " = ?", new String[]{foundMusicId});
                    newAudioUri = Uri.parse(String.format("content://media/external/audio/media/%1$s", foundMusicId));
                }
                return newAudioUri;
            }
        }
        return null;
    }

    /**
     * Inserts a pending row, copies the source bytes into it, then marks the row as no longer
     * pending. Any exception is printed and gives null.
     */
    private Uri insertPendingAudio(ContentValues values, String sourceAudioPath) {
        Uri newAudioUri = null;
        try {
            // IS_PENDING 1 keeps the new row hidden from other apps while its bytes are being
            // written.
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
            final Uri audioUriCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            final Uri insertedUri = getContentResolver().insert(audioUriCollection, values);
            if (insertedUri != null) {
                final File originMp3File = new File(sourceAudioPath);
                if (originMp3File.exists() && originMp3File.isFile()) {
                    final OutputStream outputStream = getContentResolver().openOutputStream(insertedUri);
                    if (outputStream != null) {
                        final InputStream inputStream = new FileInputStream(originMp3File);
                        try {
                            final byte[] buf = new byte[1024];
                            int len;
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // file.
                            while ((len = inputStream.read(buf)) > 0) {
                                outputStream.write(buf, 0, len);
                            }
                        } finally {
                            // Both streams are closed in finally, so they are closed even when a
                            // read or write throws.
                            inputStream.close();
                            outputStream.close();
                        }

                        // Clears the caller's ContentValues, so that only IS_PENDING 0 is sent in
                        // this update.
                        values.clear();
                        values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                        getContentResolver().update(insertedUri, values, null, null);
                        DebugLog.d("DCM", "=====>write file success=" + insertedUri);
                    }
                }
            }
            // The inserted URI is returned even when the copy was skipped because the file or the
            // output stream was missing.
            newAudioUri = insertedUri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newAudioUri;
    }

    /**
     * Both the relative path and the title must match. Returns the first id, or null when nothing
     * matches or the query throws.
     */
    private String queryAudioIdByPathAndTitle(String targetSubPath, String metaTitle) {
        try {
            final String[] projection = {MediaStore.Audio.Media._ID};
            final String whereClause = MediaStore.Audio.Media.RELATIVE_PATH + " = ? and " + MediaStore.Audio.Media.TITLE + " = ?";
            final String[] whereValues = {targetSubPath, metaTitle};
            final Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, whereClause, whereValues, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndex(projection[0]);
                final String audioId = cursor.getString(columnIndex);
                cursor.close();
                return audioId;
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The icon is always set. The title is set only when its id is not -1. The dialog is built and
     * returned but not shown.
     */
    public MaterialDialog createConfirmDialog(int dialogTitleLocalizedId, int appearanceResId, int confirmTextResId, int cancelTextResId, String message, ActionCallback confirmCallback, ActionCallback cancelCallback) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.iconRes(appearanceResId);
        if (dialogTitleLocalizedId != -1) {
            builder.title(dialogTitleLocalizedId);
        }
        builder.content(message);
        builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.titleColor(getResources().getColor(R.color.dialog_color_text));
        builder.contentColor(getResources().getColor(R.color.dialog_color_text));
        builder.positiveColor(getResources().getColor(R.color.dialog_color_accent));
        builder.negativeColor(getResources().getColor(R.color.dialog_color_secondary_text));
        builder.negativeText(cancelTextResId);
        builder.positiveText(confirmTextResId);
        builder.cancelable(true);
        builder.onPositive((dialog, which) -> {
            if (confirmCallback != null) confirmCallback.onAction();
        });
        builder.onNegative((dialog, which) -> {
            if (cancelCallback != null) cancelCallback.onAction();
        });
        return builder.build();
    }

    /**
     * Example: (red, 0, blue) gives a two-stop gradient from red to blue, while (red, green, blue)
     * gives three stops. A middle colour of 0 is therefore always dropped.
     */
    public GradientDrawable createGradientDrawable(int color1, int color2, int color3, GradientDrawable.Orientation orientation) {
        return color2 == 0 ? new GradientDrawable(orientation, new int[]{color1, color3}) :
                new GradientDrawable(orientation, new int[]{color1, color2, color3});
    }

    /**
     * Example: "#FF0000" is parsed. "#F00" is shorter than 7 characters and gives 0, as does any
     * string that fails to parse. Since 0 marks a missing middle colour in createGradientDrawable,
     * a bad middle colour string drops that stop.
     */
    public int parseColor(String colorString) {
        try {
            if (!TextUtils.isEmpty(colorString) && colorString.startsWith("#") && colorString.length() >= 7) {
                return Color.parseColor(colorString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Receives the result of an online check each time a connectivity broadcast arrives.
     */
    public interface ConnectivityListener {

        void onConnectivityChanged(boolean connected);
    }

    /**
     * Inner class, so it reads connectivityListener from the activity each time a broadcast
     * arrives.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityListener != null) {
                // Reports the result of DeviceUtils.isOnline for this activity, not any data
                // carried by the intent.
                connectivityListener.onConnectivityChanged(DeviceUtils.isOnline(YPYFragmentActivity.this));
            }
        }
    }
}
