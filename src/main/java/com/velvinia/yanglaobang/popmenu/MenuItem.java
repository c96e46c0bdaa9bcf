/*
 * Holds the numeric id and display title of one drop-down menu entry, both set once in the
 * constructor and read back through getters.
 */
package com.velvinia.yanglaobang.popmenu;

/**
 * 下拉菜单的一项
 */
public class MenuItem {
    private int id;
    private String title;

    public MenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
