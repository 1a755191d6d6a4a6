// Sample app for NVTransformExample: its Application class (named in nv-profile.txt).
package com.example.shop;

import android.app.Application;

public class ShopApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("ShopApp started");
    }
}
