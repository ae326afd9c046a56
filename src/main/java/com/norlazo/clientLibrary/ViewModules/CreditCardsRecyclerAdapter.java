package com.norlazo.clientLibrary.ViewModules;

public class CreditCardsRecyclerAdapter extends android.support.v7.widget.RecyclerView.Adapter {
}
