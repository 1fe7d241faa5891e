/*
 * Plain holder for a reply made of a string info, an int zt and a list of TextBean rows, with a
 * getter and setter for each field. TextBean is a static nested holder of ten string fields, each
 * with its own getter and setter, so it can be built without an UploadResult instance.
 */
package com.manager.farmer.ixnofen.bean;

import java.util.List;

public class UploadResult {

    public String info;
    /**
     * Stays null until set; getText returns this same list object, so changes through it affect
     * this instance.
     */
    public List<TextBean> text;
    /**
     * An int, so it reads 0 when never set.
     */
    public int zt;

    public String getInfo() {
        return info;
    }

    public List<TextBean> getText() {
        return text;
    }

    public int getZt() {
        return zt;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setText(List<TextBean> text) {
        this.text = text;
    }

    public void setZt(int zt) {
        this.zt = zt;
    }

    /**
     * Every field is a string, including size, time and downs, so turning any of them into numbers
     * or dates is left to the caller.
     */
    public static class TextBean {

        public String downs;
        public String f_id;
        public String icon;
        public String id;
        public String is_newd;
        public String name;
        public String name_all;
        public String onof;
        public String size;
        public String time;

        public String getDowns() {
            return downs;
        }

        public String getF_id() {
            return f_id;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIs_newd() {
            return is_newd;
        }

        public String getName() {
            return name;
        }

        public String getName_all() {
            return name_all;
        }

        public String getOnof() {
            return onof;
        }

        public String getSize() {
            return size;
        }

        public String getTime() {
            return time;
        }

        public void setDowns(String downs) {
            this.downs = downs;
        }

        public void setF_id(String f_id) {
            this.f_id = f_id;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_newd(String is_newd) {
            this.is_newd = is_newd;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setName_all(String name_all) {
            this.name_all = name_all;
        }

        public void setOnof(String onof) {
            this.onof = onof;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
