package com.manager.farmer.bean;

/**
 * One banner of Home's first tab: image, title and the page it opens.
 */
public class BannerInfo {
    public String ID;
    public String Title;
    public String Photo;
    public String Url;
}
