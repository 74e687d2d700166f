/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves.
 * Thrown when the port could not be opened.
 */
package javax.comm;

public class PortInUseException extends Exception {
	private static final long serialVersionUID = 1L;
}
