/*
 * Evaluates the callee, checks that it is a Function, evaluates the arguments in order, then calls
 * it through the interpreter. Any error it did not wrap itself comes back as a ZemException at
 * this call.
 */
package net.garvanor.lang.ast;

import java.util.ArrayList;
import java.util.List;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;
import net.garvanor.lang.runtime.Function;
import net.garvanor.lang.runtime.ZemObject;

/**
 * f(a, b, ...)
 */
public class CallNode extends Node {
	private final Node function;
	private final List<Node> arguments;

	public CallNode(SourcePosition position, Node function, List<Node> arguments) {
		super(position, withFunction(function, arguments));
		this.function = function;
		this.arguments = arguments;
	}

	/**
	 * The children are the arguments followed by the callee.
	 */
	private static Node[] withFunction(Node function, List<Node> arguments) {
		List<Node> all = new ArrayList<Node>(arguments);
		all.add(function);
		return all.toArray(new Node[all.size()]);
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		// Used only in messages; a callee that is not a plain name is reported as "function".
		String name = function instanceof NameNode ? ((NameNode) function).getName() : "function";
		ZemObject callee = function.eval(interpreter);
		if (!(callee instanceof Function)) {
			throw new ZemException(name + " is not a function", position);
		}
		List<ZemObject> values = new ArrayList<ZemObject>();
		for (Node argument : arguments) {
			values.add(argument.eval(interpreter));
		}
		try {
			return interpreter.callFunction((Function) callee, values, position, name);
		}
		catch (ZemException e) {
			throw e;
		}
		catch (RuntimeException e) {
			// A builtin's failure (a missing split piece, a bad index...) is reported at the call.
			throw new ZemException(name + ": " + e, position);
		}
	}
}
