/*
 * Shows the user's order comments as a paged list: pulling down starts again at page 1, and
 * pulling up adds the next page, each after a one-second delay. onCreate installs both listeners
 * and, if a network is available, requests page 1. Each listener sets page and refreshType and
 * then calls getData, whose asynchronous callback appends parsed items to mCommentList and then
 * builds or notifies the adapter. The listeners and the callback share page, totalPage,
 * refreshType and adapter, and totalPage decides when pulling up stops.
 */
package com.velvinia.yanglaobang.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.MyCommentAdapter;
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

public class MyCommentActivity extends BaseActivity {
    public static final int CODE_RESULT_REQUEST = 65;

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    @ViewInject(R.id.tvNoData)
    private TextView mTvNoData;


    @ViewInject(R.id.rvCommentList)
    private RecyclerView mRvCommentList;

    /**
     * One-based page number sent with each request. A refresh sets it to 1, a load-more raises it
     * before sending, and a failed load-more lowers it again.
     */
    public int page = 1;
    /**
     * Starts at 1, so a load-more before any response has arrived finds page >= totalPage and ends
     * with no more data.
     */
    private int totalPage = 1;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    /**
     * The one list every MyCommentAdapter is built over. It is cleared in place and appended to,
     * never replaced, so an adapter shows the changes once it is notified.
     */
    private List<CommentModel> mCommentList = new ArrayList<>();

    /**
     * Kept so the delayed Runnables can pass the activity to isNetworkAvaliable.
     */
    private MyCommentActivity mContext;
    /**
     * Null until the first response that carries a list. A refresh of a non-empty list sets it
     * back to null, so the next response builds a new one.
     */
    private MyCommentAdapter adapter;
    /**
     * True when the next successful response should build a new adapter, false when it should only
     * notify the existing one (a new one is built if there is none). The callback reads it when the
     * response arrives, not when the request is sent.
     */
    private boolean refreshType = true;;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.my_comment));
        // The listeners are installed before the first request. If there is no network at start,
        // the list stays empty until a later refresh or load-more finds one.
        initData();
        if (isNetworkAvaliable(this)){
            getData();
        }

    }

    /**
     * Each call makes a new layout manager and adapter over the same mCommentList and replaces
     * whatever the RecyclerView held before.
     */
    private void initRecyclerView(){

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvCommentList.setLayoutManager(manager);
        adapter = new MyCommentAdapter(this,mCommentList);
        adapter.setOnItemClickListener(new MyCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view,int postion) {
            }
        });
        mRvCommentList.setAdapter(adapter);
    }

    private void initData() {

        //顶部刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        refreshType = true;
                        // An empty list keeps its adapter. refreshType is already true, so the
                        // next successful response rebuilds the adapter anyway.
                        if (mCommentList.size() > 0){
                            mCommentList.clear();
                            if (adapter != null){
                                // The adapter still attached is notified before the reference is
                                // dropped, so the view shows the cleared list until the response
                                // sets a new adapter.
                                adapter.notifyDataSetChanged();
                            }
                            adapter = null;
                        }
                        if (isNetworkAvaliable(mContext)){
                            getData();
                        }
                        // Runs as soon as getData has sent its request, not when the response
                        // arrives, because the request is asynchronous.
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();//恢复上拉状态
                    }
                }, 1000);
            }
        });
        //底部加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Set even when no request follows, and it stays false until the next
                        // refresh, so a pending response read later takes the notify path if an
                        // adapter exists.
                        refreshType = false;
                        // For example, at page 2 of totalPage 3 the code requests page 3. At page
                        // 3 of 3 nothing is sent and the footer shows no more data.
                        if (page >= totalPage){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            if (isNetworkAvaliable(mContext)){
                                // page goes up only when a request is actually sent, so without a
                                // network the same next page is tried on the following pull.
                                page ++;
                                getData();
                            }
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back finishes the activity. Every key, back or not, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            backEvent();

        }
        return false;
    }

    private void backEvent(){
        finish();
    }

    /**
     * xUtils routes clicks on llBack here. Clicks that CheckDoubleClickUtil reports as double
     * clicks are dropped.
     */
    @Event(value = {R.id.llBack})
    private void clickEvent(View v){
        if (CheckDoubleClickUtil.isDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.llBack:
                backEvent();
                break;

        }
    }

    /**
     * Posts one page of user.order.comment.list and appends the parsed items to mCommentList. A
     * code other than 1 shows the server's msg. A null list, a parse error or a transport failure
     * leaves the list and totalPage unchanged; a transport failure also shows a network error and
     * takes back the page a load-more advanced.
     */
    private void getData(){
        try {
            // randomString and timestamp are inherited fields. They get fresh values for each
            // request, and both are sent and signed.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str",randomString);
            params.addBodyParameter("timestamp",timestamp);
            params.addBodyParameter("method","user.order.comment.list");
            params.addBodyParameter("page",page + "");
            // The sign is the MD5 of the key, the method name, randomString and timestamp joined
            // in that order, so it must use the same values as the body parameters above.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_API_SIGN_KEY" + "user.order.comment.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject jsonObjectResult = new JSONObject(result);
                        int code = jsonObjectResult.optInt("code");
                        if( code == 1){
                            JSONObject date = jsonObjectResult.optJSONObject("response_data");
                            // isNull is true for both an absent list and a JSON null list, and in
                            // either case parsing and adapter work are skipped.
                            if (!date.isNull("list")){
                                JSONArray commentJsonArray = date.optJSONArray("list");
                                int is = commentJsonArray.length();
                                for (int i = 0; i < is; i ++){
                                    CommentModel item = new CommentModel();
                                    JSONObject tempJsonObject = commentJsonArray.optJSONObject(i);
                                    item.setStar(tempJsonObject.optString("star"));
                                    item.setOrder_sn(tempJsonObject.optString("order_sn"));
                                    item.setComment(tempJsonObject.optString("content"));
                                    item.setTime(tempJsonObject.optString("create_time"));
                                    // A present, non-empty comment_photo array becomes LocalMedia
                                    // entries of picture type "1" with each string as the path.
                                    // Otherwise the item's picture list is never set.
                                    if (!tempJsonObject.isNull("comment_photo")) {
                                        JSONArray commentPhotoJsonArray = tempJsonObject.optJSONArray("comment_photo");
                                        if (commentPhotoJsonArray.length() > 0){
                                            List<LocalMedia> pictureList = new ArrayList<>();
                                            int iss = commentPhotoJsonArray.length();
                                            for (int ii = 0; ii < iss; ii++){
                                                LocalMedia localMedia = new LocalMedia();
                                                localMedia.setPictureType("1");
                                                localMedia.setPath(commentPhotoJsonArray.optString(ii));
                                                pictureList.add(localMedia);
                                            }
                                            item.setPictureList(pictureList);
                                        }
                                    }
                                    mCommentList.add(item);
                                }
                                // Read only when a list came back. optInt gives 0 if total_page is
                                // absent, which makes the next load-more stop at once.
                                totalPage = date.optInt("total_page");
                                // A refresh, or any response finding the adapter set to null,
                                // replaces it, while load-more only notifies the existing one.
                                if (refreshType || adapter == null){
                                    initRecyclerView();
                                }else {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }else {
                            showToast(jsonObjectResult.optString("msg"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // refreshType is read when the failure arrives. For example, a load-more from
                    // page 2 sent page 3, and this failure sets page back to 2 so the next pull
                    // asks for 3 again.
                    if (!refreshType){
                        page --;
                    }
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
