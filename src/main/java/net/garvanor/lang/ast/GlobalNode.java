/*
 * Evaluates a global declaration by asking the interpreter to import the name, and yields NULL.
 * During name collection it records the name only in globals, so an enclosing FunctionNode drops
 * it from the body's free names.
 */
package net.garvanor.lang.ast;

import java.util.Set;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemNull;
import net.garvanor.lang.runtime.ZemObject;

/**
 * global name;
 */
public class GlobalNode extends Node {
	private final String name;

	public GlobalNode(SourcePosition position, String name) {
		super(position);
		this.name = name;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		interpreter.importGlobal(name, position);
		return ZemNull.NULL;
	}

	@Override
	public void collectNames(Set<String> used, Set<String> globals) {
		globals.add(name);
	}
}
