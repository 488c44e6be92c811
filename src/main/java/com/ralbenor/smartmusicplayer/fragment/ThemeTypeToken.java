/*
 * Gson TypeToken that captures the generic type PagedList<ThemeModel> for parsing. Its constructor
 * ignores the fragment argument.
 */
package com.ralbenor.smartmusicplayer.fragment;

import com.ralbenor.smartmusicplayer.model.ThemeModel;
import com.ralbenor.smartmusicplayer.ypylibs.model.PagedList;
import com.google.gson.reflect.TypeToken;

class ThemeTypeToken extends TypeToken<PagedList<ThemeModel>> {

    ThemeTypeToken(FragmentThemes fragmentThemes) {
        super();
    }
}
