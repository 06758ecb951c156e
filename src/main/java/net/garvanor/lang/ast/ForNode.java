/*
 * Runs a for loop. The collection expression is evaluated once and its array items or dictionary
 * keys are copied into a list. The body is then evaluated with the loop name set to each entry in
 * turn. The result is the last body value.
 */
package net.garvanor.lang.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;
import net.garvanor.lang.runtime.Dictionary;
import net.garvanor.lang.runtime.ZemArray;
import net.garvanor.lang.runtime.ZemNull;
import net.garvanor.lang.runtime.ZemObject;

/**
 * for (name in expr) {...}: over an array's items or a dictionary's keys.
 */
public class ForNode extends Node {
	private final String name;
	private final Node collection;
	private final Node body;

	public ForNode(SourcePosition position, String name, Node collection, Node body) {
		super(position, collection, body);
		this.name = name;
		this.collection = collection;
		this.body = body;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		ZemObject value = collection.eval(interpreter);
		List<ZemObject> items;
		if (value instanceof ZemArray) {
			// Iterating over a copy means array_push or index assignment inside the body cannot
			// change which items are visited.
			items = new ArrayList<ZemObject>(((ZemArray) value).getItems());
		}
		else if (value instanceof Dictionary) {
			// Keys come in the dictionary's insertion order, because Dictionary keeps them in a
			// LinkedHashMap.
			items = new ArrayList<ZemObject>(((Dictionary) value).getEntries().keySet());
		}
		else {
			throw new ZemException("not an array or a dictionary: " + value, position);
		}
		// An empty array or dictionary never runs the body, so the loop yields NULL.
		ZemObject result = ZemNull.NULL;
		for (ZemObject item : items) {
			// Nothing resets the variable after the loop, so it keeps the last item set here.
			interpreter.setVariable(name, item);
			result = body.eval(interpreter);
		}
		return result;
	}

	@Override
	public void collectNames(Set<String> used, Set<String> globals) {
		// The loop name counts as used, so an enclosing FunctionNode treats it like any other name
		// its body touches.
		used.add(name);
		super.collectNames(used, globals);
	}
}
