/*
 * Checked exception that stores its message in its own field and returns that from getMessage
 * instead of Throwable's.
 */
package com.calvivik.view.exception;

public class ServerMessageException extends Exception{

	private static final long serialVersionUID = 2308439461474655412L;
	
	private String message ;
	
	public ServerMessageException(String message) {
		this.message = message ;
	}

	/** 
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return this.message;
	}

	
}
