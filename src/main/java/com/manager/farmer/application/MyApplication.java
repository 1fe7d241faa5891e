package com.manager.farmer.application;

import android.app.Application;
import android.content.Context;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The application: keeps its context for the static helpers and sets up xUtils, whose database
 * holds the local search history.
 */
public class MyApplication extends Application {

    private static Context appContext;

    private DbManager.DaoConfig daoConfig;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        x.Ext.init(this);
        daoConfig = new DbManager.DaoConfig()
                .setDbName("farmer.db")
                .setDbVersion(1);
    }

    /** The xUtils database settings that the search history opens. */
    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }
}
