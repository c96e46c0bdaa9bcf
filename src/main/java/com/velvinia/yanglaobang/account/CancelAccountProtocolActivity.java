/*
 * Shows the account cancellation agreement by passing its title and text string ids to the
 * protocol page.
 */
package com.velvinia.yanglaobang.account;

import com.velvinia.yanglaobang.R;

/**
 * 账号注销协议
 */
public class CancelAccountProtocolActivity extends ServiceProtocolActivity {

    public CancelAccountProtocolActivity() {
        super(R.string.cancel_protocol_title, R.string.cancel_protocol_content);
    }
}
