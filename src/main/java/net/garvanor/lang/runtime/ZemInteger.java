package net.garvanor.lang.runtime;

/**
 * Compares by the int value and uses the int itself as hash code, so two separately built 3s reach
 * the same dictionary entry.
 */
public class ZemInteger extends ZemObject {
	private final int value;

	public ZemInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZemInteger && ((ZemInteger) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
