/*
 * Income record list reused for withdrawal records by setting the inherited type to "2".
 */
package com.velvinia.yanglaobang.account;

/**
 * 提现记录（账户余额第1页）：同收入记录，记录类型为 "2"
 */
public class WithdrawRecordFragment extends IncomeRecordFragment {

    public WithdrawRecordFragment() {
        type = "2";
    }
}
