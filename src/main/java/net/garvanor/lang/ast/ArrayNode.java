/*
 * Evaluates each item in order into a new ZemArray, so every evaluation of the literal builds a
 * fresh array.
 */
package net.garvanor.lang.ast;

import java.util.List;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemArray;
import net.garvanor.lang.runtime.ZemObject;

/**
 * [a, b, ...]
 */
public class ArrayNode extends Node {
	private final List<Node> items;

	public ArrayNode(SourcePosition position, List<Node> items) {
		// The items are also passed on to Node as its children.
		super(position, items.toArray(new Node[items.size()]));
		this.items = items;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		ZemArray array = new ZemArray();
		for (Node item : items) {
			array.getItems().add(item.eval(interpreter));
		}
		return array;
	}
}
