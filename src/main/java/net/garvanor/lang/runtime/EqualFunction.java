package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * equal(a, b): true when both have the same text.
 */
public class EqualFunction extends Function {
	public EqualFunction() {
		super("a", "b");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		return ZemBoolean.valueOf(text(interpreter, "a", position)
				.equals(text(interpreter, "b", position)));
	}
}
