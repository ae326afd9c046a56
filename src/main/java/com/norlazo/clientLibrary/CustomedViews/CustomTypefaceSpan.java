package com.norlazo.clientLibrary.CustomedViews;

public class CustomTypefaceSpan extends android.text.style.TypefaceSpan {
}
