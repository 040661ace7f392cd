package solnorex;

/**
 * Erreur de Solnorex. Wraps the cause, e.g. a missing JDBC driver or a refused connection.
 */
public class SolnorexException extends Exception {
    public SolnorexException(String message, Throwable cause) {
        super(message, cause);
    }
}
