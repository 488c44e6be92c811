/*
 * Runs the main screen of the music player: a pager of music tabs, a navigation drawer, a bottom
 * player sheet, and detail screens pushed over the tabs through openFragment under string tags.
 * setupViews prepares the action bar, the drawer, the detail sort model and the playlist manager,
 * calls super, and then wires the player sheet. createPagerAdapter fills fragments and
 * filterModels side by side with one entry per tab, so a pager position indexes both lists. Edits
 * and deletes first update the in-memory lists and the playback list on the UI thread, then do the
 * file and database work on the background executor and report the result with a toast. Back
 * presses go through handleBackKey, which tries the player sheet, the drawer, the base class and
 * finally pops the top pushed screen.
 */
package com.ralbenor.smartmusicplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbenor.smartmusicplayer.fragment.FragmentAllSong;
import com.ralbenor.smartmusicplayer.fragment.FragmentDetailTrack;
import com.ralbenor.smartmusicplayer.fragment.FragmentDragDrop;
import com.ralbenor.smartmusicplayer.fragment.FragmentGroup;
import com.ralbenor.smartmusicplayer.fragment.FragmentMyFavorite;
import com.ralbenor.smartmusicplayer.fragment.FragmentOnlineMusic;
import com.ralbenor.smartmusicplayer.fragment.FragmentPlaylists;
import com.ralbenor.smartmusicplayer.fragment.FragmentPremium;
import com.ralbenor.smartmusicplayer.fragment.FragmentThemes;
import com.ralbenor.smartmusicplayer.fragment.MusicListFragment;
import com.ralbenor.smartmusicplayer.model.FilterDialogModel;
import com.ralbenor.smartmusicplayer.model.FilterTrackModel;
import com.ralbenor.smartmusicplayer.model.GroupModel;
import com.ralbenor.smartmusicplayer.model.TrackModel;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragment;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragmentAdapter;
import com.ralbenor.smartmusicplayer.ypylibs.fragment.YPYFragmentConfigModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import unnamed.AppConstants;
import unnamed.AppExecutors;
import unnamed.DatabaseProvider;
import unnamed.DeviceUtils;
import unnamed.IntentHelper;
import unnamed.MediaLibrary;
import unnamed.MiniPlayerController;
import unnamed.OptionsDialog;
import unnamed.OptionsMenuBuilder;
import unnamed.PermissionHelper;
import unnamed.PlaybackManager;
import unnamed.PlaylistManager;
import unnamed.PlaylistModel;
import unnamed.PrefsHelper;

public class SmartMainActivity extends SmartTabBarActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Sort settings used instead of the per-tab model whenever a detail track screen (tag prefix
     * FRAGMENT_DETAIL_TRACK_) is on top. It is built in setupViews with its own preference keys,
     * so the sort order of detail lists is stored apart from the tabs.
     */
    private FilterDialogModel customFilterModel;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.layout_small_control)
    RelativeLayout mLayoutSmallControl;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    /**
     * Drawer toggle wired to the toolbar. Its indicator is disabled in setupDrawer, so the up icon
     * comes from setDrawerLocked and toolbar clicks reach the navigation click listener set there.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Menu icon shown while the drawer is unlocked. setDrawerLocked swaps it with homeIndicator
     * while a pushed screen is showing.
     */
    private Drawable homeIndicatorDrawable;
    /**
     * The sort dialog currently shown. Holding it lets refreshCurrentList close it right after a
     * sort option changes.
     */
    private MaterialDialog activeMaterialDialog;
    /**
     * Bottom sheet of track or group options. Each new sheet replaces the reference, and
     * dismissOptionsDialog clears it.
     */
    private OptionsDialog optionsDialog;
    /**
     * Created in setupViews and destroyed in onDestroy.
     */
    public PlaylistManager playlistManager;
    /**
     * Created in setupDragDrop and released in onDestroy.
     */
    public MiniPlayerController playerPanelController;
    private TextView memberInfoText;
    private AppCompatImageView memberImageView;
    private FragmentDragDrop dragDropFragment;
    /**
     * One entry per tab in tab order, filled by createPagerAdapter. onDestroy sets it to null,
     * which is why the readers check for null.
     */
    private ArrayList<FilterDialogModel> filterModels = new ArrayList<>();
    /**
     * Tab fragments captured in createPagerAdapter by tab type: 1 for this one, 6 for
     * playlistsFragment and 19 for onlineMusicFragment. Each stays null when no tab has that type.
     */
    private FragmentAllSong allSongFragment;
    private FragmentPlaylists playlistsFragment;
    private FragmentOnlineMusic onlineMusicFragment;

    /**
     * Clearing the field after dismissing makes a second call do nothing.
     */
    private void dismissMaterialDialog() {
        if (activeMaterialDialog != null) {
            activeMaterialDialog.dismiss();
            activeMaterialDialog = null;
        }
    }

    /**
     * Any exception from dismiss is printed and ignored. In that case the field stays set.
     */
    private void dismissOptionsDialog() {
        try {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
                optionsDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by handleBackKey once every earlier back handler has declined. It pops the top pushed
     * screen and restores the menu items and title for whatever is now showing. It returns false
     * only when popFragment had nothing to pop, which lets the back press fall through.
     */
    private boolean updateToolbarActions() {
        if (popFragment()) {
            // Share is hidden only while My ringtones is on top.
            String fragmentTag = getTopFragmentTag();
            setMenuItemVisible(R.id.action_share, !"TAG_FRAGMENT_MY_RINGTONE".equalsIgnoreCase(fragmentTag));
            // Still inside a pushed screen: filter is hidden only on the artist-album screen,
            // search comes back and the title is the top screen's.
            if (fragmentStack != null && fragmentStack.size() > 0) {
                setMenuItemVisible(R.id.action_filter, TextUtils.isEmpty(fragmentTag) || !(fragmentTag.equalsIgnoreCase("TAG_FRAGMENT_DETAIL_ARTIST_ALBUM")));
                setMenuItemVisible(R.id.action_search, true);
                showTopScreenTitle();
                return true;
            } else {
                // Back on the tabs, filter visibility follows the current tab's model. For
                // example, with the pager on position 2, filterModels.get(2).isHasFilter() decides
                // it.
                if (filterModels != null && filterModels.size() > 0) {
                    int position = -1;
                    if (mViewpager != null) {
                        position = mViewpager.getCurrentItem();
                    }

                    if (position >= 0) {
                        setMenuItemVisible(R.id.action_filter, filterModels.get(position).isHasFilter());
                    }
                }
                setMenuItemVisible(R.id.action_search, true);
                // Through the override below, this also unlocks the drawer and restores the menu
                // icon.
                setContentVisible(false);
                setAppBarExpanded(true);
                return true;
            }
        }

        return false;
    }

    /**
     * Pushes a detail track list with list type 12 under TAG_FRAGMENT_MY_RINGTONE. Other code
     * looks for that tag: updateToolbarActions hides share for it, deleteTrack removes the deleted
     * track from it, and showTrackOptions offers delete while it exists.
     */
    private void openMyRingtones() {
        setActionBarTitleRes(R.string.title_my_ringtones);
        setContentVisible(true);
        setMenuItemVisible(R.id.action_share, false);
        setMenuItemVisible(R.id.action_search, false);
        setMenuItemVisible(R.id.action_filter, false);

        // The filter passed as ob_model carries only a title and an image. No artist, album,
        // genre, folder or playlist id is set on it.
        FilterTrackModel filter = new FilterTrackModel();
        filter.setTitle(getString(R.string.title_my_ringtones));
        filter.setResImg(R.drawable.ic_rect_ringtone);

        YPYFragmentConfigModel.Builder builder = YPYFragmentConfigModel.Builder.createListBuilder(12);
        builder.setShowHeader(false);
        builder.setAllowRefresh(false);
        builder.setTitle(getString(R.string.title_my_ringtones));

        Bundle argument = new Bundle();
        argument.putParcelable("ob_model", filter);

        openFragment("TAG_FRAGMENT_MY_RINGTONE", FragmentDetailTrack.class.getName(), argument, builder);
    }

    /**
     * Runs after a sort preference changes. It closes the sort dialog, then reloads one list: a
     * pushed detail track screen if one is on top, otherwise the current tab if it is a
     * MusicListFragment. No other list is refreshed.
     */
    private void refreshCurrentList() {
        dismissMaterialDialog();

        String fragmentTag = getTopFragmentTag();
        // openDetailFragment tags detail screens with this prefix. If the tag is found but the
        // fragment is gone, the code falls through to the current tab.
        if (!TextUtils.isEmpty(fragmentTag) && fragmentTag.startsWith("FRAGMENT_DETAIL_TRACK_")) {
            FragmentDetailTrack fragmentDetailTrack = (FragmentDetailTrack) getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragmentDetailTrack != null) {
                fragmentDetailTrack.refreshContent();
                return;
            }
        }

        int position = mViewpager.getCurrentItem();
        // The bounds check keeps a pager position outside the fragment list from being used as an
        // index.
        if (fragments != null && fragments.size() > 0 && (position < fragments.size() && position >= 0)) {
            Fragment fragment = fragments.get(position);
            if (fragment instanceof MusicListFragment) {
                MusicListFragment fragmentList = (MusicListFragment) fragment;
                fragmentList.refreshContent();
            }
        }
    }

    /**
     * The positive button runs deleteTrack. Cancel does nothing, and the delete button uses the
     * heart color.
     */
    private void confirmDeleteSong(final TrackModel trackModel) {
        MaterialDialog.Builder mBuilder = createConfirmBuilder(-1, R.string.title_confirm, R.string.title_delete, R.string.title_cancel, String.format(getString(R.string.format_delete_song), trackModel.getName()), () -> deleteTrack(trackModel), null);
        mBuilder.positiveColorRes(R.color.color_heart);
        mBuilder.show();
    }

    /**
     * Ends in setDrawerLocked(false), which sets homeIndicatorDrawable as the up indicator.
     * setupViews therefore loads that drawable before calling this.
     */
    private void setupActionBar() {
        removeActionBarElevation();
        setupToolbar(0);
        setActionBarTitle(title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            setDrawerLocked(false);
        }
    }

    /**
     * Needs mViewpager, mLayoutContainer and adController, which the listeners below use. It
     * runs last in setupViews.
     */
    private void setupDragDrop() {
        // Pixel size handed to MiniPlayerController, taken from the size_img_big dimension.
        int maxSize = getResources().getDimensionPixelOffset(R.dimen.size_img_big);

        // The player sheet is a static fragment in the layout, found by id rather than added here.
        dragDropFragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
        playerPanelController = new MiniPlayerController(this, dragDropFragment, maxSize);
        // While the sheet shows, the pager and the content container get a bottom padding of its
        // peek height. Otherwise both go back to 0.
        playerPanelController.setListener((visible, peekHeight) -> {
            mViewpager.setPadding(0, 0, 0, visible ? peekHeight : 0);
            mLayoutContainer.setPadding(0, 0, 0, !visible ? 0 : peekHeight);
        });
        // Registered here and undone by release in onDestroy.
        playerPanelController.registerPlayerReceiver();
        playerPanelController.setKeepExpanded(false);

        if (adController != null) {
            // Any state change reported by adController calls resetHome on the player fragment.
            // The reported visibility and height are not used.
            adController.setOnStateChangedListener((visibility, height) -> {
                if (dragDropFragment != null) {
                    dragDropFragment.resetHome();
                }
            });
        }
    }

    /**
     * Looks up the drawer and navigation views again by id, replacing the bound references. A
     * toolbar navigation click first closes an open search. If no screen is pushed and the drawer
     * is closed, it opens the drawer. Otherwise it goes through back handling.
     */
    private void setupDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.my_toolbar);

        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setToolbarNavigationClickListener(view -> {
            if (searchView != null && !searchView.isIconified()) {
                closeSearch();
            } else if (fragmentStack != null && fragmentStack.size() == 0 && mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            } else {
                handleBackKey();
            }
        });

        mNavigationView = findViewById(R.id.nav_view);
        // Header view 0 holds the member icon, the member text and the version label.
        memberInfoText = mNavigationView.getHeaderView(0).findViewById(R.id.tv_info_member);
        memberImageView = mNavigationView.getHeaderView(0).findViewById(R.id.img_member);

        TextView tvNavVersion = mNavigationView.getHeaderView(0).findViewById(R.id.tv_version);
        tvNavVersion.setText(String.format(getString(R.string.format_version), DeviceUtils.getVersionName(this)));

        // This has to run after the header views above are found, because updateMemberInfo writes
        // to them.
        updateMemberInfo();

        mNavigationView.setNavigationItemSelectedListener(this);
        mNavigationView.setItemIconTintList(null);
        // With the drawer indicator disabled, ActionBarDrawerToggle sends navigation clicks to the
        // listener set above, and the icon stays whatever setDrawerLocked sets.
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    /**
     * Handles a rename. On the UI thread it updates the all-songs tab, the favorites screen if
     * open, the player's list and the playing track's title. The stored data is then written in
     * the background. Whether favorites held the track decides if its cache is cleared later.
     */
    private void updateTrack(TrackModel trackModel) {
        if (allSongFragment != null) {
            allSongFragment.addOrUpdateItem(trackModel, false);
        }

        boolean needReloadFavorite = false;
        FragmentMyFavorite favoriteFragment = (FragmentMyFavorite) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_MY_FAVORITE");
        if (favoriteFragment != null) {
            needReloadFavorite = favoriteFragment.addOrUpdateItem(trackModel, false);
        }

        // The player fragment only rebuilds its list when the playback manager holds tracks.
        if (PlaybackManager.getInstance().hasTracks()) {
            if (dragDropFragment != null) {
                dragDropFragment.onPlaylistChanged();
            }
        }

        // If the edited track is the one playing, its model is renamed and the mini player
        // redrawn. Otherwise the matching entry in the playback list, if any, is renamed so the
        // queue shows the new name. Only the name is copied over.
        TrackModel current = (TrackModel) PlaybackManager.getInstance().getCurrentModel();
        if (current != null && current.getId() == trackModel.getId()) {
            current.setName(trackModel.getName());

            if (playerPanelController != null) {
                playerPanelController.updateTrackInfo(current);
            }
        } else {
            current = (TrackModel) PlaybackManager.getInstance().findTrack(trackModel.getId());
            if (current != null) {
                current.setName(trackModel.getName());
            }
        }

        // The loading dialog stays until the background work ends. A toast appears only on
        // success, so a failure closes the dialog with no message.
        showLoadingDialog();

        // The copy is effectively final so the lambda can capture it.
        boolean finalNeedReloadFavorite = needReloadFavorite;
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
            boolean success = updateTrackFile(trackModel, finalNeedReloadFavorite);
            runOnUiThread(() -> {
                hideProgressDialog();
                if (success) {
                    showShortToastRes(R.string.info_updated_success);
                }
            });
        });
    }

    /**
     * Builds a sort dialog from a filter model: a checkbox for ascending order and a radio group
     * of sort types. Each change is written to preferences at once and the list is refreshed, so
     * the dialog needs no save button. It returns early when the model is missing or has no
     * filter.
     */
    private void showSortDialog() {
        int position = -1;
        if (mViewpager != null) {
            position = mViewpager.getCurrentItem();
        }

        if (position == -1) {
            return;
        }

        String fragmentTag = getTopFragmentTag();
        FilterDialogModel filterModel;
        // Detail screens use customFilterModel, so their sort choice is stored under the detail
        // keys rather than the tab's.
        if (!TextUtils.isEmpty(fragmentTag) && fragmentTag.startsWith("FRAGMENT_DETAIL_TRACK_")) {
            filterModel = customFilterModel;
        } else {
            filterModel = filterModels.get(position);
        }

        if (filterModel == null || !filterModel.isHasFilter()) {
            return;
        }

        final View dialogView = LayoutInflater.from(this).inflate(filterModel.getResLayoutDialogId(), null);
        final AppCompatCheckBox mCheckBox = dialogView.findViewById(R.id.cb_ascending);
        final RadioGroup mRadioGroup = dialogView.findViewById(R.id.radio_group);
        final String keyAscending = filterModel.getKeyAscending();
        final String keyFilterType = filterModel.getKeyFilterType();
        // viewIds and filterTypes are parallel arrays: index i pairs a radio button id with the
        // sort type value it stands for. The loop bound comes from filterTypes.
        final int[] viewIds = filterModel.getViewIds();
        final int[] filterTypes = filterModel.getFilterTypes();
        final int size = filterTypes.length;

        // Ascending defaults to true when nothing has been stored yet.
        mCheckBox.setChecked(PrefsHelper.getBoolean(this, keyAscending, true));
        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsHelper.putBoolean(this, keyAscending, isChecked);
            refreshCurrentList();
        });

        // Checks the button whose type equals the stored one. For example, with filterTypes {5, 6,
        // 7} and a stored 6, viewIds[1] is checked. If nothing matches, no button is checked. Both
        // listeners are attached after the initial state is set, so restoring it neither writes
        // preferences nor refreshes the list.
        int mFilterType = PrefsHelper.getInt(this, keyFilterType);
        for (int i = 0; i < size; i++) {
            if (filterTypes[i] == mFilterType) {
                AppCompatRadioButton mRadioButton = dialogView.findViewById(viewIds[i]);
                mRadioButton.setChecked(true);
                break;
            }
        }

        // A checked id not found in viewIds changes nothing.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            for (int j = 0; j < size; j++) {
                if (checkedId == viewIds[j]) {
                    PrefsHelper.putInt(this, keyFilterType, filterTypes[j]);
                    refreshCurrentList();
                    break;
                }
            }
        });

        MaterialDialog.Builder mBuilder = createDialogBuilder(R.string.title_sort_by, R.string.title_cancel, 0);
        mBuilder.customView(dialogView, true);
        // Kept in activeMaterialDialog so refreshCurrentList can close it after a change, and
        // onDestroy can too.
        activeMaterialDialog = mBuilder.build();
        activeMaterialDialog.show();
    }

    /**
     * Shows the member icon and label only for premium users, and hides the upgrade item for them.
     * memberRank is used one-based against MEMBER_ICONS and array_members, so rank 2 reads index 1
     * of both. It returns at once if the drawer view is not set up yet.
     */
    public void updateMemberInfo() {
        if (mNavigationView == null) {
            return;
        }

        int memberRank = PrefsHelper.getMemberType(this);
        final boolean isPremium = isPremium();
        if (isPremium) {
            memberImageView.setVisibility(View.VISIBLE);
            memberImageView.setImageResource(AppConstants.MEMBER_ICONS[memberRank - 1]);

            memberInfoText.setVisibility(View.VISIBLE);
            memberInfoText.setText(String.format(getString(R.string.info_premium_member), getResources().getStringArray(R.array.array_members)[memberRank - 1]));
        } else {
            memberImageView.setVisibility(View.GONE);
            memberInfoText.setVisibility(View.GONE);
        }

        Menu navMenu = mNavigationView.getMenu();
        // The upgrade item is looked up first, so a menu without it is skipped.
        if (navMenu.findItem(R.id.action_update_premium) != null) {
            navMenu.findItem(R.id.action_update_premium).setVisible(!isPremium);
        }
    }

    /**
     * Order matters here. The title and search flag are set before the action bar uses them.
     * customFilterModel and playlistManager exist before super runs. The is_online flag set here
     * is cleared in onExitConfirmed.
     */
    @Override
    public void setupViews() {
        PrefsHelper.putBoolean(this, "is_online", true);
        title = getString(R.string.title_home_screen);
        searchEnabled = true;

        homeIndicatorDrawable = getResources().getDrawable(R.drawable.ic_menu_white_24dp);
        setupActionBar();
        setupDrawer();

        setDoubleBackExitEnabled(true);

        // Type 11 matches the detail builder type used in openDetailFragment, and the layout is
        // the detail sort dialog.
        customFilterModel = new FilterDialogModel(11, R.layout.dialog_filter_detail_song);
        customFilterModel.setKeyFilterType("d_track_filter_type");
        customFilterModel.setKeyAscending("d_track_ascending_type");
        customFilterModel.setViewIds(AppConstants.DETAIL_FILTER_VIEW_IDS);
        customFilterModel.setFilterTypes(AppConstants.DETAIL_FILTER_TYPES);

        playlistManager = new PlaylistManager(this);

        super.setupViews();
        setupDragDrop();
    }

    /**
     * Paints the mini player with a gradient from the stored start and end colors, using the given
     * hex strings when nothing is stored. The gradient is skipped only when both colors come back
     * as 0.
     */
    @Override
    public void setupBackground() {
        super.setupBackground();

        if (mLayoutSmallControl != null) {
            int startColor = parseColor(PrefsHelper.getString(this, "start", "#ca42e2"));
            int endColor = parseColor(PrefsHelper.getString(this, "end", "#7115a6"));
            if (startColor != 0 || endColor != 0) {
                // The middle argument is 0, with the start and end colors on either side.
                GradientDrawable rectangleDrawable = createGradient(startColor, 0, endColor);
                mLayoutSmallControl.setBackground(rectangleDrawable);
            }
        }
    }

    /**
     * For each tab title i, this adds a tab, creates the fragment class TAB_FRAGMENT_CLASSES[i]
     * and configures it by TAB_TYPES[i]. Those arrays are read up to the title count, while the
     * filter arrays may be shorter. fragments and filterModels each gain exactly one entry per
     * tab, in tab order.
     */
    @Override
    protected YPYFragmentAdapter createPagerAdapter() {
        String[] titles = getResources().getStringArray(R.array.array_tab_titles);
        int titleLength = titles.length, filterLength = AppConstants.TAB_FILTER_TYPES.length;
        for (int i = 0; i < titleLength; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles[i]));

            Bundle arguments = new Bundle();
            YPYFragment fragment = (YPYFragment) getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), AppConstants.TAB_FRAGMENT_CLASSES[i]);
            // The Bundle is attached before it is filled. The configure_model entry is put into
            // this same object afterwards.
            fragment.setArguments(arguments);
            // Type 8 gets a simple config. Every other type gets a tab config, where only type 6
            // shows a header and only types 6 and 19 allow refresh.
            if (AppConstants.TAB_TYPES[i] == 8) {
                arguments.putParcelable("configure_model", YPYFragmentConfigModel.Builder.createSimpleBuilder(AppConstants.TAB_TYPES[i]).build());
            } else {
                YPYFragmentConfigModel.Builder builder = YPYFragmentConfigModel.Builder.createTabBuilder(AppConstants.TAB_TYPES[i]);
                builder.setShowHeader(AppConstants.TAB_TYPES[i] == 6);
                builder.setInTab(true);
                builder.setAllowRefresh(AppConstants.TAB_TYPES[i] == 6 || AppConstants.TAB_TYPES[i] == 19);
                arguments.putParcelable("configure_model", builder.build());
            }

            // Tabs past the end of TAB_FILTER_TYPES get a model with layout 0. A layout of 0
            // inside the range also leaves the keys, ids and types unset.
            if (i < filterLength) {
                FilterDialogModel filterModel = new FilterDialogModel(AppConstants.TAB_TYPES[i], AppConstants.TAB_FILTER_LAYOUTS[i]);
                if (AppConstants.TAB_FILTER_LAYOUTS[i] != 0) {
                    filterModel.setKeyFilterType(AppConstants.TAB_FILTER_TYPE_KEYS[i]);
                    filterModel.setKeyAscending(AppConstants.TAB_ASCENDING_KEYS[i]);
                    filterModel.setViewIds(AppConstants.TAB_FILTER_VIEW_IDS[i]);
                    filterModel.setFilterTypes(AppConstants.TAB_FILTER_TYPES[i]);
                }
                filterModels.add(filterModel);
            } else {
                FilterDialogModel filterModel = new FilterDialogModel(AppConstants.TAB_TYPES[i], 0);
                filterModels.add(filterModel);
            }

            // The casts rely on each tab type being backed by the matching fragment class.
            if (AppConstants.TAB_TYPES[i] == 1) {
                allSongFragment = (FragmentAllSong) fragment;
            } else if (AppConstants.TAB_TYPES[i] == 6) {
                playlistsFragment = (FragmentPlaylists) fragment;
            } else if (AppConstants.TAB_TYPES[i] == 19) {
                onlineMusicFragment = (FragmentOnlineMusic) fragment;
            }

            fragments.add(fragment);
        }

        return new YPYFragmentAdapter(getSupportFragmentManager(), fragments, mViewpager);
    }

    /**
     * Returns true only when it actually closed the drawer, so back handling can treat that as
     * consuming the press. Exceptions are printed and give false.
     */
    public boolean closeDrawerIfOpen() {
        try {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void openEqualizer() {
        startActivity(new Intent(this, SmartEqualizerActivity.class));
    }

    /**
     * Pushes the favorites list, list type 8, under TAG_FRAGMENT_MY_FAVORITE. updateTrack,
     * deleteTrack and notifyFavoriteChanged look up this tag.
     */
    public void openMyFavorites() {
        setActionBarTitle(getString(R.string.title_my_favorites));
        setContentVisible(true);
        closeSearch();

        setMenuItemVisible(R.id.action_filter, false);
        setMenuItemVisible(R.id.action_search, false);

        YPYFragmentConfigModel.Builder builder = YPYFragmentConfigModel.Builder.createListBuilder(8);
        builder.setShowHeader(false);
        builder.setAllowRefresh(false);
        builder.setTitle(getString(R.string.title_my_favorites));

        Bundle argument = new Bundle();
        openFragment("TAG_FRAGMENT_MY_FAVORITE", FragmentMyFavorite.class.getName(), argument, builder);
    }

    /**
     * Opens the premium plans over the tabs, under the tag TAG_FRAGMENT_PREMIUM.
     */
    public void openPremium() {
        setActionBarTitle(getString(R.string.title_update_premium));
        setContentVisible(true);
        closeSearch();

        setMenuItemVisible(R.id.action_filter, false);
        setMenuItemVisible(R.id.action_search, false);

        YPYFragmentConfigModel.Builder builder = YPYFragmentConfigModel.Builder.createSimpleBuilder(20);
        builder.setShowHeader(false);
        builder.setAllowRefresh(false);
        builder.setTitle(getString(R.string.title_update_premium));

        Bundle argument = new Bundle();
        openFragment("TAG_FRAGMENT_PREMIUM", FragmentPremium.class.getName(), argument, builder);
    }

    /**
     * Pushes the theme list, type 18, under TAG_FRAGMENT_THEMES, with filter and search hidden.
     */
    public void openThemes() {
        setActionBarTitle(getString(R.string.title_themes));
        setContentVisible(true);
        closeSearch();

        setMenuItemVisible(R.id.action_filter, false);
        setMenuItemVisible(R.id.action_search, false);

        YPYFragmentConfigModel.Builder builder = YPYFragmentConfigModel.Builder.createThemeBuilder(18);
        builder.setShowHeader(false);
        builder.setAllowRefresh(false);
        builder.setTitle(getString(R.string.title_themes));

        Bundle argument = new Bundle();
        openFragment("TAG_FRAGMENT_THEMES", FragmentThemes.class.getName(), argument, builder);
    }

    @Override
    public void setAppBarExpanded(boolean expanded) {
        if (playerPanelController == null || !playerPanelController.isExpanded()) {
            super.setAppBarExpanded(expanded);
        }
    }

    @Override
    public void setContentVisible(boolean isVisible) {
        setDrawerLocked(isVisible);
        super.setContentVisible(isVisible);
    }

    @Override
    public boolean handleBackKey() {
        if (playerPanelController.isExpanded()) {
            if (dragDropFragment != null) {
                if (dragDropFragment.onBackPressed()) {
                    return true;
                }
            }
        }

        if (playerPanelController.collapseSheet()) {
            return true;
        }

        if (closeDrawerIfOpen()) {
            return true;
        }

        return super.handleBackKey() || updateToolbarActions();
    }

    /**
     * When there is no support action bar, neither the lock mode nor the icon changes.
     */
    public void setDrawerLocked(boolean visible) {
        if (getSupportActionBar() != null) {
            if (visible) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                getSupportActionBar().setHomeAsUpIndicator(homeIndicator);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                getSupportActionBar().setHomeAsUpIndicator(homeIndicatorDrawable);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // ActionBarDrawerToggle has to receive configuration changes to keep its indicator in
        // step.
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        if (playlistManager != null) {
            playlistManager.destroy();
        }
        dismissMaterialDialog();

        if (playerPanelController != null) {
            playerPanelController.release();
        }

        if (filterModels != null) {
            filterModels.clear();
            filterModels = null;
        }

        super.onDestroy();
    }

    @Override
    public int getTabMode() {
        return TabLayout.MODE_SCROLLABLE;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_main;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        closeDrawerIfOpen();

        switch (menuItem.getItemId()) {
            case R.id.action_contact_us:
                // The mail subject joins the contact title and the app name, with an empty body.
                IntentHelper.sendEmail(this, "support@mail.example", getString(R.string.title_contact_us) + " - " + getString(R.string.app_name), "");
                break;
            case R.id.action_rate_me:
                // The store page address is built from this app's package name.
                IntentHelper.openUrl(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
                break;
            case R.id.action_more_apps:
                IntentHelper.openUrl(this, "https://play.google.com/store/apps/developer?id=ExampleDeveloper");
                break;
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_term_of_conditional:
                IntentHelper.openUrl(this, "http://www.site.example/terms-of-service/");
                break;
            case R.id.action_privacy_policy:
                IntentHelper.openUrl(this, "http://www.site.example/privacy-policy/");
                break;
            case R.id.action_my_favorite:
                openMyFavorites();
                break;
            case R.id.action_equalizer:
                openEqualizer();
                break;
            case R.id.action_sleep_timer:
                showSleepTimerDialog();
                break;
            case R.id.action_my_ringtone:
                openMyRingtones();
                break;
            case R.id.action_themes:
                openThemes();
                break;
            case R.id.action_update_premium:
                openPremium();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (fragmentStack != null && fragmentStack.size() == 0 && mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            } else {
                return handleBackKey();
            }
            return true;
        } else if (id == R.id.action_filter) {
            showSortDialog();
            return true;
        } else if (id == R.id.action_share) {
            shareApp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean hasBackHandlingFragment() {
        try {
            if (fragments != null && fragments.size() > 0) {
                int position = -1;
                if (mViewpager != null) {
                    position = mViewpager.getCurrentItem();
                }

                if (position >= 0) {
                    Fragment mFragment = fragments.get(position);
                    if (mFragment instanceof MusicListFragment) {
                        MusicListFragment mMusicListFragment = (MusicListFragment) mFragment;
                        if (mMusicListFragment.onBackPressed()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.hasBackHandlingFragment();
    }

    @Override
    public void onExitConfirmed() {
        super.onExitConfirmed();

        PrefsHelper.putBoolean(this, "is_online", false);
        if (!PlaybackManager.getInstance().hasTracks()) {
            DatabaseProvider.getInstance(getApplicationContext()).close();
        }
    }

    /**
     * The online tab loads again when the connection comes back.
     */
    @Override
    public void onConnectivityChanged(boolean connected) {
        // Nothing happens on disconnect, or when no tab is of the online type.
        if (connected && onlineMusicFragment != null) {
            onlineMusicFragment.refreshContent();
        }
    }

    @Override
    public void onRtlApplied() {
        // The mini player is mirrored after the base class applies the layout direction.
        super.onRtlApplied();

        if (playerPanelController != null) {
            playerPanelController.applyRtlLayout();
        }
    }

    /**
     * Shows the add-to-playlist dialog. The callback updates the playlists tab. For a playlist id
     * above 0, it also adds the track to the first pushed detail screen showing that playlist. A
     * null playlist yields id -1, so no detail screen is touched.
     */
    public void addToPlaylist(final TrackModel currentModel) {
        if (playlistManager != null) {
            playlistManager.showAddToPlaylistDialog(currentModel, playlist -> {
                if (playlistsFragment != null) {
                    playlistsFragment.addOrUpdateItem(playlist, true);
                }

                long playlistId = -1;
                if (playlist != null) {
                    playlistId = playlist.getId();
                }

                if (playlistId > 0) {
                    for (Fragment fragment : fragmentStack) {
                        if (fragment instanceof FragmentDetailTrack) {
                            FragmentDetailTrack fragmentDetailTrack = (FragmentDetailTrack) fragment;
                            if (fragmentDetailTrack.isPlaylistId(playlistId)) {
                                fragmentDetailTrack.addOrUpdateItem(currentModel, true);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onFragmentSelected(int position, int fragmentId) {
        super.onFragmentSelected(position, fragmentId);

        if (filterModels != null && filterModels.size() > 0) {
            setMenuItemVisible(R.id.action_filter, filterModels.get(position).isHasFilter());
        }
    }

    /**
     * Runs on the background executor from updateTrack. It returns the MediaLibrary result, and
     * false for an empty path or an exception. The favorites cache, type 8, is cleared when the
     * favorites screen held the track. The playlists tab reloads only when the manager reports a
     * playlist changed.
     */
    private boolean updateTrackFile(TrackModel trackModel, boolean needReloadFavorite) {
        try {
            String trackPath = trackModel.getPath();
            if (!TextUtils.isEmpty(trackPath)) {
                if (needReloadFavorite) {
                    cacheHelper.clearCache(8);
                }
                if (playlistManager != null && playlistManager.updateTrackInPlaylists(trackModel)) {
                    if (playlistsFragment != null) {
                        playlistsFragment.loadData(false);
                    }
                }
                return MediaLibrary.updateTrack(this, trackModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Under scoped storage the file check is skipped. Otherwise the path must be an existing
     * regular file. Audio details load in the background and are shown in a message dialog. Every
     * other path ends in the file error toast.
     */
    public void showTrackInfo(final TrackModel currentModel) {
        try {
            String trackPath = currentModel.getPath();
            if (!TextUtils.isEmpty(trackPath)) {
                File trackPathName = new File(trackPath);
                boolean isExists = PermissionHelper.isScopedStorage() || (trackPathName.exists() && trackPathName.isFile());

                if (isExists) {
                    showLoadingDialog();
                    AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
                        MediaLibrary.loadAudioInfo(currentModel);
                        final String trackInfo = currentModel.getShareStr(SmartMainActivity.this);
                        runOnUiThread(() -> {
                            hideProgressDialog();
                            showMessageDialog(R.string.title_file_info, trackInfo, R.string.title_close);
                        });
                    });
                    // Returning here keeps the error toast below from showing once the info is
                    // loading.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showShortToastRes(R.string.title_file_error);
    }

    /**
     * Removes the track from every open list on the UI thread, then from playback, then deletes
     * the file in the background. A favorites or ringtone screen reporting a removal marks its
     * cache to be cleared.
     */
    private void deleteTrack(TrackModel deleteTrackModel) {
        if (allSongFragment != null) {
            allSongFragment.removeItem(deleteTrackModel);
        }

        boolean needReloadFavorite = false;
        FragmentMyFavorite favoriteFragment = (FragmentMyFavorite) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_MY_FAVORITE");
        if (favoriteFragment != null) {
            needReloadFavorite = favoriteFragment.removeItem(deleteTrackModel);
        }

        if (playlistsFragment != null) {
            playlistsFragment.loadData(false);
        }

        boolean needReloadRingtone = false;
        FragmentDetailTrack fragmentDetailTrack = (FragmentDetailTrack) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_MY_RINGTONE");
        if (fragmentDetailTrack != null) {
            needReloadRingtone = fragmentDetailTrack.removeItem(deleteTrackModel);
        }

        // This is read before removeTrack, because the track can no longer be matched once it has
        // been removed.
        boolean isCurrentDetailTrack = PlaybackManager.getInstance().isCurrentTrack(deleteTrackModel.getId());
        boolean removeTrackSuccess = PlaybackManager.getInstance().removeTrack(deleteTrackModel);
        // Only after a successful removal: if tracks remain, the player list refreshes and
        // playback skips ahead if the deleted track was playing. If none remain, the service is
        // stopped.
        if (removeTrackSuccess) {
            if (PlaybackManager.getInstance().hasTracks()) {
                if (dragDropFragment != null) {
                    dragDropFragment.onPlaylistChanged();
                }

                if (isCurrentDetailTrack) {
                    startMusicService(".action.ACTION_NEXT", 0);
                }
            } else {
                startMusicService(".action.ACTION_STOP", 0);
            }
        }

        showLoadingDialog();
        boolean finalNeedReloadFavorite = needReloadFavorite;
        boolean finalNeedReloadRingtone = needReloadRingtone;
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
            boolean success = deleteTrackFile(deleteTrackModel, finalNeedReloadFavorite, finalNeedReloadRingtone);
            runOnUiThread(() -> {
                hideProgressDialog();
                if (success) {
                    showShortToastRes(R.string.info_deleted_success);
                }
            });
        });
    }

    /**
     * Hides the keyboard and expands the app bar. An online track with no connection shows a toast
     * and plays nothing. Choosing the track that is already current does nothing. Otherwise the
     * playlist is handed to the player inside runWithInterstitial under the song_count key with 5.
     */
    public void playTrackList(ArrayList<TrackModel> trackModels, TrackModel currentModel) {
        if (searchView != null) {
            DeviceUtils.hideKeyboard(this, searchView);
        }
        setAppBarExpanded(true);
        if (!DeviceUtils.isOnline(this) && currentModel.isOnlineMusic()) {
            showLongToastRes(R.string.info_lose_internet);
            return;
        }

        AbstractModel current = PlaybackManager.getInstance().getCurrentModel();
        if (current == null || !current.equals(currentModel)) {
            runWithInterstitial("song_count", 5, () -> {
                if (playerPanelController != null) {
                    playerPanelController.setPlaylist(trackModels, currentModel);
                }
            });
        }
    }

    /**
     * On save, an empty name shows a toast. A name that differs ignoring case renames the track
     * and runs updateTrack. A change of case only, such as "Rock" to "rock", is ignored.
     */
    private void editSongName(final TrackModel currentModel) {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_song, null);
        final AppCompatEditText mEditText = dialogView.findViewById(R.id.ed_song);
        mEditText.setText(currentModel.getName());

        MaterialDialog.Builder mBuilder = createDialogBuilder(R.string.title_edit_song, R.string.title_save, R.string.title_cancel);
        mBuilder.customView(dialogView, true);
        mBuilder.onPositive((dialog, which) -> {
            try {
                String newTrackName = Objects.requireNonNull(mEditText.getText()).toString();
                if (TextUtils.isEmpty(newTrackName)) {
                    showShortToastRes(R.string.info_empty);
                } else {
                    if (!newTrackName.equalsIgnoreCase(currentModel.getName())) {
                        currentModel.setName(newTrackName);
                        updateTrack(currentModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        final MaterialDialog mDialog = mBuilder.build();
        // The dialog is shown only when it has a window. The keyboard is forced visible and the
        // field focused so typing can start at once.
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            mDialog.show();
            mEditText.requestFocus();
        }
    }

    /**
     * If the player sheet is expanded, it is collapsed and its fragment told of a back press. In
     * that case runWithInterstitial gets 0 instead of 5 under the cat_count key.
     */
    public void openGroupDetail(final int mType, final GroupModel currentModel) {
        boolean allowInterstitial = true;
        if (playerPanelController != null && playerPanelController.isExpanded()) {
            playerPanelController.collapseSheet();
            allowInterstitial = false;
            if (dragDropFragment != null) {
                dragDropFragment.onBackPressed();
            }
        }

        runWithInterstitial("cat_count", allowInterstitial ? 5 : 0, () -> {
            showGroupFragment(mType, currentModel);
        });
    }

    /**
     * Opens a detail list for a group. The image is the group's file path if set, else its artwork
     * URI. The filter field depends on the type: 3 sets the artist id, 2 or 17 the album id, 4 the
     * genre id, and 5 the folder path. Any other type sets no field.
     */
    public void showGroupFragment(int mType, GroupModel currentModel) {
        setActionBarTitle(currentModel.getName());
        setContentVisible(true);

        FilterTrackModel filter = new FilterTrackModel();
        filter.setTitle(currentModel.getName());

        if (!TextUtils.isEmpty(currentModel.getImage())) {
            filter.setImg(Uri.fromFile(new File(currentModel.getImage())));
        } else {
            filter.setImg(currentModel.getUriArtWork());
        }

        if (mType == 3) {
            filter.setArtistId(currentModel.getId());
        } else if (mType == 2 || mType == 17) {
            filter.setAlbumId(currentModel.getId());
        } else if (mType == 4) {
            filter.setGenreId(currentModel.getId());
        } else if (mType == 5) {
            filter.setFolderPath(currentModel.getFolderPath());
        }

        openDetailFragment(filter, currentModel.getName());
    }

    /**
     * Sets the playlist id, so openDetailFragment hides the filter for any id other than 0.
     */
    public void openPlaylist(PlaylistModel model) {
        setActionBarTitle(model.getName());
        setContentVisible(true);

        FilterTrackModel filter = new FilterTrackModel();
        filter.setTitle(model.getName());
        filter.setResImg(R.drawable.ic_playlist_rect_default);
        filter.setPlaylistId(model.getId());

        openDetailFragment(filter, model.getName());
    }

    /**
     * The playlist id passed in drives menu visibility in openDetailFragment. For example, -1
     * hides both filter and search.
     */
    public void openSpecialPlaylist(final int typeTitle, final int typeIcon, final int typeBg, long playlistId) {
        setActionBarTitleRes(typeTitle);
        setContentVisible(true);

        FilterTrackModel filter = new FilterTrackModel();
        filter.setResIconImg(typeIcon);
        filter.setResBgImg(typeBg);
        filter.setTitle(getString(typeTitle));
        filter.setPlaylistId(playlistId);

        openDetailFragment(filter, getString(typeTitle));
    }

    public void showTrackOptionsSimple(final TrackModel currentModel, final boolean canEdit) {
        showTrackOptions(currentModel, null, canEdit);
    }

    /**
     * Pushes a FragmentDetailTrack of type 11 tagged by the filter's hash code. A hash of 12345
     * gives FRAGMENT_DETAIL_TRACK_12345, and a hash of 0 gives the bare prefix. Filters with equal
     * hashes share a tag, and refreshCurrentList and showSortDialog find these screens by the
     * prefix.
     */
    private void openDetailFragment(FilterTrackModel filter, String title) {
        closeSearch();

        // For example, playlist id 0 shows filter and search. Id 7 hides filter and shows search.
        // Id -2 hides both.
        setMenuItemVisible(R.id.action_filter, filter.getPlaylistId() == 0);
        setMenuItemVisible(R.id.action_search, filter.getPlaylistId() >= 0);

        YPYFragmentConfigModel.Builder builder = YPYFragmentConfigModel.Builder.createDetailBuilder(11);
        builder.setShowHeader(false);
        builder.setAllowRefresh(false);
        builder.setTitle(title);

        Bundle argument = new Bundle();
        argument.putParcelable("ob_model", filter);

        int hashCode = filter.hashCode();
        String fragmentTag = hashCode != 0 ? "FRAGMENT_DETAIL_TRACK_" + hashCode : "FRAGMENT_DETAIL_TRACK_";
        openFragment(fragmentTag, FragmentDetailTrack.class.getName(), argument, builder);
    }

    /**
     * Runs on the background executor from deleteTrack. The cache changes happen for any non-empty
     * path. The file is deleted only if it exists as a regular file, and the result is true only
     * when that delete succeeds. The MediaStore row is removed only on success, while playlists
     * are cleaned whenever the file existed.
     */
    private boolean deleteTrackFile(TrackModel model, boolean needReloadFavorite, boolean needReloadRingtone) {
        boolean success = false;
        try {
            String trackPath = model.getPath();
            if (!TextUtils.isEmpty(trackPath)) {
                // 8 is the favorites list type, 12 the ringtones list type. The track leaves the
                // stored favourites whether or not My favourites is open.
                ArrayList<TrackModel> favorites = cacheHelper.getCachedList(8);
                cacheHelper.removeItem(favorites, model.getId());
                cacheHelper.saveCachedList(8, favorites);
                if (needReloadFavorite) {
                    cacheHelper.clearCache(8);
                }
                if (needReloadRingtone) {
                    cacheHelper.clearCache(12);
                }

                File deleteFile = new File(trackPath);
                if (deleteFile.exists() && deleteFile.isFile()) {
                    success = deleteFile.delete();
                    if (success) getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + " = ?", new String[]{trackPath});
                    if (playlistManager != null) {
                        playlistManager.removeTrackFromAllPlaylists(model.getId());
                    }
                    return success;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public void notifyFavoriteChanged(long trackId, boolean isFavorite) {
        super.notifyFavoriteChanged(trackId, isFavorite);

        if (allSongFragment != null) {
            allSongFragment.updateFavoriteState(trackId, isFavorite);
        }
        if (onlineMusicFragment != null && trackId < 0) {
            onlineMusicFragment.updateFavoriteState(trackId, isFavorite);
        }
        if (dragDropFragment != null) {
            dragDropFragment.updateFavoriteState(trackId, isFavorite);
        }
        runOnUiThread(() -> {
            FragmentMyFavorite favoriteFragment = (FragmentMyFavorite) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_MY_FAVORITE");
            if (favoriteFragment != null) {
                favoriteFragment.refreshFavorites();
            }

            showShortToastRes(isFavorite ? R.string.info_add_song_favorite : R.string.info_remove_song_favorite);
        });
    }

    /**
     * Only group type 3 gets a sheet, and it has a single item. Item -6 opens openArtistAlbums for
     * that group.
     */
    public void showGroupOptions(final GroupModel currentModel, int groupType) {
        if (groupType != 3) {
            return;
        }

        OptionsMenuBuilder menuBuilder = new OptionsMenuBuilder(this, R.style.AppTheme_BottomSheetDialog);
        menuBuilder.setMode(0);
        menuBuilder.setBackgroundColor(getResources().getColor(R.color.dialog_bg_color));
        menuBuilder.setItemTextColor(getResources().getColor(R.color.dialog_color_text));
        menuBuilder.setDividerBackground(R.drawable.dialog_divider);
        menuBuilder.setExpandOnStart(true);
        menuBuilder.setAccentColor(getResources().getColor(R.color.dialog_color_accent));
        menuBuilder.setItemClickListener(menuItem -> {
            if (menuItem.getItemId() == -6) {
                openArtistAlbums(currentModel);
            }
        });
        menuBuilder.addTitleItem(R.string.title_options);
        menuBuilder.addDividerItem();
        menuBuilder.addItem(-6, R.string.title_show_album_artist, loadDrawable(R.drawable.ic_menu_album_24dp));
        optionsDialog = menuBuilder.createDialog();
        // Cancelling the sheet clears optionsDialog through dismissOptionsDialog.
        optionsDialog.setOnCancelListener(dialog -> dismissOptionsDialog());
        optionsDialog.show();
    }

    /**
     * Pushes a FragmentGroup of type 17 with the group id stored as a long under ob_model. The
     * filter item is hidden, and updateToolbarActions keeps it hidden while the
     * TAG_FRAGMENT_DETAIL_ARTIST_ALBUM tag is on top.
     */
    public void openArtistAlbums(GroupModel currentModel) {
        setActionBarTitle(currentModel.getName());
        setContentVisible(true);
        setMenuItemVisible(R.id.action_filter, false);

        YPYFragmentConfigModel.Builder builder = YPYFragmentConfigModel.Builder.createDetailBuilder(17);
        builder.setShowHeader(false);
        builder.setAllowRefresh(false);
        builder.setTitle(currentModel.getName());

        Bundle argument = new Bundle();
        argument.putLong("ob_model", currentModel.getId());

        openFragment("TAG_FRAGMENT_DETAIL_ARTIST_ALBUM", FragmentGroup.class.getName(), argument, builder);
    }

    /**
     * Builds the track options sheet from the track's state and the list it was opened from. A
     * missing filter counts as playlist id 0 with no artist or album filter.
     */
    public void showTrackOptions(final TrackModel currentModel, final FilterTrackModel filterTrackModel, final boolean canEdit) {
        long mPlaylistId = filterTrackModel != null ? filterTrackModel.getPlaylistId() : 0;

        OptionsMenuBuilder menuBuilder = new OptionsMenuBuilder(this, R.style.AppTheme_BottomSheetDialog);
        menuBuilder.setMode(0);
        menuBuilder.setBackgroundColor(getResources().getColor(R.color.dialog_bg_color));
        menuBuilder.setItemTextColor(getResources().getColor(R.color.dialog_color_text));
        menuBuilder.setDividerBackground(R.drawable.dialog_divider);
        menuBuilder.setExpandOnStart(true);
        menuBuilder.setAccentColor(getResources().getColor(R.color.dialog_color_accent));
        menuBuilder.setItemClickListener(menuItem -> {
            // The sheet is closed before acting, so a dialog opened by the action does not sit
            // under it.
            dismissOptionsDialog();

            switch (menuItem.getItemId()) {
                case -3:
                    shareTrack(currentModel);
                    break;
                case -4:
                    addToPlaylist(currentModel);
                    break;
                case -8:
                    removeFromPlaylist(currentModel, mPlaylistId);
                    break;
                // Both ids go to openArtistOrAlbum, which tells them apart: -6 means album and
                // anything else means artist.
                case -6:
                case -5:
                    openArtistOrAlbum(currentModel, menuItem.getItemId());
                    break;
                case -10:
                    editSongName(currentModel);
                    break;
                case -2:
                    confirmDeleteSong(currentModel);
                    break;
                case -17:
                    if (playerPanelController != null) {
                        playerPanelController.addToQueue(currentModel, false);
                    }
                    break;
                case -18:
                    if (playerPanelController != null) {
                        playerPanelController.addToQueue(currentModel, true);
                    }
                    break;
                case -12:
                    setRingtoneOrNotification(RingtoneManager.TYPE_RINGTONE, currentModel);
                    break;
                case -13:
                    setRingtoneOrNotification(RingtoneManager.TYPE_NOTIFICATION, currentModel);
                    break;
                case -11:
                    showTrackInfo(currentModel);
                    break;
                default:
                    break;
            }
        });
        menuBuilder.addTitleItem(R.string.title_options);
        menuBuilder.addDividerItem();

        // Add to queue appears only when the track is not queued, and play next only when it is
        // not already next.
        boolean isInTheNext = PlaybackManager.getInstance().isNextTrack(currentModel.getId());

        boolean isInList = PlaybackManager.getInstance().isInQueue(currentModel.getId());
        if (!isInList) {
            menuBuilder.addItem(-17, R.string.title_add_queue, loadDrawable(R.drawable.ic_menu_add_queue_24dp));
        }

        if (!isInTheNext) {
            menuBuilder.addItem(-18, R.string.title_play_next, loadDrawable(R.drawable.ic_menu_play_next_24dp));
        }

        // Inside a playlist, shown by an id above 0, the sheet offers removal from it instead of
        // adding to a playlist.
        if (mPlaylistId > 0) {
            menuBuilder.addItem(-8, R.string.title_remove_from_playlist, loadDrawable(R.drawable.ic_menu_remove_from_list_24dp));
        } else {
            menuBuilder.addItem(-4, R.string.title_add_playlist, loadDrawable(R.drawable.ic_menu_playlist_add_24dp));
        }

        // Go to artist or album is skipped when the list is already filtered by one, and when the
        // track has no id above 0 for it.
        if (filterTrackModel == null || filterTrackModel.getArtistId() == 0) {
            if (currentModel.getArtistId() > 0) {
                menuBuilder.addItem(-5, R.string.title_go_to_artist, loadDrawable(R.drawable.ic_menu_artist_24dp));
            }
        }

        if (filterTrackModel == null || filterTrackModel.getAlbumId() == 0) {
            if (currentModel.getAlbumId() > 0) {
                menuBuilder.addItem(-6, R.string.title_go_to_album, loadDrawable(R.drawable.ic_menu_album_24dp));
            }
        }

        // Ringtone, notification, info and share need a track id above 0.
        if (currentModel.getId() > 0) {
            menuBuilder.addItem(-12, R.string.title_set_as_ringtone, loadDrawable(R.drawable.ic_menu_ringtone_24dp));
            menuBuilder.addItem(-13, R.string.title_set_as_notification, loadDrawable(R.drawable.ic_menu_notification_24dp));

            menuBuilder.addItem(-11, R.string.title_song_info, loadDrawable(R.drawable.ic_menu_info_24dp));
            menuBuilder.addItem(-3, R.string.title_share, loadDrawable(R.drawable.ic_menu_share_24dp));
        }

        // Edit and delete appear only without scoped storage. Edit also needs canEdit and a track
        // that is not a ringtone. Delete needs canEdit or an open ringtone screen.
        if (!PermissionHelper.isScopedStorage()) {
            if (!currentModel.isRingtone()) {
                if (canEdit) {
                    menuBuilder.addItem(-10, R.string.title_edit_song, loadDrawable(R.drawable.ic_menu_edit_24dp));
                }
            }

            if (canEdit || getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_MY_RINGTONE") != null) {
                menuBuilder.addItem(-2, R.string.title_delete, loadDrawable(R.drawable.ic_menu_delete_24dp));
            }
        }

        optionsDialog = menuBuilder.createDialog();
        optionsDialog.setOnCancelListener(dialog -> dismissOptionsDialog());
        optionsDialog.show();
    }

    /**
     * After the manager reports success, the track is removed from the top screen only if that is
     * a detail track screen. Only when that removal succeeds is the toast shown and the playlists
     * tab's count lowered by 1.
     */
    private void removeFromPlaylist(final TrackModel currentModel, final long playlistId) {
        if (playlistManager != null) {
            playlistManager.removeTrackFromPlaylist(playlistId, currentModel.getId(), isSuccess -> {
                if (isSuccess) {
                    String fragmentTag = getTopFragmentTag();
                    if (!TextUtils.isEmpty(fragmentTag)) {
                        Fragment topFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                        if ((topFragment instanceof FragmentDetailTrack) && ((FragmentDetailTrack) topFragment).removeItem(currentModel)) {
                            showShortToastRes(R.string.info_deleted_success);
                            if (playlistsFragment != null) {
                                playlistsFragment.updateTrackCount(playlistId, -1);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a GroupModel through resourceLoader: for -6 an album from the track's album id and
     * name, otherwise an artist from the track's artist id and name. Both get the track's album id
     * as the first album id. A result id of 0 or less, or an error, shows a not-found toast.
     * Otherwise openGroupDetail opens it with type 2 for an album or 3 for an artist.
     */
    public void openArtistOrAlbum(final TrackModel currentModel, final int mActionId) {
        showLoadingDialog();
        final Observable<GroupModel> task = resourceLoader.loadAsync(() -> {
            GroupModel groupModel;
            if (mActionId == -6) {
                groupModel = new GroupModel(currentModel.getAlbumId(), currentModel.getAlbum());
                // A name equal to the platform's MediaStore.UNKNOWN_STRING is replaced with the
                // localized unknown label.
                if (currentModel.getAlbum() != null && currentModel.getAlbum().equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
                    groupModel.setName(getString(R.string.title_unknown_album));
                }
            } else {
                groupModel = new GroupModel(currentModel.getArtistId(), currentModel.getArtist());
                if (currentModel.getArtist() != null && currentModel.getArtist().equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
                    groupModel.setName(getString(R.string.title_unknown_artist));
                }
            }
            groupModel.setFirstAlbumId(currentModel.getAlbumId());
            return groupModel;
        });

        resourceLoader.subscribe(task, new DisposableObserver<GroupModel>() {
            @Override
            public void onNext(GroupModel tGroupModel) {
                hideProgressDialog();
                if (tGroupModel == null || tGroupModel.getId() <= 0) {
                    //not found
                    showShortToastRes(mActionId == -6 ? R.string.info_not_found_album : R.string.info_not_found_artist);
                } else {
                    if (mActionId == -6) {
                        openGroupDetail(2, tGroupModel);
                    } else {
                        openGroupDetail(3, tGroupModel);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                showShortToastRes(mActionId == -6 ? R.string.info_not_found_album : R.string.info_not_found_artist);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
