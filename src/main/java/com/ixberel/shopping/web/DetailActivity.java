package com.ixberel.shopping.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixberel.base.BaseActivity;
import com.ixberel.shopping.R;

/**
 * UI详情
 */
public class DetailActivity extends BaseActivity {

    /**
     * The "page" extra indexes urls and must be 0 to 3; if it is absent, the first page opens.
     */
    private WebView detailWeb;
    private String [] urls={"http://www.vendor.example/Product/view/id/754.html","http://www.vendor.example/Product/view/id/726.html","http://www.vendor.example/Product/view/id/745.html","http://www.vendor.example/Product/view/id/749.html"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        detailWeb= (WebView) findViewById(R.id.detailWeb);
        int postion=getIntent().getIntExtra("page",0);
        detailWeb.loadUrl(urls[postion]);
        // Code 200 tells the caller this page closed; the other web pages use 100. It is set now,
        // as finish hands the result back before onDestroy runs.
        setResult(200);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detailWeb.clearCache(true);
    }
}
