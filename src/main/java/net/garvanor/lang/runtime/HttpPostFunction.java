/*
 * Turns a dictionary into form parameters and passes them, with the url text, to the HttpM's
 * PostReq. The returned string is wrapped as a ZemString.
 */
package net.garvanor.lang.runtime;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * httppost(url, fields): the dictionary's entries sent as form fields through HttpM.PostReq.
 */
public class HttpPostFunction extends Function {
	private final HttpM http;

	public HttpPostFunction(HttpM http) {
		super("url", "fields");
		this.http = http;
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		ZemObject fields = interpreter.getVariable("fields", position);
		// A non-dictionary fails here, before any request is made.
		if (!(fields instanceof Dictionary)) {
			throw new ZemException("not a dictionary: " + fields, position);
		}
		// Pairs follow the dictionary's insertion order, and keys and values are converted by
		// toString. So key "n" with integer 5 becomes n=5, and a nested array becomes its
		// bracketed list text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<ZemObject, ZemObject> entry : ((Dictionary) fields).getEntries().entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
		}
		return new ZemString(http.PostReq(text(interpreter, "url", position), params));
	}
}
