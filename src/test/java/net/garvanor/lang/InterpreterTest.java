package net.garvanor.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import it.sydenor.andstream.HttpM;

import org.junit.Test;

public class InterpreterTest {

	private static String run(String script) {
		return new Interpreter(new HttpM()).eval(script).toString();
	}

	private static String error(String script) {
		try {
			run(script);
		}
		catch (ZemException e) {
			return e.getMessage();
		}
		fail("no error");
		return null;
	}

	@Test
	public void scoping() {
		// parameters and plain assignments stay local, defaults fill omitted arguments
		assertEquals("9 1 2", run("x = 1; y = 2; f = function(x, z = 9) { y = 5; return z; };"
				+ "f(3) + \" \" + x + \" \" + y;"));
		// global writes the global table
		assertEquals("8", run("g = 5; k = function() { global g; g = 8; }; k(); g;"));
		// a closure changes a variable it captured, also two levels down
		assertEquals("7 21", run("mk = function() { n = 0; return function(s = 1) { n = n + s; return n; }; };"
				+ "c = mk(); c(); c(5);"
				+ "o = function() { x = 1; m = function() { i = function() { x = x + 10; }; i(); i(); }; m(); return x; };"
				+ "c() + \" \" + o();"));
	}

	@Test
	public void controlStatements() {
		assertEquals("0:zero 1:one 2:many ", run("i = 0; s = \"\"; while (i < 3) {"
				+ " if (i == 0) { w = \"zero\"; } else if (i == 1) { w = \"one\"; } else { w = \"many\"; }"
				+ " s = s + i + \":\" + w + \" \"; i = i + 1; } s;"));
		assertEquals("6ab", run("t = 0; for (v in [1, 2, 3]) { t = t + v; } k = \"\";"
				+ "for (v in {\"a\": 1, \"b\": 2}) { k = k + v; } t + k;"));
		// && and || don't evaluate their right side when the left decides; return ends the function
		assertEquals("true", run("f = function() { if (true) { return !(false && nope) || nope; } nope; }; f();"));
	}

	@Test
	public void errors() {
		assertEquals("2:1: too few arguments to m: expected 1, got 0",
				error("m = function(a, b = 2) { return a; };\nm();"));
		assertEquals("1:12: unknown name nope", error("f = 1; f = nope;"));
	}
}
