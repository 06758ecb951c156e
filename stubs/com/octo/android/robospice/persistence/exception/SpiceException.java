// Stand-in for RoboSpice's SpiceException (com.octo.android.robospice:robospice), in the form this app calls it.
package com.octo.android.robospice.persistence.exception;

public class SpiceException extends Exception {

	public SpiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
