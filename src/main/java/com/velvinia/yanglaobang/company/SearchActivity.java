/*
 * Runs a keyword search that first queries organisations and, when none match, queries individual
 * workers. The keyboard action on the search field and the search button both read the text,
 * reject blank input with a toast, check the network, and then call searchCompanyName. Each query
 * is a signed xUtils POST. A response with code 1 refills the matching list in place, and a new
 * adapter is bound over that list. Visibility is switched between the two result lists and the
 * no-data text. Tapping a result opens its detail screen with the item's id.
 */
package com.velvinia.yanglaobang.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.CompanyListAdapter;
import com.velvinia.yanglaobang.adapter.WorkerListAdapter;
import com.velvinia.yanglaobang.model.CompanyModel;
import com.velvinia.yanglaobang.model.WorkerModel;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.StringUtil;
import com.velvinia.yanglaobang.worker.WorkerDetailActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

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

public class SearchActivity extends BaseActivity {

    /**
     * Goes in front of the method name, random string and timestamp before hashing, to form each
     * request's sign parameter.
     */
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    @ViewInject(R.id.etSearch)
    private EditText mEtSearch;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.tvNoData)
    private TextView mTvNoData;
    @ViewInject(R.id.rvWorkerResult)
    private RecyclerView mRvWorkerResult;
    @ViewInject(R.id.rvCompanyResult)
    private RecyclerView mRvCompanyResult;

    private SearchActivity mContext;
    /**
     * The same list object is handed to every CompanyListAdapter; each company response clears it
     * and refills it in place.
     */
    private List<CompanyModel> mCompanyList = new ArrayList<>();
    private CompanyListAdapter companyListAdapter;
    private boolean refreshType = true;
    private WorkerListAdapter adapter;
    /**
     * Plays the same role for worker results as mCompanyList does for companies.
     */
    private List<WorkerModel> mWorkerList = new ArrayList<>();
    /**
     * Last text read from the search field, set by both the editor action and the search button.
     */
    private String searchContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        x.view().inject(this);
        mContext = this;
        // Any editor action starts a search, including the IME search key and enter; returning
        // false leaves the default IME handling in place.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                searchContent = mEtSearch.getText().toString();
                if (StringUtil.isBlank(searchContent)) {
                    showToast(getResources().getString(R.string.input_search_content));
                } else {
                    // With no network, nothing is sent and the current results stay on screen.
                    if (isNetworkAvaliable(SearchActivity.this)) {
                        searchCompanyName(searchContent);
                    }
                }
                return false;
            }
        });

    }

    /**
     * initialize the view
     */
    private void initCompanyRecyclerView() {
        // Called after each non-empty company response, so a new layout manager and adapter are
        // attached every time.
        LinearLayoutManager manager = new LinearLayoutManager(SearchActivity.this);
        mRvCompanyResult.setLayoutManager(manager);
        companyListAdapter = new CompanyListAdapter(SearchActivity.this, mCompanyList);
        companyListAdapter.setOnItemClickListener(new CompanyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, CompanyDetailActivity.class);
                // The id is looked up when the row is tapped, so it matches the list as currently
                // filled; position 0 opens the first inst_uid returned.
                intent.putExtra("id", mCompanyList.get(position).getId());
                startActivity(intent);
            }
        });
        mRvCompanyResult.setAdapter(companyListAdapter);
    }

    /**
     * initialize the view
     */
    private void initWorkerRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(SearchActivity.this);
        mRvWorkerResult.setLayoutManager(manager);
        adapter = new WorkerListAdapter(SearchActivity.this, mWorkerList);
        adapter.setOnItemClickListener(new WorkerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, WorkerDetailActivity.class);
                intent.putExtra("id", mWorkerList.get(position).getId());
                startActivity(intent);
            }
        });
        mRvWorkerResult.setAdapter(adapter);
    }

    private void backEvent() {
        finish();
    }


    /**
     * Back calls backEvent, which finishes the activity; every key, back included, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backEvent();
                break;
            default:
                break;
        }
        return false;
    }

    @Event({R.id.ivBack, R.id.tvSearch})
    private void clickEvent(View view) {
        // Drops a click that CheckDoubleClickUtil reports as a rapid repeat, so one tap cannot
        // send two searches.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ivBack:
                backEvent();
                break;
            case R.id.tvSearch:
                searchContent = mEtSearch.getText().toString();
                if (StringUtil.isBlank(searchContent)) {
                    showToast(getResources().getString(R.string.input_search_content));
                } else {
                    if (isNetworkAvaliable(SearchActivity.this)) {
                        searchCompanyName(searchContent);
                    }
                }
                break;
        }
    }

    /**
     * Public entry point for a search; a non-empty result shows companies, and an empty list hands
     * the same text to searchWorkerName.
     */
    public void searchCompanyName(final String content) {
        try {
            // A new random string and timestamp are made for each call, and the same values go
            // into both the body and the sign.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.inst.list");
            params.addBodyParameter("inst_name", content);
            // lat and lng are read from saved data with null as the default.
            params.addBodyParameter("lat", CommonMethod.getData("lat", null));
            params.addBodyParameter("lng", CommonMethod.getData("lng", null));
            // The sign is the md5 of APP_SECRET, the method name, the random string and the
            // timestamp joined in that order: APP_SECRET + "service.inst.list" + randomString +
            // timestamp.
            params.addBodyParameter("sign", CommonMethod.md5(APP_SECRET + "service.inst.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Only code 1 counts as success; any other code shows the server's msg as
                        // a toast.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // Old rows are cleared and the bound adapter is told before parsing,
                            // so a list still on screen never shows results from the previous
                            // search.
                            if (mCompanyList.size() > 0) {
                                mCompanyList.clear();
                                if (companyListAdapter != null) {
                                    companyListAdapter.notifyDataSetChanged();
                                }
                            }
                            // A null list leaves the views as they were; an empty array falls
                            // through to the worker search.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    int len = jsonArray.length();
                                    for (int i = 0; i < len; i++) {
                                        CompanyModel companyModel = new CompanyModel();
                                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                        companyModel.setId(tempJsonObject.optString("inst_uid"));
                                        companyModel.setPicture(tempJsonObject.optString("logo"));
                                        companyModel.setName(tempJsonObject.optString("inst_name"));
                                        companyModel.setAddress(tempJsonObject.optString("address"));
                                        // The distance shown for a company is read from the limit
                                        // key.
                                        companyModel.setDistance(tempJsonObject.optString("limit"));
                                        companyModel.setServiceLimit(tempJsonObject.optString("service_limit"));
                                        companyModel.setStar(tempJsonObject.optString("star"));
                                        companyModel.setOrderNumber(tempJsonObject.optString("order_num"));
                                        JSONArray tempJsonArray = tempJsonObject.optJSONArray("cart_name_list");
                                        // cart_name_list is optional; when it is missing or empty,
                                        // the model's skill list is never set.
                                        if (tempJsonArray != null && tempJsonArray.length() > 0) {
                                            List<String> skillList = new ArrayList<>();
                                            int len1 = tempJsonArray.length();
                                            for (int j = 0; j < len1; j++) {
                                                skillList.add(tempJsonArray.optString(j));
                                            }
                                            companyModel.setSkillList(skillList);
                                        }
                                        mCompanyList.add(companyModel);
                                    }
                                    // The old adapter reference is dropped, and
                                    // initCompanyRecyclerView binds a new adapter over the
                                    // refilled list.
                                    if (companyListAdapter != null) {
                                        companyListAdapter = null;
                                    }
                                    mRvCompanyResult.setVisibility(View.VISIBLE);
                                    // A company result hides any worker results and the no-data
                                    // text left from an earlier search.
                                    mRvWorkerResult.setVisibility(View.GONE);
                                    mTvNoData.setVisibility(View.GONE);
                                    initCompanyRecyclerView();

                                } else {
                                    // No company matched, so that list is hidden and the same text
                                    // is tried as a worker name.
                                    mRvCompanyResult.setVisibility(View.GONE);
                                    searchWorkerName(content);
                                }
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged, and the views keep their current state.
                        e.printStackTrace();
                    }
                }

                // Errors, cancellation and completion take no action here, so only onSuccess
                // changes the screen.
                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same kind of signed request as searchCompanyName, but with method
     * service.worker.list and the text sent as name; it is called only when the company search
     * returns an empty list.
     */
    private void searchWorkerName(final String content) {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.worker.list");
            params.addBodyParameter("name", content);
            params.addBodyParameter("lat", CommonMethod.getData("lat", null));
            params.addBodyParameter("lng", CommonMethod.getData("lng", null));
            // Same signing order as the company query, with "service.worker.list" as the method
            // part.
            params.addBodyParameter("sign", CommonMethod.md5(APP_SECRET + "service.worker.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // Clearing before parsing works the same way as in the company search,
                            // here for mWorkerList and its adapter.
                            if (mWorkerList.size() > 0) {
                                mWorkerList.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    int len = jsonArray.length();
                                    for (int i = 0; i < len; i++) {
                                        WorkerModel workerModel = new WorkerModel();
                                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                        // Workers use uid and photo_profile where companies use
                                        // inst_uid and logo, and they carry no address.
                                        workerModel.setId(tempJsonObject.optString("uid"));
                                        workerModel.setPicture(tempJsonObject.optString("photo_profile"));
                                        workerModel.setName(tempJsonObject.optString("name"));
                                        workerModel.setDistance(tempJsonObject.optString("limit"));
                                        workerModel.setServiceLimit(tempJsonObject.optString("service_limit"));
                                        workerModel.setStar(tempJsonObject.optString("star"));
                                        workerModel.setOrderNumber(tempJsonObject.optString("order_num"));
                                        JSONArray tempJsonArray = tempJsonObject.optJSONArray("cart_name_list");
                                        if (tempJsonArray != null && tempJsonArray.length() > 0) {
                                            List<String> skillList = new ArrayList<>();
                                            int len1 = tempJsonArray.length();
                                            for (int j = 0; j < len1; j++) {
                                                skillList.add(tempJsonArray.optString(j));
                                            }
                                            workerModel.setSkillList(skillList);
                                        }
                                        mWorkerList.add(workerModel);
                                    }
                                    if (adapter != null) {
                                        adapter = null;
                                    }
                                    // The caller has already hidden the company list, so only the
                                    // worker list and the no-data text change here.
                                    mRvWorkerResult.setVisibility(View.VISIBLE);
                                    mTvNoData.setVisibility(View.GONE);
                                    initWorkerRecyclerView();

                                } else {
                                    // Neither organisations nor workers matched, so the no-data
                                    // text is shown.
                                    mRvWorkerResult.setVisibility(View.GONE);
                                    mTvNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // As in the company search, a parse failure is only logged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
