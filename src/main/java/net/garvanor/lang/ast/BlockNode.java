package net.garvanor.lang.ast;

import java.util.List;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.runtime.ZemNull;
import net.garvanor.lang.runtime.ZemObject;

/**
 * Statements in a row (a program or a { } body); its value is the last statement's.
 */
public class BlockNode extends Node {
	private final List<Node> statements;

	public BlockNode(SourcePosition position, List<Node> statements) {
		super(position, statements.toArray(new Node[statements.size()]));
		this.statements = statements;
	}

	@Override
	public ZemObject eval(Interpreter interpreter) {
		ZemObject value = ZemNull.NULL;
		for (Node statement : statements) {
			value = statement.eval(interpreter);
		}
		return value;
	}
}
