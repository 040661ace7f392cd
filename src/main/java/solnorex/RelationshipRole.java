package solnorex;

/**
 * One side of a relation, held by the table it starts from: it navigates to target, to many rows
 * or to one. A role starts enabled.
 */
public class RelationshipRole {
    private final DbTable _target;
    private final boolean _targetMany;
    private boolean _enabled = true;

    public RelationshipRole(DbTable target, boolean targetMany) {
        _target = target;
        _targetMany = targetMany;
    }

    public DbTable getTarget() {
        return _target;
    }

    public boolean isTargetMany() {
        return _targetMany;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }
}
