package net.garvanor.lang.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out its ArrayList directly, so builtins and index assignment change the array in place. It
 * prints in List form, such as [1, x].
 */
public class ZemArray extends ZemObject {
	private final List<ZemObject> items = new ArrayList<ZemObject>();

	public List<ZemObject> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return items.toString();
	}
}
