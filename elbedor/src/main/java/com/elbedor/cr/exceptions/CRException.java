package com.elbedor.cr.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Error while reading the content repository or its configuration.
 */
public class CRException extends Exception {

	private static final long serialVersionUID = 1L;

	public CRException(final Throwable cause) {
		super(cause);
	}

	public CRException(final String message) {
		super(message);
	}

	/**
	 * @return the stack trace as string
	 */
	public String getStringStackTrace() {
		final StringWriter writer = new StringWriter();
		printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
