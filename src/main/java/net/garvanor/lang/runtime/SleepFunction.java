/*
 * Pauses the calling thread for ms milliseconds. A negative ms makes Thread.sleep throw
 * IllegalArgumentException.
 */
package net.garvanor.lang.runtime;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.SourcePosition;

/**
 * sleep(ms)
 */
public class SleepFunction extends Function {
	public SleepFunction() {
		super("ms");
	}

	@Override
	public ZemObject eval(Interpreter interpreter, SourcePosition position) {
		try {
			Thread.sleep(number(interpreter, "ms", position));
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag so callers still see it; the pause ends early with NULL.
			Thread.currentThread().interrupt();
		}
		return ZemNull.NULL;
	}
}
