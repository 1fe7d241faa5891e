package com.manager.farmer.bean;

/**
 * One ad row of agentADList: its ID, the name (or title) and icon (or photo) shown by AdAdapter,
 * and the Url it opens.
 */
public class ADInfo {
    public String ID;
    public String Name;
    public String Icon;
    public String Url;
}
