/*
 * Runs scripts in a small language. Source is lexed and parsed into a program whose eval calls
 * back into this interpreter for variable access, function calls and scope creation. At
 * construction, built-in functions are bound in the global table; several share the given HttpM
 * for requests, referer, headers and JS evaluation. symbolTable is the current scope: callFunction
 * swaps in a fresh table chained to globals and restores the caller's table and imports after the
 * function returns. Names marked by importGlobal are read and written in globals instead of the
 * current scope.
 */
package net.garvanor.lang;

import it.sydenor.andstream.HttpM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.garvanor.lang.ast.FunctionNode;
import net.garvanor.lang.runtime.ArrayPushFunction;
import net.garvanor.lang.runtime.ContainFunction;
import net.garvanor.lang.runtime.EqualFunction;
import net.garvanor.lang.runtime.Function;
import net.garvanor.lang.runtime.HttpGetFunction;
import net.garvanor.lang.runtime.HttpPostFunction;
import net.garvanor.lang.runtime.JsFunction;
import net.garvanor.lang.runtime.LenFunction;
import net.garvanor.lang.runtime.PrintFunction;
import net.garvanor.lang.runtime.PrintLineFunction;
import net.garvanor.lang.runtime.SetHeaderFunction;
import net.garvanor.lang.runtime.SetRefererFunction;
import net.garvanor.lang.runtime.SleepFunction;
import net.garvanor.lang.runtime.SplitArrFunction;
import net.garvanor.lang.runtime.SplitUZFunction;
import net.garvanor.lang.runtime.SplitUZZFunction;
import net.garvanor.lang.runtime.SplitZUFunction;
import net.garvanor.lang.runtime.SubstrNFunction;
import net.garvanor.lang.runtime.SubstrNNFunction;
import net.garvanor.lang.runtime.UserFunction;
import net.garvanor.lang.runtime.ZemObject;

public class Interpreter {
	private SymbolTable symbolTable;	
	private SymbolTable globals;	
	/**
	 * Upvalue names for each function node are computed once; the weak keys drop entries for nodes
	 * nobody references any more.
	 */
	private Map<FunctionNode, Collection<String>> upvalCache;
	/**
	 * Holds the names that go straight to globals during the current call.
	 */
	private Set<String> globalImports;

	public Interpreter(HttpM http) {
		this.globalImports = new HashSet<String>();
		this.globals = new SymbolTable();
		this.upvalCache = new WeakHashMap<FunctionNode, Collection<String>>();
		this.symbolTable = this.globals;
		
		this.symbolTable.set("print", new PrintFunction());
		this.symbolTable.set("println", new PrintLineFunction());
		this.symbolTable.set("len", new LenFunction());
		this.symbolTable.set("array_push", new ArrayPushFunction());
		this.symbolTable.set("contain", new ContainFunction());
		this.symbolTable.set("substrN", new SubstrNFunction());
		this.symbolTable.set("substrNN", new SubstrNNFunction());
		this.symbolTable.set("equal", new EqualFunction());
		this.symbolTable.set("httpget", new HttpGetFunction(http));
		this.symbolTable.set("httppost", new HttpPostFunction(http));
		this.symbolTable.set("splitzu", new SplitZUFunction());
		this.symbolTable.set("splituz", new SplitUZFunction());
		this.symbolTable.set("splituzz", new SplitUZZFunction());
		this.symbolTable.set("splitarr", new SplitArrFunction());
		this.symbolTable.set("sleep", new SleepFunction());
		this.symbolTable.set("plainJs", new JsFunction(http));
                this.symbolTable.set("setRef", new SetRefererFunction(http));
                this.symbolTable.set("setHeader", new SetHeaderFunction(http));

	}
	
	public ZemObject callFunction(Function function, List<ZemObject> arguments,
			SourcePosition position, String name) {
		SymbolTable previousTable = this.symbolTable;
		Set<String> previousImports = this.globalImports;
		if(function instanceof UserFunction){
			// A user function's captured table becomes the parent of the new scope, so it sees its
			// defining scope; built-ins chain to the caller's scope instead.
			this.symbolTable = ((UserFunction)function).getSymbolTable();
		}
		
		
		this.symbolTable = new SymbolTable(this.globals, this.symbolTable);
		// The import set is copied so that imports made inside the call do not reach the caller.
		this.globalImports = new HashSet<String>(this.globalImports);
		
		int minCnt = 0;
		int missingCnt = 0;

		// Each parameter takes its default and then any supplied argument. Example: with two
		// parameters, the second defaulted, one argument gives minCnt 1 and missingCnt 0; zero
		// arguments gives missingCnt 1 and an exception reporting minimum 1, given 0. Arguments
		// beyond the parameter count are ignored.
		for (int count = 0; count < function.getParameterCount(); count++) {
			String paramName = function.getParameterName(count);
			ZemObject paramObj = function.getDefaultValue(count);
			
			if (paramObj == null) {
				minCnt++;
			}

			if (count < arguments.size()) {
				paramObj = arguments.get(count);
			}

			if (paramObj == null) {
				missingCnt++;
			}

			// Parameters go through setVariable, so a parameter whose name the caller imported as
			// global is written to globals.
			setVariable(paramName, paramObj);
		}

		if (missingCnt > 0) {
			throw new TooFewArgumentsException(name, minCnt, arguments.size(),
					position);
		}

		ZemObject retObj = function.eval(this, position);
		
		this.symbolTable = previousTable;
		this.globalImports = previousImports;
	
		return retObj;
	}

	/**
	 * At top level the new table chains to globals. Inside a function, the node's free names are
	 * resolved against the current scope's names and imports, cached, and passed in as upvals.
	 */
	public SymbolTable createSymbolTable(FunctionNode function) {
		if (this.symbolTable == this.globals) { // Top level
			return new SymbolTable(this.globals, this.symbolTable);
		}
		else {
			Collection<String> upvals = this.upvalCache.get(function);
			
			if (upvals == null) {
				ScopeInfo info = new ScopeInfo(this.globalImports, 
						this.symbolTable.getNames());
				function.resolveScope(info);
				upvals = info.getUpvals();
				upvalCache.put(function, upvals);
			}
			
			return new SymbolTable(this.globals, this.symbolTable, upvals);
		}
	}
	
	/**
	 * The reader is closed after eval, even when eval throws, and a failure to close is ignored.
	 */
	public ZemObject eval(File file) throws FileNotFoundException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			return eval(reader);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}
	
	public ZemObject eval(Reader reader) {
		Lexer lexer = new Lexer(reader);
		Parser parser = new Parser(lexer);
		// The whole program is parsed before any of it is evaluated.
		return parser.program().eval(this);
	}
	
	public ZemObject eval(String text) {
		return eval(new StringReader(text));
	}
	
	public ZemObject getVariable(String name, SourcePosition position) {
		if (this.globalImports.contains(name)) {
			return this.globals.get(name, position);
		}
		else {
			return this.symbolTable.get(name, position);
		}
	}
	
	public void importGlobal(String name, SourcePosition position) {
		// The mark lasts only for the current call, because callFunction restores the caller's
		// import set.
		this.globalImports.add(name);
	}
	
	public void setVariable(String name, ZemObject value) {
		if (this.globalImports.contains(name)) {
			this.globals.set(name, value);
		}
		else {
			this.symbolTable.set(name, value);
		}
	}
}
