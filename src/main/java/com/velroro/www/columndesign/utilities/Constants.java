package com.velroro.www.columndesign.utilities;

/**
 * Values shared between the chart view, which takes the touches, and its drawing thread.
 */
public class Constants {

    public static float     touched_x, touched_y;
    public static boolean   animation = false;
}
