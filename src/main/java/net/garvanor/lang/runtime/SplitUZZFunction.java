/*
 * Extracts text between separators by chaining SplitUZFunction.piece. Each step fails with a
 * ZemException when the wanted piece is missing.
 */
package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * splituzz(text, a, b, c) = text.split(a)[1].split(b)[0].split(c)[0], separators taken literally.
 */
public class SplitUZZFunction extends Function {
	public SplitUZZFunction() {
		super("text", "a", "b", "c");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		String text = SplitUZFunction.piece(text(interpreter, "text", position),
				text(interpreter, "a", position), 1, position);
		// Example: "k=[v;w]x" with "=", "]" and ";" gives "[v;w]x", then "[v;w", then "[v".
		text = SplitUZFunction.piece(text, text(interpreter, "b", position), 0, position);
		return new ZemString(SplitUZFunction.piece(text, text(interpreter, "c", position), 0, position));
	}
}
