/*
 * Lists the themes parsed from the themes.json asset, using the generic type from ThemeTypeToken,
 * in a grid with layout argument 3 and tiles sized by itemWidth. Tapping a theme saves it with
 * PrefsHelper, redraws the list and reapplies the activity background.
 */
package com.ralbenor.smartmusicplayer.fragment;

import com.ralbenor.smartmusicplayer.adapter.ThemeAdapter;
import com.ralbenor.smartmusicplayer.model.ThemeModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.MediaLibrary;
import unnamed.PrefsHelper;

public class FragmentThemes extends MusicListFragment<ThemeModel>
{

    @Override
    public Observable<PagedList<ThemeModel>> createSource()
    {
        return mMainActivity.resourceLoader.loadAsync(() ->
        {
            Type type = new ThemeTypeToken(this).getType();
            return MediaLibrary.loadJsonFromAssets(mMainActivity, "themes.json", type);
        });
    }

    @Override
    public void setupContent()
    {
        configureLayout(3);
    }

    @Override
    public BaseRecyclerAdapter createAdapter(ArrayList<ThemeModel> data)
    {
        final ThemeAdapter adapter = new ThemeAdapter(mMainActivity, data, itemWidth);
        adapter.setOnItemClickListener(theme ->
        {
            // The theme is saved before the redraw and setupBackground, so both run after the new
            // choice is stored.
            PrefsHelper.saveTheme(mMainActivity, theme);
            notifyData();
            mMainActivity.setupBackground();
        });
        return adapter;
    }
}
