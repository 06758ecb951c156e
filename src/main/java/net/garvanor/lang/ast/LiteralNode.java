/*
 * Returns the one ZemObject given at construction on every evaluation, so all runs of the literal
 * share that instance.
 */
package net.garvanor.lang.ast;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemObject;

/**
 * A string, a number, true, false or null.
 */
public class LiteralNode extends Node {
	private final ZemObject value;

	public LiteralNode(SourcePosition position, ZemObject value) {
		super(position);
		this.value = value;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		return value;
	}
}
