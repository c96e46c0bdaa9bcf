package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon (the stand-in map draws a dot instead). */
public class BitmapDescriptor {
}
