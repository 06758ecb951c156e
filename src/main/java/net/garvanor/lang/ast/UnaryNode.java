/*
 * Applies a prefix operator to the already evaluated operand.
 */
package net.garvanor.lang.ast;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemBoolean;
import net.garvanor.lang.runtime.ZemInteger;
import net.garvanor.lang.runtime.ZemObject;

/**
 * -x or !x
 */
public class UnaryNode extends Node {
	private final String operator;
	private final Node operand;

	public UnaryNode(SourcePosition position, String operator, Node operand) {
		super(position, operand);
		this.operator = operator;
		this.operand = operand;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		ZemObject value = operand.eval(interpreter);
		// Only "-" is tested for, so any other operator string is treated as logical not and needs
		// a boolean. Negating Integer.MIN_VALUE wraps back to itself in int arithmetic.
		if (operator.equals("-")) {
			return new ZemInteger(-toInt(value));
		}
		return ZemBoolean.valueOf(!isTrue(value));
	}
}
