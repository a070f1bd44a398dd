/*
 * Stand-in for the maker's logging library, which no registry serves: hands on to java.util.logging.
 */
package com.elbedor.lib.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of one class or name. Debug is java.util.logging's FINE, so it can be switched on for one class.
 */
public final class NodeLogger {

	/**
	 * java.util.logging logger this logger writes to.
	 */
	private final Logger logger;

	private NodeLogger(final String name) {
		logger = Logger.getLogger(name);
	}

	public static NodeLogger getNodeLogger(final Class<?> clazz) {
		return new NodeLogger(clazz.getName());
	}

	public static NodeLogger getNodeLogger(final String name) {
		return new NodeLogger(name);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public void debug(final Object message) {
		logger.log(Level.FINE, String.valueOf(message));
	}

	public void info(final Object message) {
		logger.log(Level.INFO, String.valueOf(message));
	}

	public void warn(final Object message) {
		logger.log(Level.WARNING, String.valueOf(message));
	}

	public void error(final Object message) {
		logger.log(Level.SEVERE, String.valueOf(message));
	}

	public void error(final Object message, final Throwable t) {
		logger.log(Level.SEVERE, String.valueOf(message), t);
	}
}
