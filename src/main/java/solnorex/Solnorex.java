package solnorex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Le modèle: the tables and relations read from the database, and the plugins registered for
 * them, for the settings of one SolnorexTask.
 */
public class Solnorex {
    private final SolnorexTask _solnorexTask;
    private final ArrayList _tables = new ArrayList();
    private final ArrayList _relations = new ArrayList();
    private final ArrayList _plugins = new ArrayList();

    public Solnorex(SolnorexTask solnorexTask) {
        _solnorexTask = solnorexTask;
    }

    public SolnorexTask getSolnorexTask() {
        return _solnorexTask;
    }

    public Collection getTables() {
        return _tables;
    }

    /**
     * recherche sans tenir compte de la casse; null when no table has that name
     */
    public DbTable getTable(String name) {
        Iterator it = _tables.iterator();
        while (it.hasNext()) {
            DbTable table = (DbTable) it.next();
            if (table.getName().equalsIgnoreCase(name)) {
                return table;
            }
        }
        return null;
    }

    public Collection getRelations() {
        return _relations;
    }

    public Relation getRelation(String name) throws Exception {
        Iterator it = _relations.iterator();
        while (it.hasNext()) {
            Relation relation = (Relation) it.next();
            if (relation.getName().equals(name)) {
                return relation;
            }
        }
        throw new Exception("no relation named '" + name + "'");
    }

    /**
     * The relation goes, and so do its roles from both tables.
     */
    public void removeRelation(Relation relation) {
        _relations.remove(relation);
        relation.getLeftTable().getRelationshipRoles().remove(relation.getLeftRole());
        relation.getRightTable().getRelationshipRoles().remove(relation.getRightRole());
    }

    public Collection getPlugins() {
        return _plugins;
    }

    /** null when no plugin has that name */
    public Plugin getPlugin(String name) {
        Iterator it = _plugins.iterator();
        while (it.hasNext()) {
            Plugin plugin = (Plugin) it.next();
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }
}
