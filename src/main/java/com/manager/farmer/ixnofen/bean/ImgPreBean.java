/*
 * Plain holder of seven public fields, six strings and the int expire, each with a matching getter
 * and setter; because the fields are public, callers may also read or write them directly.
 */
package com.manager.farmer.ixnofen.bean;

public class ImgPreBean {
    public String accessid;
    public String callback;
    public String dir;
    /**
     * The only non-string field; if never set, it keeps the int default of 0.
     */
    public int expire;
    public String host;
    public String policy;
    public String signature;

    public String getAccessid() {
        return accessid;
    }

    public String getCallback() {
        return callback;
    }

    public String getDir() {
        return dir;
    }

    public int getExpire() {
        return expire;
    }

    public String getHost() {
        return host;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setAccessid(String accessid) {
        this.accessid = accessid;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
