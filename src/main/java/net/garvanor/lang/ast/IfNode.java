/*
 * Evaluates the condition, which must be a ZemBoolean or isTrue throws, and then runs only the
 * chosen branch.
 */
package net.garvanor.lang.ast;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemNull;
import net.garvanor.lang.runtime.ZemObject;

/**
 * if (c) {...} else ...; the else part is a block, another IfNode, or null.
 */
public class IfNode extends Node {
	private final Node condition;
	private final Node thenPart;
	private final Node elsePart;

	public IfNode(SourcePosition position, Node condition, Node thenPart, Node elsePart) {
		super(position, condition, thenPart, elsePart);
		this.condition = condition;
		this.thenPart = thenPart;
		this.elsePart = elsePart;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		if (isTrue(condition.eval(interpreter))) {
			return thenPart.eval(interpreter);
		}
		// With no else part, a false condition yields NULL. An else-if chain nests IfNodes, so
		// this recursion walks it until one branch runs.
		return elsePart == null ? ZemNull.NULL : elsePart.eval(interpreter);
	}
}
