package solnorex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Une table de la base: its columns, the relationship roles that start from it and the stored
 * EJB-QL requests attached to it.
 */
public class DbTable implements Table {
    private final String _name;
    private final String _schema;
    private final ArrayList _columns = new ArrayList();
    private final ArrayList _relationshipRoles = new ArrayList();
    private final ArrayList _ejbQLs = new ArrayList();

    /**
     * @param schema the schema prefix of getSqlName(true), or null when none is set
     */
    public DbTable(String name, String schema) {
        _name = name;
        _schema = schema;
    }

    public String getName() {
        return _name;
    }

    public String getSqlName() {
        return _name;
    }

    /**
     * "SCHEMA.NAME" when asked for the prefix and a schema is set, the plain name otherwise.
     */
    public String getSqlName(boolean withSchemaPrefix) {
        if (withSchemaPrefix && _schema != null && !_schema.equals("")) {
            return _schema + "." + _name;
        }
        return _name;
    }

    public Collection getColumns() {
        return Collections.unmodifiableCollection(_columns);
    }

    /**
     * The live list: what a caller removes from it leaves the table.
     */
    public Collection getColumnsForUpdate() {
        return _columns;
    }

    /**
     * recherche la colonne par son nom SQL, sans tenir compte de la casse; null when none matches
     */
    public Column getColumn(String sqlName) {
        Iterator it = _columns.iterator();
        while (it.hasNext()) {
            Column col = (Column) it.next();
            if (col.getSqlName().equalsIgnoreCase(sqlName)) {
                return col;
            }
        }
        return null;
    }

    public Collection getRelationshipRoles() {
        return _relationshipRoles;
    }

    public void addEjbQL(EjbQlRequest request) {
        _ejbQLs.add(request);
    }
}
