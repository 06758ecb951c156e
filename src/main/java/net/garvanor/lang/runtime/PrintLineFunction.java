package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * println(value): the value's text and a line break to standard output.
 */
public class PrintLineFunction extends Function {
	public PrintLineFunction() {
		super("value");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		System.out.println(text(interpreter, "value", position));
		return ZemNull.NULL;
	}
}
