package solnorex.plugins.entitybean;

import solnorex.Column;
import solnorex.Prefs;

/**
 * Une colonne vue comme un champ CMP. Its variable name comes from the preferences
 * ("cmp20.tables.T.columns.C.variablename") or is derived: "DATE_CDE" gives "dateCde".
 */
public class Entity20Column extends Column {
    private final Entity20Table _table;

    public Entity20Column(Entity20Table table, Column column) {
        super(column.getSqlName(), column.getSqlTypeName(), column.isPk(), column.isFk(), column.isExtraColumn());
        _table = table;
    }

    public String getPrefsPath() {
        return _table.getPrefsPath() + ".columns." + getSqlName().toUpperCase();
    }

    public String getVariableName() {
        String name = Prefs.getInstance().get(getPrefsPath(), "variablename");
        return name != null ? name : Entity20Table.toJavaName(getSqlName(), false);
    }
}
