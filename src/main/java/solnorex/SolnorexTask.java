package solnorex;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import solnorex.plugins.entitybean.CMP20Plugin;
import solnorex.swing.JSolnorexFrame;
import solnorex.util.QueryTableSQL;

import org.apache.log4j.Category;

/**
 * Le lancement de Solnorex. The settings file (java.util.Properties) gives driver, databaseURL,
 * userName, passWord, schema (optional), persistence (default "cmp20") and prefs (the
 * preferences file). The schema is read through JDBC into the model, then the main window opens.
 */
public class SolnorexTask {
    private static Category _log = Category.getInstance(SolnorexTask.class.getName());
    private static String _persistence = "cmp20";

    private final String _driver;
    private final String _databaseURL;
    private final String _userName;
    private final String _passWord;
    private final String _schema;
    private final String _prefs;

    /**
     * @param args args[0] is the settings file
     */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        FileInputStream in = new FileInputStream(args[0]);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        final Solnorex solnorex = new SolnorexTask(settings).execute();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new JSolnorexFrame(solnorex).setVisible(true);
            }
        });
    }

    public SolnorexTask(Properties settings) {
        _driver = settings.getProperty("driver");
        _databaseURL = settings.getProperty("databaseURL");
        _userName = settings.getProperty("userName");
        _passWord = settings.getProperty("passWord");
        _schema = settings.getProperty("schema");
        _prefs = settings.getProperty("prefs", "prefs.properties");
        _persistence = settings.getProperty("persistence", "cmp20");
    }

    public static String getPersistence() {
        return _persistence;
    }

    public String getDatabaseURL() {
        return _databaseURL;
    }

    public String getDriver() {
        return _driver;
    }

    public String getUserName() {
        return _userName;
    }

    public String getPassWord() {
        return _passWord;
    }

    /** the schema setting, null when none is set */
    public String getSchema() {
        return _schema;
    }

    /**
     * Builds the model: the query table is created when missing, the schema is read, the
     * preferences loaded with the extra fields they name, and the cmp20 plugin registered.
     */
    private Solnorex execute() throws Exception {
        Solnorex solnorex = new Solnorex(this);
        QueryTableSQL._solnorex = solnorex;
        QueryTableSQL.createQueryTable();
        readSchema(solnorex);
        Prefs.getInstance().load(new File(_prefs));
        Iterator it = solnorex.getTables().iterator();
        while (it.hasNext()) {
            DbTable table = (DbTable) it.next();
            String extraFields = Prefs.getInstance().get("cmp20.tables." + table.getName().toUpperCase(), "extrafields");
            StringTokenizer st = new StringTokenizer(extraFields == null ? "" : extraFields, ",");
            while (st.hasMoreTokens()) {
                table.getColumnsForUpdate().add(new Column(st.nextToken().trim(), "VARCHAR", false, false, true));
            }
        }
        solnorex.getPlugins().add(new CMP20Plugin(solnorex));
        return solnorex;
    }

    /**
     * Lecture du schéma: tables, their columns with primary and foreign keys, and one Relation per
     * imported foreign key.
     */
    private void readSchema(Solnorex solnorex) throws Exception {
        Connection conn = new StandardDatabase(_driver, _databaseURL, _userName, _passWord).getConnection();
        try {
            DatabaseMetaData meta = conn.getMetaData();
            ResultSet rs = meta.getTables(null, _schema, "%", new String[] {"TABLE"});
            while (rs.next()) {
                solnorex.getTables().add(new DbTable(rs.getString("TABLE_NAME"), _schema));
            }
            rs.close();
            Iterator it = solnorex.getTables().iterator();
            while (it.hasNext()) {
                DbTable table = (DbTable) it.next();
                HashSet pks = new HashSet();
                rs = meta.getPrimaryKeys(null, _schema, table.getName());
                while (rs.next()) {
                    pks.add(rs.getString("COLUMN_NAME"));
                }
                rs.close();
                HashSet fks = new HashSet();
                rs = meta.getImportedKeys(null, _schema, table.getName());
                while (rs.next()) {
                    fks.add(rs.getString("FKCOLUMN_NAME"));
                    // a key of several columns gives one row per column, but one relation
                    if (rs.getShort("KEY_SEQ") == 1) {
                        DbTable referenced = solnorex.getTable(rs.getString("PKTABLE_NAME"));
                        solnorex.getRelations().add(new Relation(rs.getString("FK_NAME"), referenced, table));
                    }
                }
                rs.close();
                rs = meta.getColumns(null, _schema, table.getName(), "%");
                while (rs.next()) {
                    String name = rs.getString("COLUMN_NAME");
                    String type = JDBCType.valueOf(rs.getInt("DATA_TYPE")).getName();
                    table.getColumnsForUpdate().add(new Column(name, type, pks.contains(name), fks.contains(name), false));
                }
                rs.close();
                _log.debug("table lue " + table.getName());
            }
        } finally {
            conn.close();
        }
    }
}
