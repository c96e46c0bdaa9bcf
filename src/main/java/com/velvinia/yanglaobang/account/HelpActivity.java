/*
 * Lets a user submit a free-text question as feedback. The submit button rejects blank text or
 * text shorter than five characters with a toast. If the network is available, feedbackInformation
 * then posts the content with the stored token under method "user.feedback.add", signed with its
 * own key string. A response code of 1 shows a confirmation and closes the screen; any other code
 * shows the server's message.
 */
package com.velvinia.yanglaobang.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.StringUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HelpActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.etQuestion)
    private EditText mEtQuestion;
    /**
     * Captured when submit is tapped and read by feedbackInformation when it builds the request.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(R.string.help_feedback));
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

    @Event({R.id.llBack, R.id.btnSubmit})
    private void clickEvent(View view) {
        // Rapid repeat taps are ignored, so one tap sends at most one feedback request.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.btnSubmit://提交

                content = mEtQuestion.getText().toString();
                if (StringUtil.isBlank(content)) {
                    showToast(getResources().getString(R.string.input_question_describe));
                } else if (content.length() < 5) {

                    showToast(getResources().getString(R.string.question_describe_limit));
                } else {
                    if (isNetworkAvaliable(this)) {
                        feedbackInformation();
                    }

                }
                break;
        }
    }
    /**
     * 反馈信息
     */
    private void feedbackInformation() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.feedback.add");
            params.addBodyParameter("content", content);
            // The token is read at send time and is null when nothing is stored under "token".
            String token = CommonMethod.getData("token", null);
            params.addBodyParameter("token", token);
            // This uses a different key string from the other screens' requests. The method name
            // inside the hash must match the "method" parameter above.
            String signatureInfo = CommonMethod.md5("YOUR_FEEDBACK_SIGN_KEY" + "user.feedback.add" + randomString + timestamp);
            params.addBodyParameter("sign", signatureInfo);
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            showToast("您反馈的问题已提交，稍后会有工作人员跟您联系");
                            finish();
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only logged. The screen stays open with the text intact, so the
                    // user can submit again.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(CancelledException cex) {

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
