package com.norlazo.clientLibrary.Interfaces;

import java.io.File;

/**
 * Interface used as a trigger for the activity taking the picture to know file was created.
 */
public interface ChosenPictureFileInterface {

    /**
     * Receives the created picture file, so implementers act only once the file exists.
     */
    public void finishCreate(File file);
}
