package com.norlazo.clientLibrary.CustomedViews;

public class RoundedWebView extends android.webkit.WebView {
}
