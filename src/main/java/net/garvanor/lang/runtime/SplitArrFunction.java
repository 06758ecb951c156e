package net.garvanor.lang.runtime;

import java.util.regex.Pattern;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * splitarr(text, sep): an array of all pieces of text split at the literal sep.
 */
public class SplitArrFunction extends Function {
	public SplitArrFunction() {
		super("text", "sep");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		ZemArray array = new ZemArray();
		for (String piece : text(interpreter, "text", position)
				.split(Pattern.quote(text(interpreter, "sep", position)))) {
			array.getItems().add(new ZemString(piece));
		}
		return array;
	}
}
