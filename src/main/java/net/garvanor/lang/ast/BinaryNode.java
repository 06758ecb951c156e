/*
 * Evaluates the left operand and then, unless && or || decides early, the right one, before
 * applying the operator. + joins strings when either side is a string. Other arithmetic and
 * ordering go through toInt and yield ZemIntegers or ZemBooleans.
 */
package net.garvanor.lang.ast;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;
import net.garvanor.lang.runtime.ZemBoolean;
import net.garvanor.lang.runtime.ZemInteger;
import net.garvanor.lang.runtime.ZemObject;
import net.garvanor.lang.runtime.ZemString;

/**
 * left op right, for * / + < > <= >= == != && ||
 */
public class BinaryNode extends Node {
	private final String operator;
	private final Node left;
	private final Node right;

	public BinaryNode(SourcePosition position, String operator, Node left, Node right) {
		super(position, left, right);
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		ZemObject a = left.eval(interpreter);
		// Short-circuit: the right side is not evaluated once a decides. The result is always a
		// ZemBoolean, never an operand.
		if (operator.equals("&&")) {
			return ZemBoolean.valueOf(isTrue(a) && isTrue(right.eval(interpreter)));
		}
		if (operator.equals("||")) {
			return ZemBoolean.valueOf(isTrue(a) || isTrue(right.eval(interpreter)));
		}
		ZemObject b = right.eval(interpreter);
		switch (operator) {
		case "==":
			return ZemBoolean.valueOf(a.equals(b));
		case "!=":
			return ZemBoolean.valueOf(!a.equals(b));
		case "+":
			// A string on either side turns + into concatenation: "n: " + 3 gives "n: 3".
			if (a instanceof ZemString || b instanceof ZemString) {
				return new ZemString(a.toString() + b);
			}
			return new ZemInteger(toInt(a) + toInt(b));
		case "*":
			return new ZemInteger(toInt(a) * toInt(b));
		case "/":
			// Zero is checked before dividing, so the script gets a positioned error instead of an
			// ArithmeticException.
			if (toInt(b) == 0) {
				throw new ZemException("division by zero", position);
			}
			// Java int division truncates toward zero: -7 / 2 gives -3.
			return new ZemInteger(toInt(a) / toInt(b));
		case "<":
			return ZemBoolean.valueOf(toInt(a) < toInt(b));
		case ">":
			return ZemBoolean.valueOf(toInt(a) > toInt(b));
		case "<=":
			return ZemBoolean.valueOf(toInt(a) <= toInt(b));
		// Only ">=" is left among the operators the parser builds.
		default:
			return ZemBoolean.valueOf(toInt(a) >= toInt(b));
		}
	}
}
