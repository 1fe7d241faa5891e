package com.manager.farmer.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One search term of the local search history (xUtils table).
 */
@Table(name = "SearchInfo")
public class SearchInfo {

    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "Name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
