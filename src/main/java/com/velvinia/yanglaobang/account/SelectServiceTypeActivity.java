/*
 * Loads the service category tree from the server and lets the user pick one service type, which
 * is handed back to the caller. getData posts a signed "service.cart.list" request. On success it
 * parses each category and its "children" into CategoryModel and TypeModel objects in
 * categoryList, attaches the left category list, and shows the first category's types in the
 * right-hand grid. Tapping a category rebuilds the grid for that index. Tapping a type writes its
 * name and id into the launching intent, sets RESULT_OK and finishes. Both lists read from the
 * shared categoryList, which getData fills once, from onCreate.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.CategoryAdapter;
import com.velvinia.yanglaobang.adapter.TypeAdapter;
import com.velvinia.yanglaobang.model.CategoryModel;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SelectServiceTypeActivity extends BaseActivity {
    @ViewInject(R.id.rvCategoryList)
    private RecyclerView mRvCategoryList;
    @ViewInject(R.id.rvTypeList)
    private RecyclerView mRvTypeList;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    private CategoryAdapter categoryAdapter;
    private TypeAdapter adapter;
    private Context mContext;
    /**
     * Category taps and type taps index straight into this list, so its order must match the rows
     * the category adapter displays.
     */
    private ArrayList<CategoryModel> categoryList = new ArrayList<CategoryModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service_type);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.service_type));
        // Without a network the request is skipped, and both lists stay empty because their
        // adapters are only created in the success callback.
        if (isNetworkAvaliable(this)) {
            getData();
        }
    }

    /**
     * Attaches a vertical list backed by categoryList. It is called once, after parsing, so it
     * shows every category added by then.
     */
    private void initLeftRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvCategoryList.setLayoutManager(linearLayoutManager);
        categoryAdapter = new CategoryAdapter(this, categoryList);
        categoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, final int index) {
                // Each tap discards the current type adapter and builds a new grid and adapter for
                // the tapped index, rather than swapping data into the existing adapter.
                adapter = null;
                initRecyclerView(index);
            }

        });
        mRvCategoryList.setAdapter(categoryAdapter);
    }

    /**
     * Shows the types of the category at index in a three-column grid. For example, index 0 is the
     * first category in the parsed response.
     */
    private void initRecyclerView(final int index) {
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(mContext, 3,
                LinearLayoutManager.VERTICAL, false);
        mRvTypeList.setLayoutManager(gridLayoutManager);
        adapter = new TypeAdapter(this, categoryList.get(index).getTypeList());
        adapter.setOnItemClickListener(new TypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The launching intent is reused as the result, so the caller gets back its own
                // extras plus the chosen type's "name" and "sub_id". index was captured when this
                // grid was built, so the type is always looked up in the category the grid shows.
                Intent intent = getIntent();
                intent.putExtra("name", categoryList.get(index).getTypeList().get(position).getName());
                intent.putExtra("sub_id", categoryList.get(index).getTypeList().get(position).getId());
                setResult(RESULT_OK, intent);
                finish();
            }

        });
        mRvTypeList.setAdapter(adapter);
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, and returning false reports the key as not
        // handled instead of calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event(value = {R.id.llBack})
    private void clickEvent(View view) {
        // Repeated quick taps are ignored, so the back button cannot trigger finish twice.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
        }

    }

    private void getData() {
        try {
            // A fresh random string and timestamp are made for each request. The same values go
            // both into the body and into the signature, so they must not be regenerated between
            // the two.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.cart.list");
            // request signature: md5 over secret, method, nonce and timestamp
            String signString = "YOUR_API_SECRET" + "service.cart.list" + randomString + timestamp;
            params.addBodyParameter("sign", CommonMethod.md5(signString));
            x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {

                // Cancellation, errors and completion are all ignored, so a failed request leaves
                // both lists empty and shows no message.
                @Override
                public void onCancelled(CancelledException arg0) {
                }

                @Override
                public void onError(Throwable arg0, boolean arg1) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String responseString) {
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        // Only code 1 counts as success. Any other code shows the server's "msg"
                        // as a toast and builds no lists.
                        if (obj.optInt("code") == 1) {
                            obj = obj.optJSONObject("response_data");
                            // A null "list" builds nothing. A present but empty "list" still
                            // attaches the left list with no rows, and no grid is built because
                            // categoryList stays empty.
                            if (!obj.isNull("list")) {
                                JSONArray jsonArray = obj.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    int len = jsonArray.length();
                                    JSONObject tempJsonObject;
                                    for (int i = 0; i < len; i++) {
                                        tempJsonObject = jsonArray.optJSONObject(i);
                                        CategoryModel categoryModel = new CategoryModel();
                                        categoryModel.setName(tempJsonObject.optString("name"));
                                        categoryModel.setImage(tempJsonObject.optString("icon"));
                                        // Only the first category gets click flag "true", which
                                        // matches initRecyclerView(0) below showing that
                                        // category's types first.
                                        if (i == 0) {
                                            categoryModel.setClick("true");
                                        } else {
                                            categoryModel.setClick("false");
                                        }

                                        // A category whose "children" is null or empty gets no
                                        // type list from this loop, but it is still added to
                                        // categoryList.
                                        if (!tempJsonObject.isNull("children")) {
                                            JSONArray tempJsonArray = tempJsonObject.optJSONArray("children");
                                            if (tempJsonArray.length() > 0) {
                                                List<TypeModel> typeList = new ArrayList<TypeModel>();
                                                int l = tempJsonArray.length();
                                                for (int k = 0; k < l; k++) {
                                                    // tempJsonObject is reused for each child. This
                                                    // works only because the category's own name and
                                                    // icon were already read above.
                                                    tempJsonObject = tempJsonArray.optJSONObject(k);
                                                    TypeModel typeModel = new TypeModel();
                                                    typeModel.setId(tempJsonObject.optString("id"));
                                                    typeModel.setName(tempJsonObject.optString("name"));
                                                    typeModel.setImage(tempJsonObject.optString("icon"));
                                                    typeList.add(typeModel);
                                                }
                                                categoryModel.setTypeList(typeList);
                                            }
                                        }
                                        categoryList.add(categoryModel);
                                    }

                                }
                                // Adapters are created only after the whole response is parsed, so
                                // they see the complete categoryList.
                                initLeftRecyclerView();
                                if (categoryList.size() > 0) {
                                    initRecyclerView(0);
                                }
                            }
                        } else {
                            showToast(obj.optString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
