package net.garvanor.lang.runtime;

/**
 * The wrapped string is also the value's text. Comparing and hashing by content makes equal
 * strings hit the same dictionary key.
 */
public class ZemString extends ZemObject {
	private final String value;

	public ZemString(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZemString && ((ZemString) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
