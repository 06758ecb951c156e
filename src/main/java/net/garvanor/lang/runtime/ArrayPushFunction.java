/*
 * Builtin that appends to an array in place, reading both arguments from the call's variables by
 * parameter name.
 */
package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;

/**
 * array_push(array, value): appends value to array.
 */
public class ArrayPushFunction extends Function {
	public ArrayPushFunction() {
		super("array", "value");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		ZemObject array = interpreter.getVariable("array", position);
		if (!(array instanceof ZemArray)) {
			throw new ZemException("not an array: " + array, position);
		}
		((ZemArray) array).getItems().add(interpreter.getVariable("value", position));
		// The append changed the array object itself, so every variable or container holding it
		// sees the new item.
		return ZemNull.NULL;
	}
}
