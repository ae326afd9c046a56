package com.norlazo.clientLibrary.Interfaces;

/**
 * This interface is to trigger when content within a viewpager should scroll out of it's viewpager.
 */
public interface OnOverScrollListener {

    /**
     * Implementers judge from the delta whether content should scroll out of the viewpager.
     */
    public abstract boolean onScrollChange(float delta);

    public abstract void reset();
}
