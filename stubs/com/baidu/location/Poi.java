package com.baidu.location;

/** Stand-in for the Baidu location SDK (com.baidu.location): a place near a fix. */
public class Poi {

    private final String name;

    Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
