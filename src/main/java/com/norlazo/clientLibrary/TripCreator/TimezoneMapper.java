package com.norlazo.clientLibrary.TripCreator;

public class TimezoneMapper  {
}
