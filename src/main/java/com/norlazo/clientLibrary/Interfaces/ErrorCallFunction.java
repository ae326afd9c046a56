package com.norlazo.clientLibrary.Interfaces;

/**
 * Interface to send to view controller to determine what the view controller should do upon error.
 */
public interface ErrorCallFunction {

	/**
	 * Called on error; each implementer decides how its view reacts.
	 */
	public void actUponError();

}
