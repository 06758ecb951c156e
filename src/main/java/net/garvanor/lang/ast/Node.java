package net.garvanor.lang.ast;

import java.util.Set;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;
import net.garvanor.lang.ZemException;
import net.garvanor.lang.runtime.ZemBoolean;
import net.garvanor.lang.runtime.ZemInteger;
import net.garvanor.lang.runtime.ZemObject;

public abstract class Node {
	protected final SourcePosition position;
	private final Node[] children;

	/** children: the nodes below this one (null for an absent part), walked by collectNames. */
	protected Node(SourcePosition position, Node... children) {
		this.position = position;
		this.children = children;
	}

	public abstract ZemObject eval(Interpreter interpreter);

	/** Adds the names this node uses to used, and those it declares global to globals. */
	public void collectNames(Set<String> used, Set<String> globals) {
		for (Node child : children) {
			if (child != null) {
				child.collectNames(used, globals);
			}
		}
	}

	protected boolean isTrue(ZemObject value) {
		if (!(value instanceof ZemBoolean)) {
			throw new ZemException("not a boolean: " + value, position);
		}
		return ((ZemBoolean) value).getValue();
	}

	protected int toInt(ZemObject value) {
		if (!(value instanceof ZemInteger)) {
			throw new ZemException("not a number: " + value, position);
		}
		return ((ZemInteger) value).getValue();
	}
}
