package net.garvanor.lang.runtime;

/**
 * null, and the value of a function that returns nothing.
 */
public class ZemNull extends ZemObject {
	public static final ZemNull NULL = new ZemNull();

	private ZemNull() {
	}

	@Override
	public String toString() {
		return "null";
	}
}
