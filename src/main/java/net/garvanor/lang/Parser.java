/*
 * Builds the syntax tree from Lexer tokens, holding one current token that the constructor reads
 * first. program() reads statements until END. Statements branch on keywords, while expressions go
 * down through LEVELS, then unary() with postfix calls and indexes, then primary(). accept()
 * consumes a token only on a match, and expect() throws a ZemException naming what was found.
 * Keywords are NAME tokens matched by text.
 */
package net.garvanor.lang;

import java.util.ArrayList;
import java.util.List;

import net.garvanor.lang.Lexer.Kind;
import net.garvanor.lang.Lexer.Token;
import net.garvanor.lang.ast.ArrayNode;
import net.garvanor.lang.ast.AssignNode;
import net.garvanor.lang.ast.BinaryNode;
import net.garvanor.lang.ast.BlockNode;
import net.garvanor.lang.ast.CallNode;
import net.garvanor.lang.ast.DictNode;
import net.garvanor.lang.ast.ForNode;
import net.garvanor.lang.ast.FunctionNode;
import net.garvanor.lang.ast.GlobalNode;
import net.garvanor.lang.ast.IfNode;
import net.garvanor.lang.ast.IndexNode;
import net.garvanor.lang.ast.LiteralNode;
import net.garvanor.lang.ast.NameNode;
import net.garvanor.lang.ast.Node;
import net.garvanor.lang.ast.ReturnNode;
import net.garvanor.lang.ast.UnaryNode;
import net.garvanor.lang.ast.WhileNode;
import net.garvanor.lang.runtime.ZemBoolean;
import net.garvanor.lang.runtime.ZemInteger;
import net.garvanor.lang.runtime.ZemNull;
import net.garvanor.lang.runtime.ZemString;

/**
 * Recursive descent over the Lexer's tokens, one token of lookahead.
 */
public class Parser {
	/**
	 * Loosest to tightest binding. Minus exists only as a unary operator in unary().
	 */
	private static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=" },
			{ "<", ">", "<=", ">=" }, { "+" }, { "*", "/" } };

	private final Lexer lexer;
	private Token token;

	public Parser(Lexer lexer) {
		this.lexer = lexer;
		this.token = lexer.next();
	}

	public Node program() {
		SourcePosition position = token.position;
		List<Node> statements = new ArrayList<Node>();
		while (token.kind != Kind.END) {
			statements.add(statement());
		}
		return new BlockNode(position, statements);
	}

	private Node block() {
		SourcePosition position = expect("{").position;
		List<Node> statements = new ArrayList<Node>();
		// accept both tests for "}" and consumes it, ending the block.
		while (!accept("}")) {
			statements.add(statement());
		}
		return new BlockNode(position, statements);
	}

	private Node statement() {
		SourcePosition position = token.position;
		if (accept("if")) {
			return ifRest(position);
		}
		if (accept("while")) {
			expect("(");
			Node condition = expression(0);
			expect(")");
			return new WhileNode(position, condition, block());
		}
		if (accept("for")) {
			expect("(");
			String name = name();
			expect("in");
			Node collection = expression(0);
			expect(")");
			return new ForNode(position, name, collection, block());
		}
		// Only return, global and expression statements need a closing ";"; if, while and for end
		// with their block.
		Node node;
		if (accept("return")) {
			node = new ReturnNode(position, expression(0));
		}
		else if (accept("global")) {
			node = new GlobalNode(position, name());
		}
		else {
			node = expression(0);
			// The left side is parsed as an ordinary expression first. Only a name or an index may
			// then take "=".
			if (accept("=")) {
				if (!(node instanceof NameNode || node instanceof IndexNode)) {
					throw new ZemException("cannot assign to this", position);
				}
				node = new AssignNode(position, node, expression(0));
			}
		}
		expect(";");
		return node;
	}

	private Node ifRest(SourcePosition position) {
		expect("(");
		Node condition = expression(0);
		expect(")");
		Node thenPart = block();
		Node elsePart = null;
		if (accept("else")) {
			SourcePosition elsePosition = token.position;
			// "else if" recurses into ifRest, so a chain nests as else parts, each with the
			// position of its own "if".
			elsePart = accept("if") ? ifRest(elsePosition) : block();
		}
		return new IfNode(position, condition, thenPart, elsePart);
	}

	/** Binary operators, LEVELS[level] and tighter; all left-associative. */
	private Node expression(int level) {
		// Past the last level, control drops to unary. For "1 + 2 * 3", level 4 reads 1, sees "+",
		// and level 5 returns 2*3 as its right side.
		if (level == LEVELS.length) {
			return unary();
		}
		Node left = expression(level + 1);
		// The loop folds repeated operators to the left: "a + b + c" becomes (a + b) + c.
		while (true) {
			SourcePosition position = token.position;
			String operator = null;
			for (String candidate : LEVELS[level]) {
				if (token.kind == Kind.SYMBOL && token.text.equals(candidate)) {
					operator = candidate;
				}
			}
			if (operator == null) {
				return left;
			}
			// The operator is consumed here directly, since it is already known to match.
			token = lexer.next();
			left = new BinaryNode(position, operator, left, expression(level + 1));
		}
	}

	private Node unary() {
		SourcePosition position = token.position;
		if (accept("-")) {
			// Recursion lets prefixes stack, as in "!-x". The postfix loop sits below it, so
			// "-f(x)" negates the call's result.
			return new UnaryNode(position, "-", unary());
		}
		if (accept("!")) {
			return new UnaryNode(position, "!", unary());
		}
		Node node = primary();
		while (true) {
			// Calls and indexes chain left to right, so f(a)[0](b) is the call of the element 0 of
			// f(a). Each one keeps the position where the primary started.
			if (accept("(")) {
				node = new CallNode(position, node, list(")"));
			}
			else if (accept("[")) {
				node = new IndexNode(position, node, expression(0));
				expect("]");
			}
			else {
				return node;
			}
		}
	}

	private Node primary() {
		Token t = token;
		SourcePosition position = t.position;
		if (t.kind == Kind.NUMBER) {
			token = lexer.next();
			// A literal above 2147483647 makes parseInt throw NumberFormatException rather than a
			// ZemException.
			return new LiteralNode(position, new ZemInteger(Integer.parseInt(t.text)));
		}
		if (t.kind == Kind.STRING) {
			token = lexer.next();
			return new LiteralNode(position, new ZemString(t.text));
		}
		if (accept("true")) {
			return new LiteralNode(position, ZemBoolean.TRUE);
		}
		if (accept("false")) {
			return new LiteralNode(position, ZemBoolean.FALSE);
		}
		if (accept("null")) {
			return new LiteralNode(position, ZemNull.NULL);
		}
		if (accept("function")) {
			return function(position);
		}
		if (accept("(")) {
			Node node = expression(0);
			expect(")");
			return node;
		}
		if (accept("[")) {
			return new ArrayNode(position, list("]"));
		}
		// In an expression, a brace starts a dictionary. {"a": 1, "b": 2} gives the list "a", 1,
		// "b", 2.
		if (accept("{")) {
			List<Node> keysAndValues = new ArrayList<Node>();
			while (!accept("}")) {
				// A comma is needed between entries. A trailing comma fails, because the next key
				// expression finds "}".
				if (!keysAndValues.isEmpty()) {
					expect(",");
				}
				keysAndValues.add(expression(0));
				expect(":");
				keysAndValues.add(expression(0));
			}
			return new DictNode(position, keysAndValues);
		}
		return new NameNode(position, name());
	}

	private Node function(SourcePosition position) {
		expect("(");
		List<String> parameters = new ArrayList<String>();
		List<Node> defaults = new ArrayList<Node>();
		while (!accept(")")) {
			if (!parameters.isEmpty()) {
				expect(",");
			}
			parameters.add(name());
			// null marks a parameter without a default, and the two lists stay aligned by index.
			defaults.add(accept("=") ? expression(0) : null);
		}
		return new FunctionNode(position, parameters.toArray(new String[parameters.size()]),
				defaults, block());
	}

	/** Comma-separated expressions up to close (already past the opening bracket). */
	private List<Node> list(String close) {
		List<Node> items = new ArrayList<Node>();
		while (!accept(close)) {
			if (!items.isEmpty()) {
				expect(",");
			}
			items.add(expression(0));
		}
		return items;
	}

	/**
	 * Consumes and returns a NAME token's text, or throws showing the token that was found.
	 */
	private String name() {
		Token t = token;
		if (t.kind != Kind.NAME) {
			throw new ZemException("expected a name, found " + t.text, t.position);
		}
		token = lexer.next();
		return t.text;
	}

	/** Takes the current token if it is the symbol or keyword text. */
	private boolean accept(String text) {
		if ((token.kind == Kind.SYMBOL || token.kind == Kind.NAME) && token.text.equals(text)) {
			token = lexer.next();
			return true;
		}
		return false;
	}

	/**
	 * Returns the consumed token so callers such as block() can use its position.
	 */
	private Token expect(String text) {
		Token t = token;
		if (!accept(text)) {
			throw new ZemException("expected " + text + ", found " + t.text, t.position);
		}
		return t;
	}
}
