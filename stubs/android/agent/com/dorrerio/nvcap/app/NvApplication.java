// Stand-in for the mobile agent's NvApplication: the Application class NVTransformer moves the app's own onto and
// gives a UUID field.
package com.dorrerio.nvcap.app;

import android.app.Application;

public class NvApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("NvApplication started");
    }
}
