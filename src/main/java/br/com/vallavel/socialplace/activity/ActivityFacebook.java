package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;

/**
 * Shows the Facebook profile whose id arrives in "bundle_id_facebook", in a WebView.
 */
public class ActivityFacebook extends ActivityBase {

    public static final String BUNDLE_ID_FACEBOOK = "bundle_id_facebook";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);
        setUpToolBar("Facebook");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webView);
        // JavaScript is on so the profile page renders; links stay inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.facebook.com/" + getIntent().getStringExtra(BUNDLE_ID_FACEBOOK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
