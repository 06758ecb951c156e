package net.garvanor.lang;

import net.garvanor.lang.runtime.ZemObject;

/**
 * Thrown by `return`, caught by the user function it ends.
 */
public class ReturnException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final ZemObject value;

	public ReturnException(ZemObject value) {
		this.value = value;
	}

	public ZemObject getValue() {
		return value;
	}
}
