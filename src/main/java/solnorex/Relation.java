package solnorex;

/**
 * Une relation lue d'une clé étrangère, named after it. The left table is the referenced one, its
 * role going to the many rows of the right, referencing table; the right role goes back to one.
 * Relations read from the schema are not extra, and every table read is generated.
 */
public class Relation {
    private final String _name;
    private final DbTable _leftTable;
    private final DbTable _rightTable;
    private final RelationshipRole _leftRole;
    private final RelationshipRole _rightRole;

    public Relation(String name, DbTable leftTable, DbTable rightTable) {
        _name = name;
        _leftTable = leftTable;
        _rightTable = rightTable;
        _leftRole = new RelationshipRole(rightTable, true);
        _rightRole = new RelationshipRole(leftTable, false);
        leftTable.getRelationshipRoles().add(_leftRole);
        rightTable.getRelationshipRoles().add(_rightRole);
    }

    public String getName() {
        return _name;
    }

    public DbTable getLeftTable() {
        return _leftTable;
    }

    public DbTable getRightTable() {
        return _rightTable;
    }

    public RelationshipRole getLeftRole() {
        return _leftRole;
    }

    public RelationshipRole getRightRole() {
        return _rightRole;
    }

    public boolean isBothTablesGenerate() {
        return true;
    }

    public boolean isExtraRelation() {
        return false;
    }
}
