package com.ixberel.shopping.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixberel.base.BaseActivity;
import com.ixberel.shopping.R;

/**
 * UI主界面
 */
public class MainWebActivity extends BaseActivity {

    private WebView mainWeb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_web);

        mainWeb=(WebView) findViewById(R.id.mainWeb);
        mainWeb.loadUrl("http://www.vendor.example/");
        // Set now, as finish hands the result back before onDestroy runs; result 100 matches the
        // forum and shop pages.
        setResult(100);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops cached pages, disk files too, on exit.
        mainWeb.clearCache(true);
    }
}
