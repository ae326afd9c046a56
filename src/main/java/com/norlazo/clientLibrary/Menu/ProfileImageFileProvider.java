package com.norlazo.clientLibrary.Menu;

public class ProfileImageFileProvider extends android.support.v4.content.FileProvider {
}
