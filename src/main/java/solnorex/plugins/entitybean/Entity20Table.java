package solnorex.plugins.entitybean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import solnorex.Column;
import solnorex.DbTable;
import solnorex.Prefs;
import solnorex.RelationshipRole;
import solnorex.Table;

/**
 * Une table vue comme un entity bean CMP 2.0. Names come from the preferences under
 * "cmp20.tables.NAME" (baseclassname, extends), or are derived from the SQL name:
 * "LIGNE_COMMANDE" gives the base class "LigneCommande".
 */
public class Entity20Table implements Table {
    private final DbTable _dbTable;

    public Entity20Table(DbTable dbTable) {
        _dbTable = dbTable;
    }

    public String getName() {
        return _dbTable.getName();
    }

    public String getPrefsPath() {
        return "cmp20.tables." + getName().toUpperCase();
    }

    public String getBaseClassName() {
        String name = Prefs.getInstance().get(getPrefsPath(), "baseclassname");
        return name != null ? name : toJavaName(getName(), true);
    }

    /**
     * The table this entity extends, "" when it extends nothing.
     */
    public String getExtentTableName() {
        String name = Prefs.getInstance().get(getPrefsPath(), "extends");
        return name != null ? name : "";
    }

    /**
     * One Entity20Column per column of the table as it is now.
     */
    public Collection getColumns() {
        ArrayList columns = new ArrayList();
        Iterator it = _dbTable.getColumns().iterator();
        while (it.hasNext()) {
            columns.add(new Entity20Column(this, (Column) it.next()));
        }
        return columns;
    }

    /**
     * recherche par nom de variable, the CMP field name that EJB-QL uses, e.g. "dateCde".
     *
     * @throws IllegalArgumentException when no column has that variable name
     */
    public Column getColumn(String variableName) {
        Iterator it = getColumns().iterator();
        while (it.hasNext()) {
            Entity20Column col = (Entity20Column) it.next();
            if (col.getVariableName().equals(variableName)) {
                return col;
            }
        }
        throw new IllegalArgumentException(variableName + " is no column of " + getBaseClassName());
    }

    public Collection getRelationshipRoles() {
        return _dbTable.getRelationshipRoles();
    }

    /**
     * The role's variable name with an upper-case first letter: the target's base class name, plus
     * "s" when the target is many ("Commandes", "Client").
     */
    public String getCapitalisedVariableName(RelationshipRole role) {
        String name = new Entity20Table(role.getTarget()).getBaseClassName() + (role.isTargetMany() ? "s" : "");
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * "DATE_CDE" gives "DateCde" capitalised, "dateCde" otherwise.
     */
    static String toJavaName(String sqlName, boolean capitalised) {
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(sqlName.toLowerCase(), "_");
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            if (sb.length() == 0 && !capitalised) {
                sb.append(word);
            } else {
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return sb.toString();
    }
}
