/*
 * ButterKnife-style binding that stores the required view_pager_drag_drop view in
 * FragmentDragDrop.mViewPager. unbind nulls the target and the field exactly once and throws
 * IllegalStateException when called again. There is no superclass binding to chain to.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.ralbenor.smartmusicplayer.R;
import com.ralbenor.smartmusicplayer.ypylibs.view.YPYViewPager;

import butterknife.internal.Utils;

public class FragmentDragDrop_ViewBinding implements Unbinder
{
    private FragmentDragDrop target;

    public FragmentDragDrop_ViewBinding(final FragmentDragDrop target, View source)
    {
        this.target = target;

        // Fields
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_drag_drop, "field 'mViewPager'", YPYViewPager.class);
    }

    @Override
    public void unbind()
    {
        FragmentDragDrop target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        else
        {
            // The target reference is cleared before the field, so any later unbind call takes the
            // exception branch above.
            this.target = null;

            // Fields
            target.mViewPager = null;

        }
    }
}
