/*
 * Turns a function literal into a UserFunction and works out which names its body takes from
 * outside. Default expressions are evaluated when the definition runs, not at each call. The
 * result captures the symbol table the interpreter creates for this node.
 */
package net.garvanor.lang.ast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.ScopeInfo;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.UserFunction;
import net.garvanor.lang.runtime.ZemObject;

/**
 * function(a, b = 1) {...}; defaults holds each parameter's default expression, null where none.
 */
public class FunctionNode extends Node {
	private final String[] parameters;
	private final List<Node> defaults;
	private final Node body;

	public FunctionNode(SourcePosition position, String[] parameters, List<Node> defaults, Node body) {
		super(position, body);
		this.parameters = parameters;
		this.defaults = defaults;
		this.body = body;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		List<ZemObject> values = new ArrayList<ZemObject>();
		for (Node node : defaults) {
			// A null entry stays at its index, so getDefaultValue(i) lines up with parameter i.
			values.add(node == null ? null : node.eval(interpreter));
		}
		return new UserFunction(parameters, values, body, interpreter.createSymbolTable(this));
	}

	/** Tells info each name the body uses (nested functions included) that is not local to it. */
	public void resolveScope(ScopeInfo info) {
		Set<String> used = new HashSet<String>();
		// The fresh globals set is thrown away, because names this function declares global are
		// already removed inside collectNames.
		collectNames(used, new HashSet<String>());
		for (String name : used) {
			info.use(name);
		}
	}

	@Override
	public void collectNames(Set<String> used, Set<String> globals) {
		Set<String> inner = new HashSet<String>();
		Set<String> innerGlobals = new HashSet<String>();
		super.collectNames(inner, innerGlobals);
		// Defaults go into the caller's sets, not into inner, because they are evaluated in the
		// defining scope; parameter names are not subtracted from them.
		for (Node node : defaults) {
			if (node != null) {
				node.collectNames(used, globals);
			}
		}
		// Example: with parameters a and b, default c, a body using a, g and y, and g declared
		// global, the outer used set gains c and y.
		inner.removeAll(Arrays.asList(parameters));
		inner.removeAll(innerGlobals);
		used.addAll(inner);
	}
}
