/*
 * Places one entity's EjbQl in the walk tree that EjbQl builds, with the entity's alias, the role
 * that reached it and the part it was reached from.
 */
package solnorex;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Category;

public class EjbQlPart {
	private EjbQl _ejbql;
	private RelationshipRole _role;
	private EjbQlPart _parent;
	private String _alias;
	
	private static Category _log = Category.getInstance(EjbQlPart.class.getName());

	public EjbQl getEjbql() {
		return _ejbql;
	}
	public void setEjbql(EjbQl ejbql) {
		this._ejbql = ejbql;
	}
	public String getAlias() {
		return _alias;
	}
	public void setAlias(String _alias) {
		this._alias = _alias;
	}
	public EjbQlPart getParent() {
		return _parent;
	}
	public void setParent(EjbQlPart _parent) {
		this._parent = _parent;
	}
	public RelationshipRole getRole() {
		return _role;
	}
	public void setRole(RelationshipRole role) {
		this._role = role;
	}
	
	/**
	 * Scans the parent's DbTable roles for those whose target is this part's DbTable, compared as
	 * the same object. It returns '.' plus that role's variable name lowercased, e.g. ".lines",
	 * which follows the parent alias in an IN clause. With several matches the last one wins; with
	 * none the result is empty. A root part returns the text "null".
	 */
	public String getVariableName() {
		String sret = "";
		if (getParent() == null) {
			return "null";
		}
		Collection col = getParent().getEjbql().getDbtable().getRelationshipRoles();
		Iterator it = col.iterator();
		while (it.hasNext()) {
			RelationshipRole role = (RelationshipRole)it.next();
			if (role.getTarget() != getEjbql().getDbtable()) {
				continue;
			}
			sret = '.'+getParent().getEjbql().getEn20t().getCapitalisedVariableName(role).toLowerCase();
		}
		return sret;
	}
	
	public String toString() {
		return "{part}"+_alias+" "+_ejbql+" "+_parent+" "+_role;
	}
	
}
