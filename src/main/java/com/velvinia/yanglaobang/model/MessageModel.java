/*
 * Data holder for one message with type, content and time strings; type can be set but has no
 * getter.
 */
package com.velvinia.yanglaobang.model;

/**
 * 消息
 */
public class MessageModel {
    private String type;
    private String content;
    private String time;

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
