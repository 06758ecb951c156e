/*
 * A ZemException whose message names the callee and both argument counts.
 */
package net.garvanor.lang;

public class TooFewArgumentsException extends ZemException {
	private static final long serialVersionUID = 1L;

	public TooFewArgumentsException(String name, int expected, int got, SourcePosition position) {
		super("too few arguments to " + name + ": expected " + expected + ", got " + got, position);
	}
}
