/*
 * Passes the url argument's text to the HttpM given at construction and wraps GetReq's returned
 * string as a ZemString.
 */
package net.garvanor.lang.runtime;

import it.sydenor.andstream.HttpM;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * httpget(url): HttpM.GetReq(url).
 */
public class HttpGetFunction extends Function {
	private final HttpM http;

	public HttpGetFunction(HttpM http) {
		super("url");
		this.http = http;
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		return new ZemString(http.GetReq(text(interpreter, "url", position)));
	}
}
