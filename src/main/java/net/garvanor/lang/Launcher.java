/*
 * Runs the script file named by the first command-line argument, using a new interpreter and
 * HttpM.
 */
package net.garvanor.lang;

import it.sydenor.andstream.HttpM;

import java.io.File;
import java.io.FileNotFoundException;

public class Launcher {

	public static void main(String [] args) throws FileNotFoundException {
		Interpreter interpreter = new Interpreter(new HttpM());
		interpreter.eval(new File(args[0]));
	}

}
