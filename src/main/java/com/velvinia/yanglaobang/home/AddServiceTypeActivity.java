/*
 * Lets the user pick service items from a two-pane catalogue and save them with prices and
 * remarks. onCreate takes any earlier selection from the intent: an id-to-price map, an
 * id-to-remark map and the selected list. getData then fetches the catalogue, marks the items
 * already chosen, and builds the category list on the left and the first category's items on the
 * right. Tapping a category rebuilds the right list, tapping an item adds it to or drops it from
 * selectList, and freshPrice updates or removes its price and remark. The save label sends
 * selectList through addServiceType and, on success, returns RESULT_OK to the caller.
 */
package com.velvinia.yanglaobang.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.AddItemAdapter;
import com.velvinia.yanglaobang.adapter.CategoryAdapter;
import com.velvinia.yanglaobang.model.CategoryModel;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddServiceTypeActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvTip)
    private TextView mTvTip;
    @ViewInject(R.id.rvCategoryList)
    private RecyclerView mRvCategoryList;
    @ViewInject(R.id.rvTypeList)
    private RecyclerView mRvTypeList;

    private Activity mContext;
    private AlertDialog alert;
    private ArrayList<CategoryModel> categoryList = new ArrayList<>();
    private AddItemAdapter adapter;
    private CategoryAdapter categoryAdapter;
    private String name;
    private String price;
    private String sub_id;
    /**
     * freshPrice resolves its position argument against the type list of this category, so it must
     * match what the right list shows.
     */
    private int leftIndex;//左边菜单选中角标
    /**
     * Item id to price from the caller; ids found here come back preselected with this price in
     * getData.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Item id to remark, read for the same ids as map when the catalogue is parsed.
     */
    private Map<String, String> remarkMap = new HashMap<String, String>();
    /**
     * Items currently chosen; addServiceType sends exactly these entries, and saving is refused
     * while the list is empty.
     */
    private ArrayList<TypeModel> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service_type);
        x.view().inject(this);
        mContext = this;

        mTvTitle.setText(getResources().getString(R.string.add_service_type));
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText(getResources().getString(R.string.save));
        // When the starting intent has extras, the caller's map, remarkMap and skillList replace
        // the empty defaults, so an earlier selection is restored.
        if (getIntent() != null && getIntent().getExtras() != null) {
            map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
            remarkMap = (HashMap<String, String>) getIntent().getSerializableExtra("remarkMap");
            selectList = (ArrayList<TypeModel>) getIntent().getSerializableExtra("skillList");
        }

        // Without a network the catalogue is never requested, and both lists stay without
        // adapters.
        if (isNetworkAvaliable(this)) {
            getData();
        }

    }

    /*
     * 设置左边框RecycleView
     *
     */
    private void initLeftRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvCategoryList.setLayoutManager(manager);
        categoryAdapter = new CategoryAdapter(this, categoryList);

        categoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The old right-hand adapter is dropped, and the right list is rebuilt for the
                // tapped category; leftIndex moves to that category too.
                adapter = null;
                initRecyclerView(position);
            }
        });
        mRvCategoryList.setAdapter(categoryAdapter);
    }

    /*
     * 设置右边框RecycleView
     *
     */
    private void initRecyclerView(final int index) {
        leftIndex = index;
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvTypeList.setLayoutManager(manager);
        adapter = new AddItemAdapter(this, categoryList.get(index).getTypeList());
        adapter.setOnItemClickListener(new AddItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the item's isSeclect flag as it stands when this listener runs: "true"
                // appends the item to selectList, anything else removes every selectList entry
                // whose id matches, so a deselected item leaves the saved set.
                if (categoryList.get(index).getTypeList().get(position).getIsSeclect().equals("true")) {
                    selectList.add(categoryList.get(index).getTypeList().get(position));
                } else {
                    // Removal goes through the iterator so the list can shrink inside the loop
                    // without a ConcurrentModificationException.
                    for (Iterator<TypeModel> itr = selectList.iterator(); itr.hasNext(); ) {
                        TypeModel typeModel = itr.next();
                        if (typeModel.getId().equals(categoryList.get(index).getTypeList().get(position).getId())) {
                            itr.remove();
                        }
                    }
                }
            }
        });
        mRvTypeList.setAdapter(adapter);
    }

    /*
     *  刷新价格
     *
     */
    public void freshPrice(String price, String remark, int position) {
        // Maps position to an item id through the category at leftIndex, then changes only the
        // matching entry already in selectList; an item that is not selected is left alone.
        // Example: leftIndex 1, position 2 holding id "7", price "30" and remark "am" set that
        // entry's price to 30 and its remark to am, while price "0" would remove it instead.
        for (Iterator<TypeModel> itr = selectList.iterator(); itr.hasNext(); ) {
            TypeModel typeModel = itr.next();
            if (typeModel.getId().equals(categoryList.get(leftIndex).getTypeList().get(position).getId())) {
                if (price.equals("0")) {
                    itr.remove();
                } else {
                    typeModel.setPrice(price);
                    typeModel.setRemark(remark);
                }
            }
        }
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes through backEvent, the same path the llBack button takes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event({R.id.llBack, R.id.tvTip})
    private void clickEvent(View v) {
        // Taps that CheckDoubleClickUtil reports as a double click are ignored, so a quick second
        // tap does not start a second request.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.tvTip://添加服务项目
                // tvTip is the save label set in onCreate; saving needs at least one selected
                // item.
                if (selectList.size() > 0) {
                    addServiceType();
                } else {
                    showToast("请设置服务项目");
                }
                break;
        }
    }

    /**
     * 获取服务项目
     */
    private void getData() {
        try {

            // Each request gets a fresh random string and timestamp, and sign is the MD5 of a
            // fixed prefix, the method name, that random string and that timestamp, so these
            // values must match the ones sent in the body.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.cart.list");
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "service.cart.list" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(CancelledException cancelledException) {
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Only code 1 counts as success; any other code shows the server's msg.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    int l = jsonArray.length();
                                    for (int i = 0; i < l; i++) {
                                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                        CategoryModel categoryModel = new CategoryModel();
                                        categoryModel.setName(tempJsonObject.optString("name"));
                                        categoryModel.setImage(tempJsonObject.optString("icon"));
                                        // The first category starts marked as clicked, matching
                                        // initRecyclerView(0) below, which shows its items.
                                        if (i == 0) {
                                            categoryModel.setClick("true");
                                        } else {
                                            categoryModel.setClick("false");
                                        }
                                        // A category whose children are missing or empty gets no
                                        // type list set.
                                        if (!tempJsonObject.isNull("children")) {
                                            JSONArray tempJsonArray = tempJsonObject.optJSONArray("children");
                                            if (tempJsonArray.length() > 0) {
                                                List<TypeModel> typeList = new ArrayList<>();
                                                int j = tempJsonArray.length();
                                                for (int k = 0; k < j; k++) {
                                                    tempJsonObject = tempJsonArray.optJSONObject(k);
                                                    TypeModel typeModel = new TypeModel();
                                                    typeModel.setId(tempJsonObject.optString("id"));
                                                    typeModel.setName(tempJsonObject.optString("name"));
                                                    typeModel.setUnit(tempJsonObject.optString("unit"));
                                                    // Items whose id is in map start selected with the
                                                    // caller's price and remark; the rest start
                                                    // unselected with price "0" and an empty remark, the
                                                    // same "0" that freshPrice treats as removal.
                                                    if (map.containsKey(tempJsonObject.optString("id"))) {
                                                        typeModel.setIsSeclect("true");
                                                        typeModel.setPrice(map.get(tempJsonObject.optString("id")));
                                                        typeModel.setRemark(remarkMap.get(tempJsonObject.optString("id")));
                                                    } else {
                                                        typeModel.setIsSeclect("false");
                                                        typeModel.setPrice("0");
                                                        typeModel.setRemark("");
                                                    }

                                                    typeList.add(typeModel);
                                                }
                                                categoryModel.setTypeList(typeList);
                                            }
                                        }
                                        categoryList.add(categoryModel);

                                    }
                                }
                                // Both lists are built only after parsing, so taps cannot reach
                                // categoryList before it is filled; the right side starts on
                                // category 0.
                                initLeftRecyclerView();
                                initRecyclerView(0);
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // Parse failures are only logged, and no toast is shown.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加服务项目
     */
    private void addServiceType() {
        try {

            // Signed the same way as getData, but over the method user.service.skill.set.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.service.skill.set");
            // Builds cart_str as id:price:remark with a comma after each entry. Example: ids 5 and
            // 9 with prices 20 and 35 and remarks "" and "am" give "5:20:,9:35:am,".
            if (selectList.size() > 0) {
                String cart_str = "";
                int l = selectList.size();
                for (int i = 0; i < l; i++) {
                    cart_str += selectList.get(i).getId() + ":" + selectList.get(i).getPrice() + ":" + selectList.get(i).getRemark() + ",";
                }
                params.addBodyParameter("cart_str", cart_str);
            }

            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.service.skill.set" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(CancelledException cancelledException) {
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.optInt("code") == 1) {
                            // The starting intent goes back with RESULT_OK, and then the screen
                            // closes.
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } else {
                            showToast(jsonObject.optString("msg"));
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
