/*
 * Shows the paged list of user comments for one service worker, whose uid arrives as the "id"
 * intent extra. onCreate registers the pull-to-refresh and load-more listeners, then fetches page
 * 1. Each listener adjusts page and refreshType and calls getData, which posts a signed request
 * and appends the parsed CommentModel items to mCommentList. The fields page, totalPage,
 * refreshType and adapter carry state between the listeners and the asynchronous response. A true
 * refreshType or a null adapter makes the response build a fresh adapter; otherwise the existing
 * one is notified.
 */
package com.velvinia.yanglaobang.worker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.CommentAdapter;
import com.velvinia.yanglaobang.model.CommentModel;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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

public class UserAssessActivity extends BaseActivity {

    /**
     * 1-based page number sent to the server. Load-more raises it and refresh resets it to 1.
     */
    public int page = 1;
    /**
     * Page count taken from total_page in the last parsed response, and load-more stops once page
     * reaches it. It starts at 1, so before any response arrives load-more reports no more data.
     */
    private int totalPage = 1;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.rvAssessList)
    private RecyclerView mRvAssessList;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    private Context mContext;
    private String service_uid;
    private List<CommentModel> mCommentList = new ArrayList<>();
    /**
     * True for the first load and for pull-to-refresh, false for load-more. The response reads it
     * to decide whether to rebuild the adapter, and onError reads it to decide whether to roll
     * back page.
     */
    private boolean refreshType = true;
    private CommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_assess);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.user_assess));
        // Without extras, service_uid stays null and is sent as it is.
        if (getIntent() != null && getIntent().getExtras() != null) {
            service_uid = getIntent().getStringExtra("id");
        }
        // Listeners are registered before the first fetch. The recycler view gets its adapter only
        // when the first response with a list arrives.
        initData();
        if (isNetworkAvaliable(this)) {
            getData();
        }
    }

    /**
     * Each call replaces the list's adapter with a new one over the same mCommentList instance.
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvAssessList.setLayoutManager(manager);
        adapter = new CommentAdapter(this, mCommentList);
        mRvAssessList.setAdapter(adapter);
    }

    private void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The reload runs 1000 ms later, posted on the layout view.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = true;
                        page = 1;
                        // The old adapter is notified after the clear so it matches the emptied
                        // list. Nulling adapter then forces the next response to build a new one.
                        if (mCommentList.size() > 0) {
                            mCommentList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            adapter = null;
                        }
                        if (isNetworkAvaliable(mContext)) {
                            getData();
                        }
                        // The refresh indicator closes as soon as the request has been sent, not
                        // when the response arrives. resetNoMoreData re-enables load-more after an
                        // earlier no-more-data state.
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = false;
                        // With totalPage 3 and page 3, the footer shows no more data and no
                        // request is sent. With page 2, page becomes 3 and getData runs.
                        if (page >= totalPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            // page is raised only when a request is actually sent, so an offline
                            // attempt leaves it unchanged.
                            if (isNetworkAvaliable(mContext)) {
                                page++;
                                getData();
                            }
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event({R.id.llBack})
    private void clickEvent(View view) {
        // Taps that CheckDoubleClickUtil judges too close to the previous one are ignored.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
        }
    }

    /**
     * 全部评论
     */
    private void getData() {
        try {
            // randomString and timestamp are inherited fields. Both are regenerated for each
            // request because they feed the signature.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams paams = CommonMethod.getParams(Const.BASEURL);
            paams.addBodyParameter("random_str", randomString);
            paams.addBodyParameter("timestamp", timestamp);
            paams.addBodyParameter("method", "service.worker.comment.list");
            paams.addBodyParameter("page", page + "");
            paams.addBodyParameter("service_uid", service_uid);
            // The signature is the MD5 of a fixed prefix followed by the method name, the random
            // string and the timestamp. page and service_uid are not part of it.
            String sign = CommonMethod.md5("APP_SECRET_PLACEHOLDER" + "service.worker.comment.list" + randomString + timestamp);
            paams.addBodyParameter("sign", sign);

            x.http().request(HttpMethod.POST, paams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 1 means success. Any other code shows the server's msg as a toast
                        // and leaves the list untouched.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // A null or absent list skips parsing, so totalPage, the list and the
                            // adapter all stay as they were.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                JSONObject tempJsonObject;
                                CommentModel commentModel;
                                int l = jsonArray.length();
                                for (int i = 0; i < l; i++) {
                                    commentModel = new CommentModel();
                                    tempJsonObject = jsonArray.optJSONObject(i);
                                    commentModel.setStar(tempJsonObject.optString("star"));
                                    commentModel.setName(tempJsonObject.optString("nickname"));
                                    commentModel.setHeadUrl(tempJsonObject.optString("photo_profile"));
                                    commentModel.setComment(tempJsonObject.optString("content"));
                                    commentModel.setTime(tempJsonObject.optString("create_time"));
                                    // Each comment_photo entry is read as a URL string and becomes
                                    // a LocalMedia with picture type "1". A null or empty array
                                    // leaves the model's picture list unset.
                                    if (!tempJsonObject.isNull("comment_photo")) {
                                        JSONArray tempJsonArray = tempJsonObject.optJSONArray("comment_photo");
                                        if (tempJsonArray != null && tempJsonArray.length() > 0) {
                                            List<LocalMedia> pictureList = new ArrayList<>();
                                            LocalMedia localMedia;
                                            int j = tempJsonArray.length();
                                            for (int k = 0; k < j; k++) {
                                                localMedia = new LocalMedia();
                                                localMedia.setPictureType("1");
                                                localMedia.setPath(tempJsonArray.optString(k));
                                                pictureList.add(localMedia);
                                            }
                                            commentModel.setPictureList(pictureList);
                                        }
                                    }
                                    // Items are appended, so successive pages accumulate in
                                    // mCommentList. Only refresh clears the list, before it
                                    // requests page 1.
                                    mCommentList.add(commentModel);
                                }
                                totalPage = jsonObject.optInt("total_page");
                                // The adapter is rebuilt on refresh or when none exists. For
                                // load-more, the existing adapter just redraws with the appended
                                // items.
                                if (refreshType || adapter == null) {
                                    initRecyclerView();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }

                    } catch (Exception e) {
                        // Parse errors are only logged. Items appended before the failure stay in
                        // the list, but totalPage is not updated and no redraw happens.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Undoes the page++ from load-more so the next load-more asks for the same
                    // page again. A failed refresh keeps page at 1.
                    if (!refreshType) {
                        page--;
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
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
