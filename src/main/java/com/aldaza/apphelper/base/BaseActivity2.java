/*
 * Activities built on this take the application's shared DaoSession into dbtools during onCreate
 * and stay listed in ActivityManager from creation until destruction; dbtools is null before
 * onCreate runs.
 */
package com.aldaza.apphelper.base;

import android.os.Bundle;

import com.aldaza.apphelper.dao.DaoSession;
import com.aldaza.apphelper.utils.ActivityManager;

public class BaseActivity2 extends BaseActivity {
    public DaoSession dbtools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbtools = BaseApplication.getInstance().getDaoSession();
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
