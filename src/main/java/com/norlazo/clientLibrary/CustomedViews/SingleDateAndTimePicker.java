package com.norlazo.clientLibrary.CustomedViews;

public class SingleDateAndTimePicker extends android.widget.LinearLayout {
}
