package net.garvanor.lang;

/**
 * A place in a script: line and column, both counted from 1.
 */
public class SourcePosition {
	private final int line;
	private final int column;

	public SourcePosition(int line, int column) {
		this.line = line;
		this.column = column;
	}

	@Override
	public String toString() {
		return line + ":" + column;
	}
}
