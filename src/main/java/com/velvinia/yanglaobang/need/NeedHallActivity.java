/*
 * Builds the need-hall tab screen. It marks its own tab as selected and, only when the network is
 * available, sends two signed POST requests: one for the service category tree and one for the
 * newest needs. The category answer fills categoryList, which drives a vertical list on the left;
 * picking a category rebuilds a three-column grid of that category's types, and a type opens
 * NeedListActivity. The needs answer fills mNeedList, which backs a banner whose pages open
 * NeedHallDetailActivity. The add button checks for a stored token, then asks the server for the
 * user's role and review status before opening the publishing screen.
 */
package com.velvinia.yanglaobang.need;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.BroadcastNeedsActivity;
import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.account.MineActivity;
import com.velvinia.yanglaobang.adapter.CategoryAdapter;
import com.velvinia.yanglaobang.adapter.TypeAdapter;
import com.velvinia.yanglaobang.company.CompanyActivity;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.model.CategoryModel;
import com.velvinia.yanglaobang.model.NeedModel;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.ui.BannerNeedViewHolder;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.worker.WorkerActivity;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 需求大厅界面
 */
public class NeedHallActivity extends BaseActivity {
    /**
     * All annotated view fields stay null until x.view().inject(this) runs in onCreate, so no
     * method here may touch them before that call.
     */
    @ViewInject(R.id.banner)
    private BannerViewPager<NeedModel, BannerNeedViewHolder> mBanner;
    @ViewInject(R.id.rvCategoryList)
    private RecyclerView mRvCategoryList;
    @ViewInject(R.id.rvTypeList)
    private RecyclerView mRvTypeList;
    @ViewInject(R.id.ivHome)
    private ImageView mIvHome;
    @ViewInject(R.id.tvHome)
    private TextView mTvHome;
    @ViewInject(R.id.ivCompany)
    private ImageView mIvCompany;
    @ViewInject(R.id.tvCompany)
    private TextView mTvCompany;
    @ViewInject(R.id.ivNeedHall)
    private ImageView mIvNeedHall;
    @ViewInject(R.id.tvNeedHall)
    private TextView mTvNeedHall;
    @ViewInject(R.id.ivWorker)
    private ImageView mIvWorker;
    @ViewInject(R.id.tvWorker)
    private TextView mTvWorker;
    @ViewInject(R.id.ivMine)
    private ImageView mIvMine;
    @ViewInject(R.id.tvMine)
    private TextView mTvMine;
    /**
     * The left-hand list adapter is created once, when the category answer arrives, and is bound
     * to categoryList itself.
     */
    private CategoryAdapter categoryAdapter;
    /**
     * The right-hand grid adapter is replaced on every category click, so at any time it holds
     * only the types of the last chosen category.
     */
    private TypeAdapter adapter;

    /**
     * Filled once per successful category answer and never cleared; index 0 is the category the
     * grid shows first.
     */
    private ArrayList<CategoryModel> categoryList = new ArrayList<>();       // 分类列表
    private Context mContext;
    /**
     * The banner is created over this list, so a page position in the banner is also an index into
     * this list.
     */
    private List<NeedModel> mNeedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before injection, because inject looks up the annotated ids
        // in this layout.
        setContentView(R.layout.activity_need_hall);
        x.view().inject(this);

        mContext = this;

        // In the tab bar, only this screen's icon and label get the pressed image and purple
        // color; the other four tabs are reset to their default look.
        mIvHome.setImageResource(R.drawable.home_default);
        mIvCompany.setImageResource(R.drawable.company_default);
        mIvNeedHall.setImageResource(R.drawable.need_press);
        mIvWorker.setImageResource(R.drawable.worker_default);
        mIvMine.setImageResource(R.drawable.mine_default);

        mTvHome.setTextColor(getResources().getColor(R.color.black));
        mTvCompany.setTextColor(getResources().getColor(R.color.black));
        mTvNeedHall.setTextColor(getResources().getColor(R.color.purple));
        mTvWorker.setTextColor(getResources().getColor(R.color.black));
        mTvMine.setTextColor(getResources().getColor(R.color.black));

        // Without a network, neither request is sent, so the lists, grid and banner are never set
        // up for this instance.
        if (isNetworkAvaliable(this)) {
            getData();
            getNewNeed();
        }
    }

    /**
     * 初始化BANNER
     */
    private void initBanner() {
        // Called only from the needs callback, after at least one need has been added to
        // mNeedList.
        mBanner
                .setIndicatorGap(BannerUtils.dp2px(5))
                .setRoundCorner(BannerUtils.dp2px(5))
                .setHolderCreator(new HolderCreator<BannerNeedViewHolder>() {
                    @Override
                    public BannerNeedViewHolder createViewHolder() {
                        return new BannerNeedViewHolder(mContext);
                    }
                });

        // These style values are passed straight to the banner library; the page listener looks up
        // the clicked need in mNeedList by position.
        mBanner.setIndicatorStyle(0)
                .setIndicatorSlideMode(3)
                .setIndicatorGravity(0)
                .setIndicatorHeight(BannerUtils.dp2px(3))
                .setPageMargin(0)
                .setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                    @Override
                    public void onPageClick(int position) {
                        Intent intent = new Intent(mContext, NeedHallDetailActivity.class);
                        // putExtra only accepts a Serializable or Parcelable object here, so
                        // NeedModel must implement one of them for this call to compile.
                        intent.putExtra("needModel", mNeedList.get(position));
                        startActivity(intent);
                    }
                })
                //设置指示器的颜色，第一个参数未选中的颜色，第二个参数为选中的颜色
                .setIndicatorColor(mContext.getResources().getColor(R.color.red_normal_color), mContext.getResources().getColor(R.color.purple))
                .setIndicatorRadius(BannerUtils.dp2px(4))
                .create(mNeedList);
    }

    /**
     * 监听返回安键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to CommonMethod.backToBackstage instead of the default finish; the method
        // returns false for every key, the back key included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonMethod.backToBackstage(this);
        }
        return false;
    }

    /**
     * 设置垂直RecyclerView
     */
    private void initLeftRecyclerView() {
        // The list is laid out vertically with one category per row, in server order.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvCategoryList.setLayoutManager(manager);
        categoryAdapter = new CategoryAdapter(this, categoryList);
        categoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The old grid adapter is dropped before a new one is built. For example, a tap on
                // row 2 fills the grid from categoryList.get(2).getTypeList().
                adapter = null;
                initRecyclerView(position);
            }
        });
        mRvCategoryList.setAdapter(categoryAdapter);
    }

    /**
     * 设置右侧类型列表RecyclerView
     */
    private void initRecyclerView(final int index) {
        // Three spans in a vertical grid: for example, seven types give rows of 3, 3 and 1.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        mRvTypeList.setLayoutManager(manager);
        adapter = new TypeAdapter(this, categoryList.get(index).getTypeList());
        adapter.setOnItemClickListener(new TypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, NeedListActivity.class);
                // index is captured when the grid is built, so a type tap always reads from the
                // category that was chosen at that time.
                intent.putExtra("name", categoryList.get(index).getTypeList().get(position).getName());
                intent.putExtra("sub_id", categoryList.get(index).getTypeList().get(position).getId());
                mContext.startActivity(intent);
            }
        });
        mRvTypeList.setAdapter(adapter);
    }

    /**
     * xUtils binds these five ids to this method. The need-hall tab is not among them, so tapping
     * the current tab does nothing.
     */
    @Event(value = {R.id.llHome, R.id.llCompany, R.id.llWorker, R.id.llMine, R.id.ivAddNeed})
    private void clickEvent(View v) {
        // A tap is acted on only when isDoubleClick returns false; otherwise it is dropped.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivAddNeed:
                    // A stored token is the only login check here. With a token, the decision is
                    // left to the user-info answer; without one, the login screen opens on top and
                    // this screen stays.
                    if (CommonMethod.getData("token", null) != null) {
                        getUserInformation();
                    } else {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.llHome:
                    // Switching tabs starts the target, turns off the transition animation, and
                    // finishes this screen so that tab screens do not pile up on the back stack.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                case R.id.llCompany:
                    intent = new Intent(this, CompanyActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                case R.id.llWorker:
                    intent = new Intent(this, WorkerActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                case R.id.llMine:
                    // The Mine tab replaces this screen only for a logged-in user; otherwise login
                    // opens on top without finishing this one.
                    if (CommonMethod.getData("token", null) != null) {
                        intent = new Intent(this, MineActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    } else {
                        intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * 获取工种数据
     */
    private void getData() {
        // Sends the category request; its callback builds categoryList and then sets up both the
        // left list and the right grid.
        try {
            // randomString and timestamp are fields shared by all three request methods, but each
            // request reads them straight into its body and sign before the request is sent, so a
            // later request cannot change an earlier one's parameters.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.cart.list");
            // The sign is the md5 of the secret, the method name, the random string and the
            // timestamp, joined in that order. The method name appears both here and in the method
            // parameter, so the two must change together.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "service.cart.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 is treated as success; any other code shows the server's msg
                        // and leaves the screen unchanged.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // When list is missing or null, nothing is set up. When list is
                            // present, both RecyclerViews are set up after the loop, even if the
                            // array is empty.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                        CategoryModel categoryModel = new CategoryModel();
                                        categoryModel.setName(tempJsonObject.optString("name"));
                                        categoryModel.setImage(tempJsonObject.optString("icon"));
                                        // Only the first category is flagged as clicked, as the
                                        // string "true", to match the grid that
                                        // initRecyclerView(0) shows at first.
                                        if (i == 0) {
                                            categoryModel.setClick("true");
                                        } else {
                                            categoryModel.setClick("false");
                                        }
                                        // setTypeList is called only when children is present and
                                        // non-empty; otherwise the model keeps its own default
                                        // type list.
                                        if (!tempJsonObject.isNull("children")) {
                                            JSONArray tempJsonArray = tempJsonObject.optJSONArray("children");
                                            if (tempJsonArray.length() > 0) {
                                                List<TypeModel> typeList = new ArrayList<>();
                                                for (int j = 0, m = tempJsonArray.length(); j < m; j++) {
                                                    // tempJsonObject is reused for each child. The
                                                    // parent's name and icon were already read above, so
                                                    // no parent data is lost.
                                                    tempJsonObject = tempJsonArray.optJSONObject(j);
                                                    TypeModel typeModel = new TypeModel();
                                                    typeModel.setId(tempJsonObject.optString("id"));
                                                    typeModel.setName(tempJsonObject.optString("name"));
                                                    typeModel.setImage(tempJsonObject.optString("icon"));
                                                    typeList.add(typeModel);
                                                }
                                                categoryModel.setTypeList(typeList);
                                            }
                                        }
                                        // Categories are appended in server order, so list
                                        // position, adapter position and the index passed to
                                        // initRecyclerView all refer to the same category.
                                        categoryList.add(categoryModel);
                                    }
                                }

                                //设置左侧 RecyclerView 的相关
                                initLeftRecyclerView();
                                //设置右侧 RecyclerView 的相关
                                initRecyclerView(0);
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A malformed answer is only logged; categories added before the failure
                        // stay in categoryList, but the lists are not set up.
                        e.printStackTrace();
                    }
                }

                // A network error is only reported; cancellations and completion are not handled,
                // so a failed request leaves the screen as it was.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request is only logged, and no callback
            // runs.
            e.printStackTrace();
        }

    }


    /**
     * 获取用户信息
     */

    private void getUserInformation() {
        try {
            // Uses the same signing scheme as getData, here with the method name user.info.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.info");
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.info" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Intent intent;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On success, role and status decide what happens. On any other code, the
                        // server's msg is shown.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // Role and status are stored before they are checked, and the checks
                            // read them back with a default of "0". A value missing from the
                            // answer is stored as "", which matches neither "0" nor "1".
                            CommonMethod.saveData("role", jsonObject.optString("service_type"));
                            CommonMethod.saveData("status", jsonObject.optString("auth_status"));
                            // Role "0", role "1" and every other role each get their own messages.
                            // In all three branches, status "0" or "-1" shows one message, status
                            // "1" shows another, and any other status opens
                            // BroadcastNeedsActivity; for example, role "1" with status "2" opens
                            // the publishing screen.
                            if (CommonMethod.getData("role", "0").equals("0")) {
                                if (CommonMethod.getData("status", "0").equals("0") || CommonMethod.getData("status", "0").equals("-1")) {
                                    showToast("\u8bf7\u5148\u5b8c\u6210\u5b9e\u540d\u8ba4\u8bc1");
                                } else if (CommonMethod.getData("status", "0").equals("1")) {
                                    showToast("\u8ba4\u8bc1\u5ba1\u6838\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85");
                                } else {
                                    intent = new Intent(mContext, BroadcastNeedsActivity.class);
                                    startActivity(intent);
                                }
                            } else if (CommonMethod.getData("role", "0").equals("1")) {
                                if (CommonMethod.getData("status", "0").equals("0") || CommonMethod.getData("status", "0").equals("-1")) {
                                    showToast("\u5e08\u5085\u5165\u9a7b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5165\u9a7b");
                                } else if (CommonMethod.getData("status", "0").equals("1")) {
                                    showToast("\u5e08\u5085\u5165\u9a7b\u5ba1\u6838\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85");
                                } else {
                                    intent = new Intent(mContext, BroadcastNeedsActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                if (CommonMethod.getData("status", "0").equals("0") || CommonMethod.getData("status", "0").equals("-1")) {
                                    showToast("\u5546\u5bb6\u5165\u9a7b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5165\u9a7b");
                                } else if (CommonMethod.getData("status", "0").equals("1")) {
                                    showToast("\u5546\u5bb6\u5165\u9a7b\u5ba1\u6838\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85");
                                } else {
                                    intent = new Intent(mContext, BroadcastNeedsActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A malformed answer is only logged, so the add tap ends with no feedback.
                        e.printStackTrace();
                    }
                }

                // Network errors, cancellations and completion are ignored here, so a failed
                // user-info call leaves the add tap with no visible result.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            // A failure before sending is only logged.
            e.printStackTrace();
        }

    }

    /**
     * 获取最新需求
     */

    private void getNewNeed() {
        // Sends the newest-needs request, with the stored location attached; its callback fills
        // mNeedList and creates the banner.
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "require.new.list");
            // lat and lng are read from stored data with a null default and sent as they are.
            params.addBodyParameter("lat", CommonMethod.getData("lat", null));
            params.addBodyParameter("lng", CommonMethod.getData("lng", null));
            // Uses the same signing scheme, with the method name require.new.list.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "require.new.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 is handled as success; otherwise the server's msg is shown.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // Unlike the category answer, an empty or missing list sets up
                            // nothing, so the banner stays unconfigured.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                        NeedModel needModel = new NeedModel();
                                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                        // Every field is read with optString, so a missing key
                                        // becomes "" rather than an exception.
                                        needModel.setId(tempJsonObject.optString("id"));
                                        needModel.setName(tempJsonObject.optString("nickname"));
                                        needModel.setPicture(tempJsonObject.optString("photo_profile"));
                                        needModel.setBroadcastTime(tempJsonObject.optString("create_time"));
                                        needModel.setService(tempJsonObject.optString("sub_id_name"));
                                        needModel.setDescribe(tempJsonObject.optString("remark"));
                                        // Service time joins two fields with a space: for example,
                                        // service_time "A" and between "B" give "A B", and if both
                                        // are missing the result is a single space.
                                        needModel.setServiceTime(tempJsonObject.optString("service_time") + " " + tempJsonObject.optString("between"));
                                        needModel.setPriceType(tempJsonObject.optString("type"));
                                        needModel.setPrice(tempJsonObject.optString("amount"));
                                        needModel.setAddress(tempJsonObject.optString("address"));
                                        needModel.setLat(tempJsonObject.optString("lat"));
                                        needModel.setLng(tempJsonObject.optString("lng"));
                                        // The distance shown for a need comes from the limit field
                                        // of the answer.
                                        needModel.setDistance(tempJsonObject.optString("limit"));
                                        needModel.setStatus(tempJsonObject.optString("status"));
                                        needModel.setPhone(tempJsonObject.optString("mobile"));
                                        needModel.setOrderNumber(tempJsonObject.optString("order_sn"));

                                        // Needs are appended and never cleared; getNewNeed is
                                        // called once, from onCreate, so the list holds a single
                                        // answer.
                                        mNeedList.add(needModel);
                                    }

                                    //设置最新的需求
                                    initBanner();
                                }
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A parse failure part-way through is only logged; needs added before it
                        // stay in the list, but the banner is not created.
                        e.printStackTrace();
                    }
                }

                // Errors, cancellations and completion are ignored, so a failed needs request
                // leaves the banner unconfigured with no message.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            // A failure while building the request is only logged.
            e.printStackTrace();
        }
    }
}
