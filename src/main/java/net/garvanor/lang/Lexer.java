/*
 * Reads the whole script into one string when constructed, then yields one token per next() call.
 * Each call skips whitespace and // comments, records the line and column, and picks the token
 * kind from the first character. Keywords come out as plain names.
 */
package net.garvanor.lang;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a script into tokens: names (keywords too), whole numbers, strings and symbols.
 */
public class Lexer {
	/**
	 * At the end of the text, every further next() returns END.
	 */
	public enum Kind { NAME, NUMBER, STRING, SYMBOL, END }

	public static class Token {
		public final Kind kind;
		public final String text;
		public final SourcePosition position;

		Token(Kind kind, String text, SourcePosition position) {
			this.kind = kind;
			this.text = text;
			this.position = position;
		}
	}

	/**
	 * Two-character symbols come before their one-character prefixes because the first match wins,
	 * so "<=" becomes one token, not "<" then "=".
	 */
	private static final String[] SYMBOLS = { "==", "!=", "<=", ">=", "&&", "||",
			"(", ")", "{", "}", "[", "]", ",", ";", ":", "=", "<", ">", "+", "-", "*", "/", "!" };

	private final String text;
	private int index;
	private int line = 1;
	private int column = 1;

	public Lexer(Reader reader) {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		try {
			for (int n; (n = reader.read(buffer)) != -1;) {
				builder.append(buffer, 0, n);
			}
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		this.text = builder.toString();
	}

	public Token next() {
		skipSpaceAndComments();
		// Taken after skipping, so it points at the token's first character.
		SourcePosition position = new SourcePosition(line, column);
		if (index >= text.length()) {
			return new Token(Kind.END, "end of script", position);
		}
		char c = text.charAt(index);
		int start = index;
		if (Character.isLetter(c) || c == '_') {
			while (index < text.length()
					&& (Character.isLetterOrDigit(text.charAt(index)) || text.charAt(index) == '_')) {
				advance();
			}
			return new Token(Kind.NAME, text.substring(start, index), position);
		}
		// Only digits: no sign and no decimal point. A minus sign arrives as a separate "-"
		// symbol.
		if (Character.isDigit(c)) {
			while (index < text.length() && Character.isDigit(text.charAt(index))) {
				advance();
			}
			return new Token(Kind.NUMBER, text.substring(start, index), position);
		}
		if (c == '"') {
			return new Token(Kind.STRING, string(position), position);
		}
		for (String symbol : SYMBOLS) {
			if (text.startsWith(symbol, index)) {
				for (int i = 0; i < symbol.length(); i++) {
					advance();
				}
				return new Token(Kind.SYMBOL, symbol, position);
			}
		}
		throw new ZemException("unexpected character " + c, position);
	}

	/**
	 * Only \n and \t are translated; any other escaped character is kept as itself, so \" gives a
	 * quote. A backslash as the last character is kept, and the next pass then throws unterminated
	 * string.
	 */
	private String string(SourcePosition position) {
		StringBuilder value = new StringBuilder();
		advance();
		while (true) {
			if (index >= text.length()) {
				throw new ZemException("unterminated string", position);
			}
			char c = advance();
			if (c == '"') {
				return value.toString();
			}
			if (c == '\\' && index < text.length()) {
				c = advance();
				if (c == 'n') {
					c = '\n';
				}
				else if (c == 't') {
					c = '\t';
				}
			}
			value.append(c);
		}
	}

	private void skipSpaceAndComments() {
		while (index < text.length()) {
			if (Character.isWhitespace(text.charAt(index))) {
				advance();
			}
			else if (text.startsWith("//", index)) {
				while (index < text.length() && text.charAt(index) != '\n') {
					advance();
				}
			}
			else {
				return;
			}
		}
	}

	/**
	 * Every character goes through here, so line and column stay correct; a newline resets column
	 * to 1.
	 */
	private char advance() {
		char c = text.charAt(index++);
		if (c == '\n') {
			line++;
			column = 1;
		}
		else {
			column++;
		}
		return c;
	}
}
