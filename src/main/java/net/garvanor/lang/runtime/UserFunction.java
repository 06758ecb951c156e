/*
 * Holds a script function's parameters, its defaults computed at definition time, its body and its
 * captured symbol table. Its arguments are already bound when eval runs the body.
 */
package net.garvanor.lang.runtime;

import java.util.List;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.ReturnException;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.SymbolTable;
import net.garvanor.lang.ast.Node;

/**
 * A function written in a script: runs its body in the table it was defined over.
 */
public class UserFunction extends Function {
	private final List<ZemObject> defaults;
	private final Node body;
	private final SymbolTable symbolTable;

	public UserFunction(String[] parameterNames, List<ZemObject> defaults, Node body,
			SymbolTable symbolTable) {
		super(parameterNames);
		this.defaults = defaults;
		this.body = body;
		this.symbolTable = symbolTable;
	}

	public SymbolTable getSymbolTable() {
		return symbolTable;
	}

	@Override
	public ZemObject getDefaultValue(int index) {
		// Entry i is null when parameter i has no default, as FunctionNode builds the list.
		return defaults.get(index);
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		try {
			body.eval(interpreter);
		}
		catch (ReturnException e) {
			// Only an explicit return gives a value. A body that ends normally yields NULL, even
			// if its last statement produced one.
			return e.getValue();
		}
		return ZemNull.NULL;
	}
}
