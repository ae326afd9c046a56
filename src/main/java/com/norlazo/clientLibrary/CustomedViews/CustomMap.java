package com.norlazo.clientLibrary.CustomedViews;

public class CustomMap extends com.google.android.gms.maps.MapView {
}
