/*
 * Shows the page named by the "url" extra in a WebView, with the title label hidden when no
 * "titolo" extra is given.
 */
package com.raltalix.quavovel.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.raltalix.quavovel.R;
import com.raltalix.quavovel.Utility;

/**
 * Shows the web page of the "url" extra, titled by the "titolo" extra.
 */
public class HtmlActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_html);

        TextView tvTitolo = (TextView) findViewById(R.id.tvTitoloHtml);
        String titolo = getIntent().getStringExtra("titolo");
        // A missing title hides the label instead of leaving it empty.
        if (titolo != null) {
            tvTitolo.setText(titolo);
        } else {
            tvTitolo.setVisibility(View.GONE);
        }

        WebView webView = (WebView) findViewById(R.id.wvHtml);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        // Without a url nothing is loaded and the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        Utility.setAppFont((ViewGroup) findViewById(android.R.id.content), this);
    }
}
