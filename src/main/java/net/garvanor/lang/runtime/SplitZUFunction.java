/*
 * Takes the text before the first a, then the piece after the first b within it: "a,b=c" with "="
 * and "," gives "a,b" and then "b". A text lacking b fails, because there is no piece 1.
 */
package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * splitzu(text, a, b) = text.split(a)[0].split(b)[1], separators taken literally.
 */
public class SplitZUFunction extends Function {
	public SplitZUFunction() {
		super("text", "a", "b");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		String text = SplitUZFunction.piece(text(interpreter, "text", position),
				text(interpreter, "a", position), 0, position);
		return new ZemString(SplitUZFunction.piece(text, text(interpreter, "b", position), 1, position));
	}
}
