package solnorex;

import java.sql.Connection;

/**
 * Source des connexions JDBC. Each call gives a new connection that the caller closes.
 */
public interface Database {
    Connection getConnection() throws SolnorexException;
}
