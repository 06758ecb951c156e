package net.garvanor.lang.runtime;

/**
 * The base of every script value; toString() is the value's text.
 */
public abstract class ZemObject {
}
