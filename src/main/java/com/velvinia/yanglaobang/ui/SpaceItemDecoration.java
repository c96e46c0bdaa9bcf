/*
 * Gives every list item the same inset on all four sides.
 */
package com.velvinia.yanglaobang.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距：每项四周各留一半间距，相邻两项之间为整个间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;

    public SpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Two neighbours' halves add up to the full space, but outer edges get only half; space 20
        // gives 10 per side, and an odd 15 gives 7 per side and 14 between.
        outRect.set(mSpace / 2, mSpace / 2, mSpace / 2, mSpace / 2);
    }
}
