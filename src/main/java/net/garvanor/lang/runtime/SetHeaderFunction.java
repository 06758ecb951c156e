/*
 * Reads name and value as text, hands them to the HttpM's SetHeader and returns NULL. Whatever is
 * recorded lives in that HttpM, given at construction.
 */
package net.garvanor.lang.runtime;

import it.sydenor.andstream.HttpM;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * setHeader(name, value): HttpM.SetHeader(name, value), sent with the next request.
 */
public class SetHeaderFunction extends Function {
	private final HttpM http;

	public SetHeaderFunction(HttpM http) {
		super("name", "value");
		this.http = http;
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		http.SetHeader(text(interpreter, "name", position), text(interpreter, "value", position));
		return ZemNull.NULL;
	}
}
