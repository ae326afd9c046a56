package com.norlazo.clientLibrary.Interfaces;

/**
 * Interface to check error message response for Invalid credentials error.
 */
public interface InvalidCredentialConnectioManagerDelegate extends ConnectionManagerDelegate {
    
	/**
	 * An extra callback on top of the base delegate, for the invalid credentials case.
	 */
	public void connectionManagerDidReceiveInvalidCardenas();

}
