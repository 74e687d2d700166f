/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves.
 * Thrown when the port refused a setting.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
	private static final long serialVersionUID = 1L;
}
