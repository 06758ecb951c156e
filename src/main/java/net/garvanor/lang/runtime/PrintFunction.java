/*
 * Writes the value's text to System.out with no line break and returns NULL, so consecutive prints
 * join on one line.
 */
package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * print(value): the value's text to standard output.
 */
public class PrintFunction extends Function {
	public PrintFunction() {
		super("value");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		System.out.print(text(interpreter, "value", position));
		return ZemNull.NULL;
	}
}
