package solnorex;

/**
 * Une colonne d'une table. The type name is the JDBC type name of the column's java.sql.Types
 * code (VARCHAR, INTEGER, DATE...). An extra column is one added from the preferences, not read
 * from the database.
 */
public class Column {
    private final String _sqlName;
    private final String _sqlTypeName;
    private final boolean _pk;
    private final boolean _fk;
    private final boolean _extraColumn;

    public Column(String sqlName, String sqlTypeName, boolean pk, boolean fk, boolean extraColumn) {
        _sqlName = sqlName;
        _sqlTypeName = sqlTypeName;
        _pk = pk;
        _fk = fk;
        _extraColumn = extraColumn;
    }

    public String getSqlName() {
        return _sqlName;
    }

    public String getSqlTypeName() {
        return _sqlTypeName;
    }

    public boolean isPk() {
        return _pk;
    }

    public boolean isFk() {
        return _fk;
    }

    public boolean isExtraColumn() {
        return _extraColumn;
    }
}
