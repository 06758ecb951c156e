package net.garvanor.lang.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dictionary extends ZemObject {
	private final Map<ZemObject, ZemObject> entries = new LinkedHashMap<ZemObject, ZemObject>();

	/** The value under key, or null when there is none. */
	public ZemObject get(ZemObject key) {
		return entries.get(key);
	}

	public Map<ZemObject, ZemObject> getEntries() {
		return entries;
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
