/*
 * Passes the url argument's text to the HttpM's SetRef and returns NULL, changing only state kept
 * in that HttpM.
 */
package net.garvanor.lang.runtime;

import it.sydenor.andstream.HttpM;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * setRef(url): HttpM.SetRef(url).
 */
public class SetRefererFunction extends Function {
	private final HttpM http;

	public SetRefererFunction(HttpM http) {
		super("url");
		this.http = http;
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		http.SetRef(text(interpreter, "url", position));
		return ZemNull.NULL;
	}
}
