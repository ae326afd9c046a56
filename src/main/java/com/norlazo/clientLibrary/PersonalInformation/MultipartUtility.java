package com.norlazo.clientLibrary.PersonalInformation;

public class MultipartUtility  {
}
