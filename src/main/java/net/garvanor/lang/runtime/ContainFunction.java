/*
 * Compares only the text of both arguments, so any values work: contain(123, 2) is true because
 * "123" holds "2".
 */
package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * contain(text, part): true when text holds part.
 */
public class ContainFunction extends Function {
	public ContainFunction() {
		super("text", "part");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		return ZemBoolean.valueOf(text(interpreter, "text", position)
				.contains(text(interpreter, "part", position)));
	}
}
