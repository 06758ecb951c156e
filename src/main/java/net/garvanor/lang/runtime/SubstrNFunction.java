/*
 * Returns the text from start onward. A start equal to the length gives an empty string, while a
 * negative or larger start makes String.substring throw StringIndexOutOfBoundsException.
 */
package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * substrN(text, start): from index start to the end.
 */
public class SubstrNFunction extends Function {
	public SubstrNFunction() {
		super("text", "start");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		return new ZemString(text(interpreter, "text", position)
				.substring(number(interpreter, "start", position)));
	}
}
