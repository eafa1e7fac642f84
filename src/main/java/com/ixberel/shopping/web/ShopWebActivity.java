package com.ixberel.shopping.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixberel.base.BaseActivity;
import com.ixberel.shopping.R;

/**
 *商店网页
 */
public class ShopWebActivity extends BaseActivity {

    private WebView shopHome;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_web);

        shopHome= (WebView) findViewById(R.id.shopHome);
        shopHome.loadUrl("http://store.vendor.example/");
        // Set now, as finish hands the result back before onDestroy runs; 100 is the shared
        // result code.
        setResult(100);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also deletes the disk cache, so the next visit fetches pages again.
        shopHome.clearCache(true);

    }
}
