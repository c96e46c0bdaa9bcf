/*
 * Drop-down menu built on a focusable PopupWindow holding a triangle indicator view above a
 * ListView of titles. setMenuList keeps the MenuItem list and fills the ListView with their titles
 * in the same order, so one row position indexes both. A row tap dismisses the popup, then passes
 * the matching MenuItem and its id to the listener; show places the popup below an anchor.
 */
package com.velvinia.yanglaobang.popmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velvinia.yanglaobang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单：在锚点下方弹出，顶部一个指向锚点的三角，下面是菜单标题列表
 */
public class DropPopMenu {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mTriangle;
    private ListView mListView;
    /**
     * Empty until setMenuList, so the list view has no adapter and no rows before then.
     */
    private List<MenuItem> mMenuList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem);
    }

    @SuppressLint("InflateParams")
    public DropPopMenu(Context context) {
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.drop_pop_menu, null);
        mTriangle = contentView.findViewById(R.id.vTriangle);
        mListView = contentView.findViewById(R.id.lvMenu);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the callback, so a listener that opens another popup or screen
                // finds this menu already closed.
                mPopupWindow.dismiss();
                if (mOnItemClickListener != null) {
                    // Passes the MenuItem's own getId in place of the ListView row id.
                    mOnItemClickListener.onItemClick(parent, view, position, mMenuList.get(position).getId(), mMenuList.get(position));
                }
            }
        });
        // Focusable, so the popup takes key focus and the back key closes it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 透明背景使点击菜单外部时关闭
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * @param colorRes 三角的颜色资源id
     */
    public void setTriangleIndicatorViewColor(int colorRes) {
        Path path = new Path();
        // Path on a 16 by 8 grid: apex at (8,0), base from (16,8) to (0,8), an upward triangle
        // that PathShape scales to the view's bounds.
        path.moveTo(8, 0);
        path.lineTo(16, 8);
        path.lineTo(0, 8);
        path.close();
        ShapeDrawable triangle = new ShapeDrawable(new PathShape(path, 16, 8));
        triangle.getPaint().setColor(mContext.getResources().getColor(colorRes));
        mTriangle.setBackground(triangle);
    }

    /**
     * @param colorRes 菜单列表的背景颜色资源id
     */
    public void setBackgroundColor(int colorRes) {
        mListView.setBackgroundResource(colorRes);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setMenuList(List<MenuItem> menuList) {
        // Kept by reference for click lookup while the titles are copied once, so later edits to
        // the passed list change lookups but not the shown titles.
        mMenuList = menuList;
        List<String> titles = new ArrayList<>();
        for (MenuItem item : menuList) {
            titles.add(item.getTitle());
        }
        mListView.setAdapter(new ArrayAdapter<>(mContext, R.layout.drop_pop_menu_item, titles));
    }

    public void show(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
    }
}
