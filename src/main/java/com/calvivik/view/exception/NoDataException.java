/*
 * Checked exception that keeps a caller-supplied message in its own field and returns it from
 * getMessage.
 */
package com.calvivik.view.exception;

public class NoDataException extends Exception{

	private static final long serialVersionUID = -3345689016867656695L;
	
	private String message ;
	
	public NoDataException(String message) {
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
