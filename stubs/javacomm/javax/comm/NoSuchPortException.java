/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves.
 * Thrown when no port of the given name is known.
 */
package javax.comm;

public class NoSuchPortException extends Exception {
	private static final long serialVersionUID = 1L;
}
