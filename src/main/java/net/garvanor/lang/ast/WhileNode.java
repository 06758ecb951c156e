package net.garvanor.lang.ast;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemNull;
import net.garvanor.lang.runtime.ZemObject;

/**
 * Re-evaluates the condition before every pass and runs the body while it is true. The result is
 * the last body value, or NULL if the body never ran. A non-boolean condition throws from isTrue.
 */
public class WhileNode extends Node {
	private final Node condition;
	private final Node body;

	public WhileNode(SourcePosition position, Node condition, Node body) {
		super(position, condition, body);
		this.condition = condition;
		this.body = body;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		ZemObject value = ZemNull.NULL;
		while (isTrue(condition.eval(interpreter))) {
			value = body.eval(interpreter);
		}
		return value;
	}
}
