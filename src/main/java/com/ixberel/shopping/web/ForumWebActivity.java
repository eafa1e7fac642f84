package com.ixberel.shopping.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixberel.base.BaseActivity;
import com.ixberel.shopping.R;

/**
 * 论坛网站
 */
public class ForumWebActivity extends BaseActivity {

    private WebView forumWeb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_web);

        forumWeb= (WebView) findViewById(R.id.forumWeb);
        forumWeb.loadUrl("http://bbs.vendor.example/forum.php");
        // Set now, as finish hands the result back before onDestroy runs; result code 100 is
        // shared with the main and shop pages.
        setResult(100);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the WebView cache, disk files included, on exit.
        forumWeb.clearCache(true);
    }
}
