/*
 * Checked exception whose message, when given, is passed to Throwable; the no-argument form has
 * none.
 */
package com.calvivik.view.exception;

public class TimeOutException extends Exception{
	private static final long serialVersionUID = -8205722362070208211L;

	public TimeOutException(String msg){
		super(msg);
	}

	public TimeOutException() {
	}
	
}
