package net.garvanor.lang.ast;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.ReturnException;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemObject;

/**
 * Evaluates its value and throws it inside a ReturnException. The exception unwinds through
 * enclosing nodes, such as loops, until UserFunction.eval catches it and returns the value.
 */
public class ReturnNode extends Node {
	private final Node value;

	public ReturnNode(SourcePosition position, Node value) {
		super(position, value);
		this.value = value;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		throw new ReturnException(value.eval(interpreter));
	}
}
