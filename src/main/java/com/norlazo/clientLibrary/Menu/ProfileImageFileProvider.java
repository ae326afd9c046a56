package com.norlazo.clientLibrary.Menu;

import android.support.v4.content.FileProvider;

/**
 * The FileProvider that hands the camera's profile picture (a file in getFilesDir()) to the crop
 * screen as a content:// URI. A subclass of its own, so its manifest entry (authority
 * @string/authorities_string, paths @xml/profile_image_file_paths) does not clash with other
 * FileProviders merged into the app.
 */
public class ProfileImageFileProvider extends FileProvider {
}
