/*
 * Counts the size of a string, array or dictionary, checked in that order. It throws for anything
 * else, numbers and null included.
 */
package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;

/**
 * len(value): characters of a string, items of an array, entries of a dictionary.
 */
public class LenFunction extends Function {
	public LenFunction() {
		super("value");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		ZemObject value = interpreter.getVariable("value", position);
		if (value instanceof ZemString) {
			// String.length counts UTF-16 units, so a character outside the basic plane counts as
			// 2.
			return new ZemInteger(value.toString().length());
		}
		if (value instanceof ZemArray) {
			return new ZemInteger(((ZemArray) value).getItems().size());
		}
		if (value instanceof Dictionary) {
			return new ZemInteger(((Dictionary) value).getEntries().size());
		}
		throw new ZemException("len of " + value, position);
	}
}
