package com.norlazo.clientLibrary.Interfaces;

/**
 * Callback interface to let other controllers know that data has been saved.
 */
public interface PerksDataSavingCompletionInterface {

	/**
	 * Called once saving has finished, so other controllers can continue.
	 */
	public void finishSaveData();
}
