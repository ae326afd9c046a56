package com.norlazo.clientLibrary.Menu;

public class PerksFragment extends android.support.v4.app.Fragment {
}
