package net.garvanor.lang;

/**
 * An error in a script; the message starts with the line:column where it happened.
 */
public class ZemException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ZemException(String message, SourcePosition position) {
		super(position + ": " + message);
	}
}
