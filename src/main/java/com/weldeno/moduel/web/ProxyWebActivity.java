/*
 * Opens a single SDK web page whose URL travels in the intent extra "url"; the title bar's back
 * view finishes the activity. start adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * activity, which Android needs to start an activity from another kind of context.
 */
package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.weldeno.utils.ResourceUtil;

/**
 * Shows one web page of the SDK (help, customer service, verification); back closes it.
 */
public class ProxyWebActivity extends Activity {
    public static final String EXTRA_URL = "url";
    static final String COUPON_HELP_URL = "http://passport.sdk.example/sdk/couponHelp";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ProxyWebActivity.class).putExtra(EXTRA_URL, url);
        // An activity context can start the page in its own task; others, such as the application
        // context, need a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openCouponHelp(Context context) {
        start(context, COUPON_HELP_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name through ResourceUtil.
        setContentView(ResourceUtil.getLayout(this, "ch_activity_proxy_web"));
        WebView webView = findViewById(ResourceUtil.getId(this, "ch_web_layout"));
        // The URL given to start is loaded as is.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        findViewById(ResourceUtil.getId(this, "ch_web_title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
