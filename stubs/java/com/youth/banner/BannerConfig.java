/*
 * Stand-in for youth Banner 1.4's com.youth.banner.BannerConfig (not served): the indicator style
 * and gravity values the app passes to Banner.
 */
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR_TITLE = 4;
    public static final int RIGHT = 7;
}
