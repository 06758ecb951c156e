/*
 * Runs short scripts through the interpreter's built-in functions and compares the text of each
 * result, or of what the script prints. Printed output is caught by pointing System.out at a byte
 * buffer and restoring it in finally, so a failing script leaves later output alone. The HTTP test
 * serves a page and echoes POSTs on a local port, and calls it both through Launcher and through
 * eval.
 */
package net.garvanor.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.sydenor.andstream.HttpM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BuiltinsTest {

	private static String run(String script) {
		// The result is the toString of what eval returns, which is the value of the script's last
		// statement.
		return new Interpreter(new HttpM()).eval(script).toString();
	}

	@Test
	public void strings() {
		assertEquals("true false true false", run("contain(\"abc\", \"bc\") + \" \" + contain(\"abc\", \"x\")"
				+ " + \" \" + equal(12, \"12\") + \" \" + equal(\"a\", \"b\");"));
		// Starting at index 2 gives "cdef"; going from index 2 up to index 4, exclusive, gives
		// "cd", the same counting as String.substring.
		assertEquals("cdef cd", run("substrN(\"abcdef\", 2) + \" \" + substrNN(\"abcdef\", 2, 4);"));
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			run("print(1); println(\"a\"); print(true);");
		}
		finally {
			System.setOut(out);
		}
		// print adds nothing after its value and println adds the line separator, so the three
		// calls give "1a", a separator, then "true".
		assertEquals("1a" + System.lineSeparator() + "true", bytes.toString());
	}

	@Test
	public void splits() {
		// separators are literal, not regular expressions
		assertEquals("x.y", run("splituz(\"a.x.y|b\", \"a.\", \"|\");"));
		// Both "+" and "|" are regular-expression metacharacters, so "2" comes out only if they
		// are matched literally.
		assertEquals("2", run("splitzu(\"1+2|3\", \"|\", \"+\");"));
		assertEquals("v", run("splituzz(\"k=v;w&z\", \"=\", \"&\", \";\");"));
		// String.split drops trailing empty pieces
		assertEquals("[a, , b]", run("splitarr(\"a,,b,,\", \",\");"));
		try {
			run("t = \"no title\";\n  splituz(t, \"<title>\", \"<\");");
			// An AssertionError is not caught by the ZemException catch, so a script that runs
			// without error fails the test.
			throw new AssertionError("no error");
		}
		catch (ZemException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("2:3: "));
		}
	}

	@Test
	public void arraysAndLen() {
		// len counts array elements, string characters and map entries, giving 3, 4 and 2 here.
		assertEquals("3 [1, x, [2]] 4 2", run("a = [1]; array_push(a, \"x\"); array_push(a, [2]);"
				+ "len(a) + \" \" + a + \" \" + len(\"abcd\") + \" \" + len({\"a\": 1, \"b\": 2});"));
	}

	@Test
	public void http() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below; a backlog of 0 takes
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				String answer = exchange.getRequestMethod().equals("POST")
						? body + " " + exchange.getRequestHeaders().getFirst("X-Test")
						: "<html><title>Page One</title></html>";
				byte[] bytes = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		PrintStream out = System.out;
		try {
			File script = File.createTempFile("script", ".zem");
			script.deleteOnExit();
			FileWriter writer = new FileWriter(script);
			writer.write("page = httpget(\"" + base + "page\");\nprintln(splituz(page, \"<title>\", \"</title>\"));");
			writer.close();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			System.setOut(new PrintStream(bytes, true));
			Launcher.main(new String[] { script.getPath() });
			System.setOut(out);
			assertEquals("Page One" + System.lineSeparator(), bytes.toString());
			// The map goes out as a form body in insertion order, with 1 as "1" and the space as
			// %20; the server echoes it with the X-Test value set just before.
			assertEquals("a=1&b=x%20y 42", run("setHeader(\"X-Test\", \"42\");"
					+ "httppost(\"" + base + "form\", {\"a\": 1, \"b\": \"x y\"});"));
		}
		finally {
			System.setOut(out);
			server.stop(0);
		}
	}
}
