/*
 * Keeps each added fragment and its tab title in two parallel lists. addFragment appends to both,
 * so index i names the same page in each, and the pager reads count, items and titles by that
 * index.
 */
package com.norlazo.clientLibrary.MyTrips.Adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norlazo.clientLibrary.MyTrips.Fragments.MyFutureTripsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The My Trips tabs: one trips fragment per page, in the order they are added, each with its tab
 * title.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<MyFutureTripsFragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(MyFutureTripsFragment fragment, String title) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    @Override
    public MyFutureTripsFragment getItem(int position) {
        // A position at or past getCount() throws IndexOutOfBoundsException.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
