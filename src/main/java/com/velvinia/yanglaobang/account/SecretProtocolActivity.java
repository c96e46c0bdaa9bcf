/*
 * Shows the privacy policy by passing its title and text string ids to the protocol page.
 */
package com.velvinia.yanglaobang.account;

import com.velvinia.yanglaobang.R;

/**
 * 隐私政策
 */
public class SecretProtocolActivity extends ServiceProtocolActivity {

    public SecretProtocolActivity() {
        super(R.string.secret_protocol_title, R.string.secret_protocol_content);
    }
}
