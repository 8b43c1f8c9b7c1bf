/*
 * Server error exception that also carries a download URL; getMessage returns the message held in
 * its own field, the same text passed to the superclass.
 */
package com.calvivik.view.exception;

public class ESevenMessageException extends ServerMessageException {
	private static final long serialVersionUID = 2308439461474655412L;
	private String message;
	private String downloadUrl;

	public ESevenMessageException(String message, String downloadUrl) {
		super(message);
		this.message = message;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}


}
