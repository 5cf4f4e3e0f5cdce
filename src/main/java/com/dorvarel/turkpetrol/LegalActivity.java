/*
 * Shows the user agreement page. It binds the title and a WebView, sets the title text, turns on
 * JavaScript and loads the address stored in the legalurl string resource.
 */
package com.dorvarel.turkpetrol;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

public class LegalActivity extends cAppCompatActivity {

    ViewHolder v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(),toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(),getWindow());

        // Must run before the title and web view are used just below.
        InitViews();
        v.TextViewActivityTitle.setText(R.string.user_agreement);
        // JavaScript is enabled before loading so that scripts on the agreement page can run.
        v.WebView.getSettings().setJavaScriptEnabled(true);
        v.WebView.loadUrl(getString(R.string.legalurl));
    }


    /**
     * Binds only the web view and the title into the holder.
     */
    private void InitViews() {

        v=new ViewHolder();
        v.WebView=(WebView) findViewById(R.id.WebView);
        v.TextViewActivityTitle=(TextView) findViewById(R.id.TextViewActivityTitle);
    }

    private static class ViewHolder {
        WebView WebView;
        TextView TextViewSurname;

        TextView TextViewActivityTitle;
    }

}
