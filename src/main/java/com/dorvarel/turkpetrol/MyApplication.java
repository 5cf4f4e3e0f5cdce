/*
 * Application subclass whose attachBaseContext only calls the superclass and adds nothing.
 */
package com.dorvarel.turkpetrol;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }
}
