/*
 * Builds a full-screen, two-pane picker with a list of categories and a list of the service types
 * in the selected category. Tapping a category rebuilds the type list from that category's entry
 * in categoryList. Tapping a type passes its name and id to the host activity's fresh method. The
 * no-limit view sends its clicks to the listener the caller supplies.
 */
package com.velvinia.yanglaobang.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.PopupwindowCategoryAdapter;
import com.velvinia.yanglaobang.adapter.PopupwindowTypeAdapter;
import com.velvinia.yanglaobang.model.CategoryModel;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.worker.WorkerListActivity;

import java.util.ArrayList;

public class PopupWindowServiceType extends PopupWindow {
    /**
     * Host activity, used for inflation and layout managers, and cast to CompanyListActivity or
     * WorkerListActivity when a type is picked.
     */
    private Activity mActivity;
    private RecyclerView mRvTypeList;
    private PopupwindowTypeAdapter adapter;
    private ArrayList<CategoryModel> categoryList;
    private PopupwindowCategoryAdapter categoryAdapter;
    private RecyclerView mRvCategoryList;
    private View.OnClickListener onClickListener;

    /**
     * categoryModels must hold at least one entry, because initView builds the type list for index
     * 0 straight away.
     */
    public PopupWindowServiceType(Activity context, ArrayList<CategoryModel> categoryModels, View.OnClickListener mOnClickListener) {
        this.mActivity = context;
        this.categoryList = categoryModels;
        this.onClickListener = mOnClickListener;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_service_type, null);
        mRvTypeList = (RecyclerView) view.findViewById(R.id.rvTypeList);
        mRvCategoryList = (RecyclerView) view.findViewById(R.id.rvCategoryList);
        // Only the no-limit view uses the caller's listener; a type pick goes through fresh
        // instead.
        view.findViewById(R.id.tvNoLimit).setOnClickListener(onClickListener);
        initLeftRecyclerView();
        // Shows the first category's types before any category has been tapped.
        initRecyclerView(0);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setBackgroundDrawable(null);
    }

    private void initLeftRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        mRvCategoryList.setLayoutManager(manager);
        categoryAdapter = new PopupwindowCategoryAdapter(mActivity, categoryList);
        categoryAdapter.setOnItemClickListener(new PopupwindowCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The old type adapter is dropped, and initRecyclerView attaches a new layout
                // manager and adapter; the tapped row picks the category, so tapping the third row
                // shows the types of categoryList.get(2).
                adapter = null;
                initRecyclerView(position);
            }
        });
        mRvCategoryList.setAdapter(categoryAdapter);
    }

    /**
     * index is captured by the click listener, so each rebuilt adapter keeps reading types from
     * the category it was built for.
     */
    private void initRecyclerView(final int index) {
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        mRvTypeList.setLayoutManager(manager);
        adapter = new PopupwindowTypeAdapter(mActivity, categoryList.get(index).getTypeList());
        adapter.setOnItemClickListener(new PopupwindowTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The host is matched by its fully qualified class name: an exact match on
                // CompanyListActivity refreshes that screen, and any other host is cast to
                // WorkerListActivity, so the popup may only be shown from one of those two
                // activities.
                String packname = mActivity.getClass().getName();
                if (("com.velvinia.yanglaobang.company.CompanyListActivity").equals(packname)) {
                    ((CompanyListActivity) mActivity).fresh(categoryList.get(index).getTypeList().get(position).getName(), categoryList.get(index).getTypeList().get(position).getId());
                } else {
                    ((WorkerListActivity) mActivity).fresh(categoryList.get(index).getTypeList().get(position).getName(), categoryList.get(index).getTypeList().get(position).getId());
                }
            }
        });

        mRvTypeList.setAdapter(adapter);
    }


}
