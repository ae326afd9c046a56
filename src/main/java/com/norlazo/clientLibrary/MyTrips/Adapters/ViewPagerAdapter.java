package com.norlazo.clientLibrary.MyTrips.Adapters;

public class ViewPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
}
