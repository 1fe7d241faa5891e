package com.manager.farmer.bean;

/**
 * One resource (published app) of a list: the fields the lists read from the server's rows.
 */
public class ResInfo {
    public String ID;
    public String Icon;
    public String Name;
    public String Size;
    public String Money;
    public String Time;
    public String CreateSum;
}
