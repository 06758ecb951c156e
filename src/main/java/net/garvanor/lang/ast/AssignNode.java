/*
 * Evaluates the right side before the target, then stores the result by name through the
 * interpreter or through IndexNode.assign.
 */
package net.garvanor.lang.ast;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemObject;

/**
 * name = value; or x[i] = value;
 */
public class AssignNode extends Node {
	private final Node target;
	private final Node value;

	public AssignNode(SourcePosition position, Node target, Node value) {
		super(position, target, value);
		this.target = target;
		this.value = value;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		ZemObject result = value.eval(interpreter);
		// The parser only allows these two target kinds, so the other branch always has an
		// IndexNode.
		if (target instanceof NameNode) {
			interpreter.setVariable(((NameNode) target).getName(), result);
		}
		else {
			((IndexNode) target).assign(interpreter, result);
		}
		// The stored value becomes the statement's value, so a block ending in an assignment
		// yields it.
		return result;
	}
}
