package net.garvanor.lang.runtime;

/**
 * Only TRUE and FALSE exist, because the constructor is private and valueOf picks one of them.
 * Identity therefore serves as equality and as dictionary-key matching.
 */
public class ZemBoolean extends ZemObject {
	public static final ZemBoolean TRUE = new ZemBoolean(true);
	public static final ZemBoolean FALSE = new ZemBoolean(false);

	private final boolean value;

	private ZemBoolean(boolean value) {
		this.value = value;
	}

	public static ZemBoolean valueOf(boolean value) {
		return value ? TRUE : FALSE;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
