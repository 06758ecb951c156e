package net.garvanor.lang;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.garvanor.lang.runtime.ZemObject;

public class SymbolTable {
	private final Map<String, ZemObject> values = new HashMap<String, ZemObject>();
	private final SymbolTable globals;
	private final SymbolTable parent;
	private final Collection<String> upvals;

	/** The globals table. */
	public SymbolTable() {
		this(null, null, null);
	}

	/** Names not set here are read from parent, and so on up. */
	public SymbolTable(SymbolTable globals, SymbolTable parent) {
		this(globals, parent, null);
	}

	/** A closure's table: upvalues are read and written in parent, other names are its own, else global. */
	public SymbolTable(SymbolTable globals, SymbolTable parent, Collection<String> upvals) {
		this.globals = globals;
		this.parent = parent;
		this.upvals = upvals;
	}

	public ZemObject get(String name, SourcePosition position) {
		if (isUpval(name)) {
			return parent.get(name, position);
		}
		ZemObject value = values.get(name);
		if (value != null) {
			return value;
		}
		if (upvals != null) {
			return globals.get(name, position);
		}
		if (parent != null) {
			return parent.get(name, position);
		}
		throw new ZemException("unknown name " + name, position);
	}

	public void set(String name, ZemObject value) {
		// A call's table sits on its closure's table: a write to an upvalue goes through to it.
		if (isUpval(name) || (parent != null && parent.isUpval(name))) {
			parent.set(name, value);
		}
		else {
			values.put(name, value);
		}
	}

	/** The names this scope holds, the globals left out. */
	public Collection<String> getNames() {
		Set<String> names = new HashSet<String>(values.keySet());
		if (upvals != null) {
			names.addAll(upvals);
		}
		else if (parent != null && parent != globals) {
			names.addAll(parent.getNames());
		}
		return names;
	}

	private boolean isUpval(String name) {
		return upvals != null && upvals.contains(name);
	}
}
