/*
 * ButterKnife-style binding for FragmentDragDropList: the superclass binding runs first, then
 * btn_back is looked up as an AppCompatTextView and stored in mBtnBack. unbind clears that field
 * before calling the superclass unbind, and a second unbind throws IllegalStateException.
 */
package com.ralbenor.smartmusicplayer.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralbenor.smartmusicplayer.R;

import butterknife.internal.Utils;

public class FragmentDragDropList_ViewBinding extends MusicListFragment_ViewBinding
{
    private FragmentDragDropList target;

    public FragmentDragDropList_ViewBinding(FragmentDragDropList target, View source)
    {
        super(target, source);

        this.target = target;

        // Fields
        target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", AppCompatTextView.class);
    }

    @Override
    public void unbind()
    {
        FragmentDragDropList target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        else
        {
            this.target = null;

            // Fields
            target.mBtnBack = null;

            super.unbind();
        }
    }
}
