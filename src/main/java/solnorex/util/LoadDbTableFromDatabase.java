/*
 * Reads and writes rows of a stored-query table, keyed by object name and function name. The table
 * is chosen at run time by the persistence setting. Each public method opens a fresh connection
 * through getConnection using the task settings held by the shared _solnorex model. It then runs a
 * prepared statement and closes its resources in a finally block. Row-to-object mapping goes
 * through loadFromRs, update inserts or updates depending on whether a matching row already
 * exists, and db2Format is a standalone text helper.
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

/**
 * Static helpers that read and write stored query rows, keyed by object name and function name, in
 * the request table of the Solnorex model.
 */
public class LoadDbTableFromDatabase {

	/**
	 * Receives debug traces of each SQL text built below and the messages of SQLExceptions that
	 * the read and delete methods swallow.
	 */
	private static Category _log = Category.getInstance(LoadDbTableFromDatabase.class.getName());
	
	/**
	 * Shared model that every method except db2Format reads for table names and connection
	 * settings; it must be assigned before any call, because getPersistenceTable dereferences it
	 * when calling getPlugin.
	 */
	public static Solnorex _solnorex;


	/**
	 * @return HBQLREQUEST OR EJBQLREQUEST
	 */
	private static String getPersistenceTable() {
		System.out.println("Solnorex = " + _solnorex);
		System.out.println("Plugin = " +_solnorex.getPlugin("cmp20"));
		// Only the exact value "hibernate" selects HBQLREQUEST; any other value, for example
		// "cmp20", falls back to EJBQLREQUEST.
		return (SolnorexTask.getPersistence().equals("hibernate"))?"HBQLREQUEST":"EJBQLREQUEST";
	}
	
  /**
   * 
   * @param db une table a charger
   * @return la metme table avec les RQ de cette table
   */
  public static DbTable load(DbTable db) {
		String sql;
		Connection conn = null;
		
	  	_log.debug("exec query pour table " + db.getName());
		
		// The table name is concatenated because SQL identifiers cannot be bound; only the
		// tablename value is a parameter, and it is matched against db.getSqlName(), not
		// db.getName().
		sql  = "SELECT * FROM " + _solnorex.getTable(getPersistenceTable()).getSqlName(true)+ " ejb WHERE ejb.tablename = ?";
		_log.debug("rq SQL = "+"sqlName " + db.getSqlName() + " name " + db.getName() +" "+ sql);
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			conn= getConnection();
			_log.debug("prepared statement  : ");
			st = conn.prepareStatement(sql);
			st.setString(1, db.getSqlName());
			_log.debug("exec Query : ");
			rs = st.executeQuery();
			EjbQlRequest ejb = null;
			// Each matching row becomes one request appended to db; with zero rows db comes back
			// unchanged.
			while (rs.next()) {
				_log.debug("got an ejbql rq for : " + db.getName());
				ejb = loadFromRs(rs);
				db.addEjbQL(ejb);
			}
		} catch (SQLException ex) {
			// The exception is logged and swallowed, so the caller still receives db holding
			// whatever requests were added before the failure.
			_log.debug(" sql exception " + ex.getMessage());
      	} finally {
      			_log.debug("finally close ...  : ");
      			try {
					if (conn != null) conn.close();
	 		   		if (rs != null) rs.close();
		      		if (st != null) st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
      	}  
		return db;
	}	
  
  /**
   * Returns the request stored for the object/function pair, or null when no row matches or the
   * query fails; if several rows match, the last one read wins.
   */
  public static EjbQlRequest loadRq(String objet,String rq) {
		String sql;
		_log.debug("exec query pour table/rq " + objet + " " + rq);
		sql  = "SELECT * FROM " + _solnorex.getTable(getPersistenceTable()).getSqlName(true)+ " ejb WHERE ejb.objectname = ? AND ejb.functionname = ?";
		
		_log.debug("rq SQL =  " + sql);
		Connection conn = null;
		PreparedStatement st = null;
		
		ResultSet rs = null;
		EjbQlRequest ejb = null;
		try {
			conn= getConnection();

			_log.debug("prepared statement  : ");
			st = conn.prepareStatement(sql);
			st.setString(1, objet);
			st.setString(2, rq);
			_log.debug("exec Query : ");
			rs = st.executeQuery();
			while (rs.next()) {
				_log.debug("got an ejbql rq for : " + objet + " " + rq);
				ejb = loadFromRs(rs);
			}
		} catch (SQLException ex) {
			_log.debug(" sql exception " + ex.getMessage());
      	} finally {
      			_log.debug("finally close ...  : ");
      			try {
					if (conn != null) conn.close();
	 		   		if (rs != null) rs.close();
		      		if (st != null) st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
      	}  
		return ejb;
	}	  
  
  	/**
  	 * Copies the columns of the row the caller has already positioned with next(); on a
  	 * SQLException the fields set so far are kept and the partly filled object is returned.
  	 */
  	private static  EjbQlRequest loadFromRs(ResultSet rs) {
  		EjbQlRequest ejb = new EjbQlRequest();
  		try {
	  		ejb.setTableName(rs.getString("tablename"));
			ejb.setObjectname(rs.getString("objectname"));
			ejb.setFunctionName(rs.getString("functionname"));
			ejb.setEjbql(rs.getString("ejbql"));
			ejb.setParameters(rs.getString("paramstypes"));
			ejb.setDescription(rs.getString("description"));
			// A stored 0 means false and any other number means true, which matches the 0/1 that
			// update writes.
			ejb.setDistinct((rs.getShort("distinctvalue") != 0)?true:false);
  		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ejb;
	}

  /**
   * supprime la RQ rq de l'objet objet
   * @param objet nom de l'objet
   * @param rq nom de la RQ
   */
	
  public static void deleteRq(String objet,String rq) {
	String sql;
	Connection conn = null;
	_log.debug("exec query pour table/rq " + objet + " " + rq);
	// Removes every row for the pair; matching no row is not an error, and SQL failures are only
	// logged.
	sql  = "DELETE from "+_solnorex.getTable(getPersistenceTable()).getSqlName(true)+ " ejb WHERE ejb.objectname = ? AND ejb.functionname = ?";

	_log.debug("rq SQL =  " + sql);
	PreparedStatement st = null;
	try {
		conn= getConnection();

		_log.debug("prepared statement  : ");
		st = conn.prepareStatement(sql);
		st.setString(1, objet);
		st.setString(2, rq);
		_log.debug("exec Query : ");
		st.execute();
	} catch (SQLException ex) {
		_log.debug(" sql exception " + ex.getMessage());
  	} finally {
  			_log.debug("finally close ...  : ");
  			try {
				if (conn != null) conn.close();
				if (st != null) st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
  	}  
}	  

  /**
   * Collects the function names stored for one object, with duplicates removed and sorted. For
   * example, rows find, count, find give {"count", "find"}. It returns an empty array when nothing
   * matches or the query fails.
   */
  public static String[] getRq(String objet) {
		String sql;
		_log.debug("exec query pour Objet " + objet);
		sql  = "SELECT * FROM " + _solnorex.getTable(getPersistenceTable()).getSqlName(true)+ " ejb WHERE ejb.objectname = ?";
		
		_log.debug("rq SQL =  " + sql);
		Connection conn = null;
		PreparedStatement st = null;
		SortedMap map_ = new TreeMap();
		ResultSet rs = null;
		try {
			conn= getConnection();

			_log.debug("prepared statement  : ");
			st = conn.prepareStatement(sql);
			st.setString(1, objet);
			_log.debug("exec Query : ");
			rs = st.executeQuery();
			while (rs.next()) {
				// Only the TreeMap keys matter; the empty-string values are placeholders, and
				// repeated names collapse into one key.
				map_.put(rs.getString("functionname"),"");
			}
		} catch (SQLException ex) {
			_log.debug(" sql exception " + ex.getMessage());
      	} finally {
      			_log.debug("finally close ...  : ");
      			try {
					if (conn != null) conn.close();
	 		   		if (rs != null) rs.close();
		      		if (st != null) st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
      	}  
		// The array is sized after the map is complete, and the sorted entry set fills it in
		// ascending String order.
		String[] s = new String[map_.size()];
		int i = 0;	
		Map.Entry entry;
		Iterator it = map_.entrySet().iterator();
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			s[i++] = (String)entry.getKey();
		}
		
		map_.clear();
		map_=null;
		return s;
	}	
  
  	/**
  	 * Opens a connection with the database settings of the Solnorex task.
  	 * @return the connection; when it cannot be opened, the caller's SQLException handler gets the failure
  	 */
  	private static Connection getConnection() throws SQLException {
		// A new StandardDatabase is built from the task's URL, driver, user and password on every
		// call, so no connection is shared between methods.
		String dbURL = _solnorex.getSolnorexTask().getDatabaseURL();
		String dbDriver = _solnorex.getSolnorexTask().getDriver();
		String dbUser = _solnorex.getSolnorexTask().getUserName();
		String dbPass = _solnorex.getSolnorexTask().getPassWord();
		Database database = new StandardDatabase(dbDriver,dbURL,dbUser,dbPass);
		Connection conn = null;
		try {
			conn = database.getConnection();
		} catch (SolnorexException e) {
			e.printStackTrace();
			// Rethrowing as SQLException lets each caller's existing SQLException handler deal
			// with connection failures; only the message is carried over.
			throw new SQLException(e.getMessage());
		}

		return conn;
	}
  	
  	/**
  	 * Saves one request by first querying for the object/function pair, then writing with UPDATE
  	 * if a row exists or INSERT otherwise; unlike the read methods it reports failures to the
  	 * caller.
  	 */
  	static public void update(String objectName,
  			String methode,
  			String tableName,
  			String signature,
  			String sqlText,
  			String description,
  			boolean distinct) throws SolnorexException {
  		Connection conn = null;
  		PreparedStatement st = null;
  			ResultSet rs = null;
  			String sql;
  			Object[] params;
  			String sqlTableWithPrefix = _solnorex.getTable(getPersistenceTable()).getSqlName(true);
  			try {
  				conn= getConnection();

	 		       	st = conn.prepareStatement(
	 		       			sql ="SELECT * FROM " +   sqlTableWithPrefix+ " ejb WHERE ejb.objectname = ? AND ejb.functionname = ?"
	 		       			); 
	 		       	st.setString(1, objectName);
	 		       	st.setString(2, methode);
	 		    	rs = st.executeQuery();
	 				boolean update = false;
	 		    	// The presence of at least one row picks UPDATE; an empty result picks INSERT.
	 		    	update = rs.next();
	 				_log.debug("save request in db: update = " + update);
	 				sql = "";
	 				if (update) {
	 					sql  = "UPDATE " + sqlTableWithPrefix +  " SET ";
	 					sql += "PARAMSTYPES = ?, ";
	 					sql += "EJBQL = ?, ";
	 					sql += "DESCRIPTION = ?, ";
	 					sql += "DISTINCTVALUE = ? ";
	 					sql += "WHERE OBJECTNAME = ? AND FUNCTIONNAME = ?";
	 					// UPDATE leaves TABLENAME untouched, so tableName is used only on insert;
	 					// all strings are trimmed and distinct maps false to 0 and true to 1.
	 					params = new Object[] {signature.trim(), sqlText.trim(), description.trim(),
	 							Integer.valueOf((!distinct)?0:1), objectName.trim(), methode.trim()};
	 					
	 				} else {
	 					sql  = "INSERT INTO " +  sqlTableWithPrefix + 
	 								" (OBJECTNAME,  FUNCTIONNAME, TABLENAME, PARAMSTYPES, EJBQL, DESCRIPTION, DISTINCTVALUE)";
	 					
	 					sql +=	" VALUES (?, ?, ?, ?, ?, ?, ?)"; 
	 					params = new Object[] {objectName.trim(), methode.trim(), tableName.trim(), signature.trim(),
	 							sqlText.trim(), description.trim(), Integer.valueOf((!distinct)?0:1)};
	 					
	 				}
	 				
	 	      		_log.debug("save request in db rq SQL : " + sql);
	 	      		// The lookup statement and result set are closed before st is reused for the
	 	      		// write.
	 	      		rs.close(); st.close();
	 	      		// prepareCall returns a CallableStatement, which is a PreparedStatement; the
	 	      		// params array is bound in order to positions 1..n, matching the column order
	 	      		// in the SQL text.
	 	      		st = conn.prepareCall(sql); 
	 	      		for (int k = 0; k < params.length; k++) {
	 	      			st.setObject(k + 1, params[k]);
	 	      		}
		    		st.execute();
	       		} catch (Exception ex) {
	       			// Any failure, including a NullPointerException from trimming a null argument,
	       			// reaches the caller as a SolnorexException with this prefix.
	       			throw new SolnorexException("Request not saved: " + ex.getMessage(), ex);
					
	          } finally {
		       			_log.debug("finally close ...  : ");
		       			try {
							if (conn != null) conn.close();
				      		if (st != null) st.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
	          } 
		}
  	
  	/**
  	 * Doubles every single quote so the text can be put in a SQL string literal.
  	 * @param sql the text to escape
  	 * @return the escaped and trimmed text
  	 */
  	static public String db2Format(String sql) {
  		// Works on bytes in the platform default charset and rebuilds the string with the same
  		// charset, so a quote byte is copied twice; for example "it's" becomes "it''s".
  		byte[] b =sql.getBytes();
  		byte[] br = new byte[b.length+1024];
  		int j=0;
  		for (int i = 0;i<b.length;i++) {
  			br[j++] = b[i];
  			if (b[i] == '\'') {
  				br[j++] = b[i];// double 
  			}
  		}
  		// Only the j bytes actually written are decoded, and trim then strips leading and trailing
  		// whitespace from the escaped text.
  		return new String(br,0,j).trim();
  	}
  	
}
