/*
 * Shows one web page in a full-screen WebView. The action-bar title and the URL come from two
 * string extras of the starting intent, and the up arrow closes the screen.
 */
package br.com.jc.android.amigosecreto.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Callers must put the title and URL under exactly these key strings, or getStringExtra
     * returns null.
     */
    public static final String EXTRAS_TITLE = "jmiboetnuhiouenthidontkhu";
    public static final String EXTRAS_URL = "bkbihinibuoioegumibuutxk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setContentView(webView);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        actionBar.setTitle(intent.getStringExtra(EXTRAS_TITLE));
        webView.loadUrl(intent.getStringExtra(EXTRAS_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes this screen directly with finish rather than going through onBackPressed.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
