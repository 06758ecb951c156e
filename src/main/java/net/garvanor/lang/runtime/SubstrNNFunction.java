/*
 * Returns the characters from start up to but not including end, so "abcdef" with 1 and 3 gives
 * "bc". Out-of-range or reversed bounds make String.substring throw.
 */
package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * substrNN(text, start, end): from index start up to end.
 */
public class SubstrNNFunction extends Function {
	public SubstrNNFunction() {
		super("text", "start", "end");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		return new ZemString(text(interpreter, "text", position).substring(
				number(interpreter, "start", position), number(interpreter, "end", position)));
	}
}
