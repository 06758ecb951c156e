package net.garvanor.lang;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * What a function literal can capture: the names the enclosing scope holds, less those it
 * declared global.
 */
public class ScopeInfo {
	private final Set<String> globalImports;
	private final Collection<String> names;
	private final Set<String> upvals = new HashSet<String>();

	public ScopeInfo(Set<String> globalImports, Collection<String> names) {
		this.globalImports = globalImports;
		this.names = names;
	}

	/** Called for each name a function body uses (not its parameters, not its globals). */
	public void use(String name) {
		if (names.contains(name) && !globalImports.contains(name)) {
			upvals.add(name);
		}
	}

	public Collection<String> getUpvals() {
		return upvals;
	}
}
