package net.garvanor.lang.ast;

import java.util.Set;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemObject;

/**
 * Looks the name up through the interpreter when evaluated, passing its position along. During
 * collection it reports the name as used, which is how FunctionNode finds free names.
 */
public class NameNode extends Node {
	private final String name;

	public NameNode(SourcePosition position, String name) {
		super(position);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		return interpreter.getVariable(name, position);
	}

	@Override
	public void collectNames(Set<String> used, Set<String> globals) {
		used.add(name);
	}
}
