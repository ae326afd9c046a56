/*
 * Shows the FAQ page in a WebView. The fragment inflates its layout and binds the web view and a
 * blank overlay view. initializeWebView then starts the loading indicator, loads the FAQ URL and
 * logs it.
 */
package com.norlazo.clientLibrary.Menu;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norlazo.clientLibrary.Constatns;
import com.norlazo.clientLibrary.Managers.GlobalFunctionManager;
import com.norlazo.clientLibrary.Managers.IndicatorManager;
import com.norlazo.clientLibrary.R;

public class FAQFragment extends Fragment {
    WebView webView;
    View blankView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_faq,container,false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.web_view);
        blankView = view.findViewById(R.id.blank_view);
        initializeWebView();
    }

    private void initializeWebView(){
        // The loader is attached before loadUrl so it is already in place when page loading
        // starts.
        IndicatorManager.showWebViewLoader(webView, getContext(), true, blankView);
        webView.loadUrl(Constatns.FAQ_URL_LINK);
        GlobalFunctionManager.showLongLog("URL", Constatns.FAQ_URL_LINK);
        // Pinch zoom is turned on while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

}
