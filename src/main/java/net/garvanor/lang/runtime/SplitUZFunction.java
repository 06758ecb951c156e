package net.garvanor.lang.runtime;

import java.util.regex.Pattern;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;

/**
 * splituz(text, a, b) = text.split(a)[1].split(b)[0], separators taken literally.
 */
public class SplitUZFunction extends Function {
	public SplitUZFunction() {
		super("text", "a", "b");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		String text = piece(text(interpreter, "text", position), text(interpreter, "a", position), 1, position);
		return new ZemString(piece(text, text(interpreter, "b", position), 0, position));
	}

	/** Piece index of text split at each literal sep, counted as String.split counts them. */
	static String piece(String text, String sep, int index, SourcePosition position) {
		String[] pieces = text.split(Pattern.quote(sep));
		if (index >= pieces.length) {
			throw new ZemException("no piece " + index + " when splitting at \"" + sep + "\"", position);
		}
		return pieces[index];
	}
}
