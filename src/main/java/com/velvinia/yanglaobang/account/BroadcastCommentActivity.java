/*
 * Lets the user rate a service order, write a comment, attach up to three images and post them.
 * onCreate fills the header from the launching intent, maps the rating bar onto the star field and
 * binds the image grid to selectList. The add tile opens the picture selector, and
 * onActivityResult swaps in the returned list. Submit checks for non-blank text and then calls
 * comment(), which posts every collected value. On a response code of 1 the screen returns
 * RESULT_OK and finishes.
 */
package com.velvinia.yanglaobang.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.picture.GridImageAdapter;
import com.velvinia.yanglaobang.ui.NiceImageView;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.StringUtil;
import com.hedgehog.ratingbar.RatingBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BroadcastCommentActivity extends BaseActivity {
    private BroadcastCommentActivity mContext;
    /**
     * service, order_sn and picture come from intent extras and stay null when the activity starts
     * without extras; content is captured only when submit is pressed.
     */
    private String service, order_sn, content, picture;
    /**
     * Starts at "5" to match the rating bar's initial setStar(5f), so a submit without touching
     * the bar sends five stars.
     */
    private String star = "5";
    @ViewInject(R.id.etComment)
    private EditText mEtComment;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvService)
    private TextView mTvService;
    @ViewInject(R.id.tvOrderNumber)
    private TextView mTvOrderNumber;
    @ViewInject(R.id.ivPicture)
    private NiceImageView mIvPicture;
    @ViewInject(R.id.ratingbar)
    private RatingBar mRatingbar;
    @ViewInject(R.id.tvQuality)
    private TextView mTvQuality;
    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;
    private GridImageAdapter adapter;
    /**
     * Shared with the adapter and the preview code; onActivityResult replaces this reference and
     * hands the new list to the adapter so both keep pointing at the same list.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Caps both the adapter's add tile and the picker's selection, so at most three images reach
     * the request.
     */
    private int maxSelectNum = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_comment);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.broadcast_comment));
        // Without extras the title and rating still work, but the order fields stay blank and the
        // picture view gets no Glide load.
        if (getIntent() != null && getIntent().getExtras() != null) {
            service = getIntent().getStringExtra("service");
            order_sn = getIntent().getStringExtra("order_sn");
            picture = getIntent().getStringExtra("picture");
            mTvService.setText(service);
            mTvOrderNumber.setText("订单号：" + order_sn);
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.icon_service_logo);
            // Falls back to the service logo drawable when the picture URL is null or fails to
            // load.
            Glide.with(mContext).load(picture).apply(options).into(mIvPicture);

        }
        mRatingbar.setStar(5f);
        mRatingbar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // Only exact whole values 2 through 5 get their own text; any other value,
                // including 0 or a fraction such as 3.5, falls through to one star.
                if (RatingCount == 5f) {
                    star = "5";
                    mTvQuality.setText(getResources().getString(R.string.quality5));
                } else if (RatingCount == 4f) {
                    star = "4";
                    mTvQuality.setText(getResources().getString(R.string.quality4));
                } else if (RatingCount == 3f) {
                    star = "3";
                    mTvQuality.setText(getResources().getString(R.string.quality3));
                } else if (RatingCount == 2f) {
                    star = "2";
                    mTvQuality.setText(getResources().getString(R.string.quality2));
                } else {
                    star = "1";
                    mTvQuality.setText(getResources().getString(R.string.quality1));
                }
            }
        });
        // Four columns, matching the picker's imageSpanCount of 4.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(mContext, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // position indexes selectList directly, so this relies on the adapter reporting
                // positions of real images rather than the add tile.
                if (selectList.size() > 0) {
                    // 预览图片、视频、音频
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    // pictureToVideo classifies the media as 1 image, 2 video or 3 audio; any
                    // other result opens no preview.
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(mContext).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(mContext).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(mContext).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results leave the current selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Field initializer, so it exists before onCreate passes it to the adapter constructor.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_white_style)
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩
                    .synOrAsy(true)// 同步压缩
                    .glideOverride(160, 160)// glide 加载宽高
                    .selectionMedia(selectList)// 传入已选图片
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 监听到返回按钮点击事件
            case KeyEvent.KEYCODE_BACK:
                backEvent();
                break;
        }
        // Returning false leaves the key event unconsumed, including the back key after backEvent
        // has already called finish.
        return false;
    }

    @Event({R.id.llBack, R.id.btnSubmit})
    private void clickEvent(View view) {
        // Drops rapid repeat taps, which also keeps one tap on submit from posting the comment
        // twice.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack://返回事件
                backEvent();
                break;
            case R.id.btnSubmit://发布评论
                content = mEtComment.getText().toString();
                // Whitespace-only text counts as blank here and only shows a toast.
                if (StringUtil.isBlank(content)) {
                    showToast(getResources().getString(R.string.input_comment));
                } else {
                    if (isNetworkAvaliable(this)) {
                        comment();
                    }
                }
                break;
        }
    }

    /**
     * 发布评论
     */
    private void comment() {
        try {
            // A fresh random string and timestamp per request feed both the body and the sign, so
            // they must be set before the sign is computed.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.order.comment.add");
            params.addBodyParameter("order_sn", order_sn);
            params.addBodyParameter("content", content);
            params.addBodyParameter("star", star);
            // Images go in as file parts named by index; with two images the body carries image0
            // and image1, each read from that media's getPath.
            if (selectList.size() > 0) {
                int l = selectList.size();
                for (int i = 0; i < l; i++) {
                    params.addBodyParameter("image" + i, new File(selectList.get(i).getPath()));
                }
            }
            // The MD5 covers only the fixed prefix, the method name, the random string and the
            // timestamp, in that order; order_sn, content, star and images are not part of it.
            params.addBodyParameter("sign",
                    CommonMethod.md5("YOUR_APP_SECRET" + "user.order.comment.add" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 1 is success; setResult lets the caller see RESULT_OK before
                        // this screen closes.
                        if (code == 1) {//success
                            showToast("评价已发布");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Any other code shows the server's msg text, and the user stays on
                            // the screen to retry.
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A response that is not valid JSON is only logged; the user gets no
                        // message.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network and server errors are only logged, with no toast, so the screen
                    // stays open.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the request, such as from the signing helper, are
            // logged and no request is sent.
            e.printStackTrace();
        }
    }
}
