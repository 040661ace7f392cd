/*
 * Stores and reads query definitions (object name, function name, table name, parameter types,
 * query text, description, distinct flag) in one database table, whose key is chosen from the
 * persistence setting. Every database method opens its own connection through getConnection, runs
 * parameterized statements and closes it in a finally block. The static _solnorex must be set
 * first, since table lookup and connection settings both come from it. Reads log SQL errors and
 * return whatever they gathered, while update wraps failures in SolnorexException.
 * createQueryTable creates the table when a probe select fails, and db2Format doubles quotes for
 * SQL literals.
 */
package solnorex.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import solnorex.Database;
import solnorex.DbTable;
import solnorex.Solnorex;
import solnorex.SolnorexException;
import solnorex.SolnorexTask;
import solnorex.StandardDatabase;
import solnorex.EjbQlRequest;

import org.apache.log4j.Category;

public class QueryTableSQL {

  /**
   * Logger for the built SQL and for SQL errors that the read and delete methods swallow.
   */
  private static Category _log = Category.getInstance(QueryTableSQL.class.getName());
  /**
   * Dereferenced by every database method, so it must be assigned before any of them runs or they
   * fail with a NullPointerException.
   */
  public static Solnorex _solnorex;

  /**
   * Only the exact, case-sensitive value "hibernate" selects HBQLREQUEST; any other persistence
   * value selects EJBQLREQUEST.
   */
  private static String getPersistenceTable() {
    String persistenceTable = (SolnorexTask.getPersistence().equals("hibernate"))
                 ? "HBQLREQUEST"
                 : "EJBQLREQUEST";
    return persistenceTable;
  }

   /**
    * Matches rows on the table's SQL name, not its logical name, and appends one EjbQlRequest per
    * row to db through addEjbQL. The same db instance is returned; with no match it is unchanged,
    * and on an SQL error rows read before the failure stay added.
    */
   public static DbTable load(DbTable db) {
     Connection conn = null;
     _log.debug("exec query pour table " + db.getName());
     String sqlTableWithPrefix = _solnorex.getTable(getPersistenceTable())
        .getSqlName(true);
     // Only the tablename value is bound as a parameter; the table name itself is concatenated
     // into the text.
     String sql = "SELECT * FROM " + sqlTableWithPrefix + " ejb WHERE ejb.tablename = ?";
     _log.debug("rq SQL = sqlName " + db.getSqlName() +" name "+ db.getName() +" "+ sql);
     PreparedStatement st = null;
     ResultSet rs = null;
     try {
       conn = getConnection();
       _log.debug("prepared statement  : ");
       st = conn.prepareStatement(sql);
       st.setString(1, db.getSqlName());
       _log.debug("exec Query : ");
       rs = st.executeQuery();
       while(rs.next()) {
         _log.debug("got an ejbql rq for : " + db.getName());
         db.addEjbQL(loadFromRs(rs));
       }
     } catch (SQLException sqlEx) {
       _log.debug(" sql exception "+ sqlEx.getMessage());
     }
     finally {
       _log.debug("finally close ...  : ");
       try {if (conn != null) conn.close();  if (rs != null) rs.close(); if (st != null) st.close();}
       catch(SQLException esql) { esql.printStackTrace(); }
     }
     return db;
   }

  /**
   * Returns null when no row matches or the query fails.
   */
  public static EjbQlRequest loadRq(String objet, String rq) {
    _log.debug("exec query pour table/rq " + objet +" " + rq);
    String sqlTableWithPrefix = _solnorex.getTable(getPersistenceTable())
            .getSqlName(true);
    String sql = "SELECT * FROM " + sqlTableWithPrefix + " ejb WHERE ejb.objectname = ?"
            + " AND ejb.functionname = ?";
    _log.debug("rq SQL =  " + sql);
    Connection conn = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    EjbQlRequest ejb  = null;
    try {
      conn = getConnection();
      _log.debug("prepared statement  : ");
      st = conn.prepareStatement(sql);
      st.setString(1, objet);
      st.setString(2, rq);
      _log.debug("exec Query : ");
      rs = st.executeQuery();
      while(rs.next()) {
        _log.debug("got an ejbql rq for : " + objet +" "+ rq );
        // Each row overwrites ejb, so when several rows share the object and function the last one
        // read is returned.
        ejb = loadFromRs(rs);

      }

    } catch (SQLException sqlEx) {
      _log.debug(" sql exception "+ sqlEx.getMessage());
    }
    finally {
      _log.debug("finally close ...  : ");
      try {if (conn != null) conn.close();  if (rs != null) rs.close(); if (st != null) st.close();}
      catch(SQLException esql) { esql.printStackTrace(); }
    }
    return ejb;
    
  }

  /**
   * Reads the row the cursor is on, so callers must have called rs.next() with a true result
   * first. If a column read fails the error is printed and a partly filled object is returned.
   */
  private static EjbQlRequest loadFromRs(ResultSet rs) {
    EjbQlRequest ejb = new EjbQlRequest();
    try {
      ejb.setTableName(rs.getString("tablename"));
      ejb.setObjectname(rs.getString("objectname"));
      ejb.setFunctionName(rs.getString("functionname"));
      ejb.setEjbql(rs.getString("ejbql"));
      ejb.setParameters(rs.getString("paramstypes"));
      ejb.setDescription(rs.getString("description"));
      // Any non-zero value maps to true, e.g. 1 gives true and 0 gives false; per JDBC, getShort
      // returns 0 for SQL NULL, which gives false.
      ejb.setDistinct(rs.getShort("distinctvalue") == 0 ? false: true);
    }
    catch(SQLException e) {
      e.printStackTrace();
    }
    return ejb;
  }

  /**
   * Removes every row matching both names; nothing is returned and SQL errors are only logged, so
   * callers cannot tell how many rows were deleted.
   */
  public static void deleteRq(String objet, String rq) {
    Connection conn = null;
    _log.debug("exec query pour table/rq " + objet +" " + rq);
    String sqlTableWithPrefix = _solnorex.getTable(getPersistenceTable())
            .getSqlName(true);
    String sql = "DELETE from " + sqlTableWithPrefix + " ejb WHERE ejb.objectname = ?"
            + " AND ejb.functionname = ?";
    _log.debug("rq SQL =  " + sql);
    PreparedStatement st = null;
    try {
      conn = getConnection();
      _log.debug("prepared statement  : ");
      st = conn.prepareStatement(sql);
      st.setString(1, objet);
      st.setString(2, rq);
      _log.debug("exec Query : ");
      st.execute();
    } catch (SQLException sqlEx) {
      _log.debug(" sql exception "+ sqlEx.getMessage());
    }
    finally {
      _log.debug("finally close ...  : ");
      try {if (conn != null) conn.close(); if (st != null) st.close();}
      catch(SQLException esql) { esql.printStackTrace(); }
    }

  }

  /**
   * Function names are collected as TreeMap keys, so duplicates collapse and the result is sorted;
   * rows "save", "find", "save" give ["find", "save"]. On an SQL error the names read so far are
   * returned, possibly an empty array.
   */
  public static String[] getRq(String objet) {
    _log.debug("exec query pour Objet " + objet);
    String sqlTableWithPrefix = _solnorex.getTable(getPersistenceTable())
            .getSqlName(true);
    String sql = "SELECT * FROM " + sqlTableWithPrefix + " ejb WHERE ejb.objectname = ?";
    _log.debug("rq SQL =  " + sql);
    Connection conn = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    SortedMap functionNames = new TreeMap(); 
    try {
      conn = getConnection();
      _log.debug("prepared statement  : ");
      st = conn.prepareStatement(sql);
      st.setString(1, objet);
      _log.debug("exec Query : ");
      rs = st.executeQuery();
      while(rs.next()) {
        functionNames.put(rs.getString("functionname"), "");
      }
    } catch (SQLException sqlEx) {
      _log.debug(" sql exception "+ sqlEx.getMessage());
    }
    finally {
      _log.debug("finally close ...  : ");
      try {if (conn != null) conn.close();  if (rs != null) rs.close(); if (st != null) st.close();}
      catch(SQLException esql) { esql.printStackTrace(); }
    }

    // Sized to the distinct-name count and filled in the map's ascending key order.
    String[] names = new String[functionNames.size()];
     int i = 0;
     for (Iterator it = functionNames.entrySet().iterator(); it.hasNext();) {
       final Map.Entry entry = (Map.Entry) it.next();
       names[i++] = (String) entry.getKey();
     }
     functionNames.clear();
     functionNames = null;

    return names;
  }

  /**
   * Builds a new StandardDatabase from the task settings on each call, so no connection is shared
   * between methods; the caller owns and closes the returned one.
   */
  private static Connection getConnection() throws SQLException {
    String dbURL = _solnorex.getSolnorexTask().getDatabaseURL();
    String dbDriver = _solnorex.getSolnorexTask().getDriver();
    String dbUser = _solnorex.getSolnorexTask().getUserName();
    String dbPass = _solnorex.getSolnorexTask().getPassWord();
    Database database = new StandardDatabase(dbDriver, dbURL, dbUser, dbPass);
    Connection conn = null;
    try {
      conn = database.getConnection();
    }
    catch(SolnorexException e) {
      // When the connection cannot be opened, the caller's SQLException handler gets the failure.
      e.printStackTrace();
      throw new SQLException(e.getMessage());
    }
    return conn;
  }

  /**
   * Inserts a row or updates the existing one for objectName and methode. The distinct flag is
   * written as a literal 0 or 1, all other values are bound, and on update tableName is not
   * written. Any exception, including one from trimming a null argument, becomes a
   * SolnorexException prefixed "Request not saved: ".
   */
  public static void update(String objectName, String methode, String tableName, String signature, String sqlText, String description, boolean distinct) throws SolnorexException {
    Connection conn = null;
    PreparedStatement st = null;
    ResultSet rs = null;

    String sqlTableWithPrefix = _solnorex.getTable(
            getPersistenceTable())
            .getSqlName(true);
    try {
      conn = getConnection();

      st = conn.prepareStatement("SELECT * FROM " + sqlTableWithPrefix + " ejb WHERE ejb.objectname = ? AND ejb.functionname = ?");
      st.setString(1, objectName);
      st.setString(2, methode);
      rs = st.executeQuery();
      // an existing row for this object and function is updated, otherwise a new one is inserted
      boolean update = rs.next();
      _log.debug("save request in db: update = " + update);
      String sql = "";

      if (update) {
        sql = "UPDATE " + sqlTableWithPrefix+ " SET ";
        sql += "PARAMSTYPES = ?, ";
        sql += "EJBQL = ?, ";
        sql += "DESCRIPTION = ?, ";
        // distinct true gives "DISTINCTVALUE = 1 ".
        sql += "DISTINCTVALUE = " + ( !distinct ? 0 : 1) + " ";
        sql +="WHERE OBJECTNAME = ? AND FUNCTIONNAME = ?";
      } else {
        sql = "INSERT INTO " + sqlTableWithPrefix + " (OBJECTNAME,  FUNCTIONNAME, TABLENAME, PARAMSTYPES, EJBQL, DESCRIPTION, DISTINCTVALUE)";
        sql += " VALUES (";
        sql += "?, ";
        sql += "?, ";
        sql += "?, ";
        sql += "?, ";
        sql += "?, ";
        sql += "?,";
        sql += (!distinct ? 0 : 1 );
        sql += ")";
      }
      _log.debug("save request in db rq SQL : " + sql);
      // The lookup statement is closed before st is reused for the write.
      rs.close(); st.close();
      // prepareCall returns a CallableStatement, a PreparedStatement subtype, so the same
      // setString calls apply.
      st = conn.prepareCall(sql);
      if (update) {
        // Five placeholders in text order: the three SET values, then OBJECTNAME and FUNCTIONNAME
        // from the WHERE clause.
        st.setString(1, signature.trim());
        st.setString(2, sqlText.trim());
        st.setString(3, description.trim());
        st.setString(4, objectName.trim());
        st.setString(5, methode.trim());
      } else {
        // This order must match the column list of the INSERT above.
        st.setString(1, objectName.trim());
        st.setString(2, methode.trim());
        st.setString(3, tableName.trim());
        st.setString(4, signature.trim());
        st.setString(5, sqlText.trim());
        st.setString(6, description.trim());
      }
      st.execute();
    }
    catch (Exception ex) {
        throw new SolnorexException("Request not saved: " + ex.getMessage(), ex);
    }
    finally {
      _log.debug("finally close ...  : ");
      try { if (conn != null) conn.close(); if (st != null) st.close(); }
      catch(SQLException esql) { esql.printStackTrace(); }
    }
  }

  /**
   * The table name comes from a new DbTable built with the task's schema. A failed connection is
   * rethrown to the caller, while a failed CREATE is only printed.
   */
  public static void createQueryTable() throws SQLException {
    Connection conn = null;
    PreparedStatement st = null;

    String persistenceTable = new DbTable(getPersistenceTable(), _solnorex.getSolnorexTask().getSchema()).getSqlName(true);

    try{
      conn = getConnection();

      // Runs a probe select on the name that the queries use, schema prefix included. Any
      // SQLException here but a failed connection is taken to mean the table is missing.
      st = conn.prepareStatement("select * from "+persistenceTable);
      st.executeQuery();


    } catch (SQLException sqlEx) {
      // the query table does not exist yet, so create it; a driver that refuses the probe when
      // preparing it leaves st null
      if (conn == null) throw sqlEx;
      try {
        if (st != null) st.close();
        // Columns match those read by loadFromRs and written by update; DISTINCTVALUE holds the 0
        // or 1 flag.
        st = conn.prepareStatement("CREATE TABLE "+persistenceTable+"  ( "+
            "OBJECTNAME VARCHAR(32) NOT NULL ,"+
            "FUNCTIONNAME VARCHAR(64) NOT NULL  ,"+
            "TABLENAME VARCHAR(32) NOT NULL ,"+
            "PARAMSTYPES VARCHAR(255) ,"+
            "EJBQL VARCHAR(255) NOT NULL ,"+
            "DESCRIPTION VARCHAR(64)  ,"+
            "DISTINCTVALUE SMALLINT NOT NULL  )");
        st.executeUpdate();
      }
      catch(SQLException sqlException) {
        sqlException.printStackTrace();
      }
      finally {
        // The outer finally closes the same objects again; per JDBC, closing an already closed
        // Connection or Statement has no effect.
        try {if (conn != null) conn.close(); if (st != null) st.close();}
        catch(SQLException e) {e.printStackTrace(); }
      }
    }
    finally {
      try {if (conn != null) conn.close(); if (st != null) st.close();}
      catch(SQLException e) {e.printStackTrace(); }
    }

  }

  public static String db2Format(String sql) {
   // Converts with the platform default charset, and the new String below decodes with it. The
   // buffer has 1024 spare bytes, one for each added quote. Example: "it's" becomes "it''s", then
   // leading and trailing blanks are trimmed.
   byte[] b = sql.getBytes();
   byte[] br = new byte[b.length+1024];
   int j = 0;
   // doubles every single quote so the text can be used inside an SQL string literal
   for (int i = 0; i < b.length; i++) {
       // A quote advances j twice, once for the copy and once for the added quote.
       if ((br[j++] = b[i]) == '\'') br[j++] = b[i];
   }
   // Only the first j bytes are decoded, so the unused spare bytes of the buffer are left out.
   String s = new String(br, 0, j);
   return s.trim();

  }


}
