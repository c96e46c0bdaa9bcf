/*
 * Holds the API base address, read once from a system property when the class loads and falling
 * back to a local address.
 */
package com.velvinia.yanglaobang.util;

public class Const {
    /**
     * 接口地址（可由系统属性 yanglaobang.baseurl 指定）
     */
    public static final String BASEURL = System.getProperty("yanglaobang.baseurl", "http://127.0.0.1:8360/api");
}
