/*
 * Builds a new Dictionary on each evaluation, reading the flat list in key and value pairs.
 */
package net.garvanor.lang.ast;

import java.util.List;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.Dictionary;
import net.garvanor.lang.runtime.ZemObject;

/**
 * {key: value, ...}; keysAndValues holds key, value, key, value...
 */
public class DictNode extends Node {
	private final List<Node> keysAndValues;

	public DictNode(SourcePosition position, List<Node> keysAndValues) {
		super(position, keysAndValues.toArray(new Node[keysAndValues.size()]));
		this.keysAndValues = keysAndValues;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		Dictionary dictionary = new Dictionary();
		// Steps by two, evaluating each key before its value, so {k(): v()} calls k first.
		for (int i = 0; i < keysAndValues.size(); i += 2) {
			dictionary.getEntries().put(keysAndValues.get(i).eval(interpreter),
					keysAndValues.get(i + 1).eval(interpreter));
		}
		return dictionary;
	}
}
