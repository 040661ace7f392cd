package solnorex;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Connexion par DriverManager: the driver class is loaded, then the connection is opened with the
 * url, user and password given.
 */
public class StandardDatabase implements Database {
    private final String _driver;
    private final String _url;
    private final String _user;
    private final String _password;

    public StandardDatabase(String driver, String url, String user, String password) {
        _driver = driver;
        _url = url;
        _user = user;
        _password = password;
    }

    public Connection getConnection() throws SolnorexException {
        try {
            Class.forName(_driver);
            return DriverManager.getConnection(_url, _user, _password);
        } catch (Exception e) {
            throw new SolnorexException("Cannot connect to " + _url + " with driver " + _driver, e);
        }
    }
}
