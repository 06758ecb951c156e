/*
 * Reads and writes elements. Both eval and assign evaluate target before index. Dictionaries are
 * looked up by key, and arrays by an integer position that checkIndex validates.
 */
package net.garvanor.lang.ast;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;
import net.garvanor.lang.runtime.Dictionary;
import net.garvanor.lang.runtime.ZemArray;
import net.garvanor.lang.runtime.ZemObject;

/**
 * x[i]: an array's item or a dictionary's value; also the target of x[i] = value.
 */
public class IndexNode extends Node {
	private final Node target;
	private final Node index;

	public IndexNode(SourcePosition position, Node target, Node index) {
		super(position, target, index);
		this.target = target;
		this.index = index;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		ZemObject container = target.eval(interpreter);
		ZemObject key = index.eval(interpreter);
		if (container instanceof Dictionary) {
			// Keys match by equals, so equal ZemString or ZemInteger keys reach the same entry;
			// other values match only the same object.
			ZemObject value = ((Dictionary) container).get(key);
			if (value == null) {
				throw new ZemException("no key " + key, position);
			}
			return value;
		}
		// Example: with 3 items, index 3 or -1 fails with "index out of range" rather than a Java
		// exception.
		int i = checkIndex(container, key);
		return ((ZemArray) container).getItems().get(i);
	}

	public void assign(Interpreter interpreter, ZemObject value) {
		ZemObject container = target.eval(interpreter);
		ZemObject key = index.eval(interpreter);
		// put adds a new key or replaces an existing one. An array's set only replaces an existing
		// position, so growing an array needs array_push.
		if (container instanceof Dictionary) {
			((Dictionary) container).getEntries().put(key, value);
		}
		else {
			((ZemArray) container).getItems().set(checkIndex(container, key), value);
		}
	}

	private int checkIndex(ZemObject container, ZemObject key) {
		if (!(container instanceof ZemArray)) {
			throw new ZemException("not an array or a dictionary: " + container, position);
		}
		int i = toInt(key);
		if (i < 0 || i >= ((ZemArray) container).getItems().size()) {
			throw new ZemException("index out of range: " + i, position);
		}
		return i;
	}
}
