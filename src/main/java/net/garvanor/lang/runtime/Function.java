package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;

/**
 * A callable value. Interpreter.callFunction puts the arguments into the call's table under the
 * parameter names; a builtin reads them back from there by name.
 */
public abstract class Function extends ZemObject {
	private final String[] parameterNames;

	protected Function(String... parameterNames) {
		this.parameterNames = parameterNames;
	}

	public int getParameterCount() {
		return parameterNames.length;
	}

	public String getParameterName(int index) {
		return parameterNames[index];
	}

	/** The value an omitted argument takes, null where there is none. */
	public ZemObject getDefaultValue(int index) {
		return null;
	}

	public abstract ZemObject eval(Interpreter interpreter, SourcePosition position);

	protected static String text(Interpreter interpreter, String name, SourcePosition position) {
		return interpreter.getVariable(name, position).toString();
	}

	protected static int number(Interpreter interpreter, String name, SourcePosition position) {
		ZemObject value = interpreter.getVariable(name, position);
		if (!(value instanceof ZemInteger)) {
			throw new ZemException(name + " is not a number: " + value, position);
		}
		return ((ZemInteger) value).getValue();
	}

	@Override
	public String toString() {
		return "function";
	}
}
