/*
 * Hands the js argument's text to the HttpM's getPlainJs and wraps the returned string as a
 * ZemString. Any value is accepted because only its text is used.
 */
package net.garvanor.lang.runtime;

import it.sydenor.andstream.HttpM;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * plainJs(js): HttpM.getPlainJs(js).
 */
public class JsFunction extends Function {
	private final HttpM http;

	public JsFunction(HttpM http) {
		super("js");
		this.http = http;
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		return new ZemString(http.getPlainJs(text(interpreter, "js", position)));
	}
}
