/*
 * Walks the CMP 2.0 relationship graph outward from this entity and turns it into EJB-QL
 * navigation data. loadAggregats does a breadth-first walk over enabled relationship roles and
 * keeps one EjbQlPart per entity name in the parts field. It then composes a SELECT OBJECT query
 * with IN clauses and writes that query to the debug log. loadVirtualAggregats repeats the walk
 * into a local list and returns alias descriptors instead. getQlObject, getPartRequest, getParts
 * and getPart read the parts field, so they reflect the last loadAggregats call; before any call
 * the list is empty.
 */
package solnorex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;

import solnorex.plugins.entitybean.Entity20Column;
import solnorex.plugins.entitybean.Entity20Table;

import org.apache.log4j.Category;

public class EjbQl {	
	
	private Entity20Table en20t;
	private DbTable dbtable;
	private String name;
	/**
	 * Filled by loadAggregats: element 0 is the root part, and each later part has a parent that
	 * comes earlier in the list.
	 */
	private ArrayList parts = new ArrayList();
	
	private static Category _log = Category.getInstance(EjbQl.class.getName());
	
	public DbTable getDbtable() {
		return dbtable;
	}
	public void setDbtable(DbTable dbtable) {
		this.dbtable = dbtable;
	}
	
	public Entity20Table getEn20t() {
		return en20t;
	}

	public void setEn20t(Entity20Table en20t) {
		this.en20t = en20t;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Alias of the root part, e.g. "order_obj"; this throws IndexOutOfBoundsException while parts
	 * is still empty.
	 */
	public String getQlObject() {
		EjbQlPart part = (EjbQlPart)parts.get(0);
		return part.getAlias();
	}

	public String getQlParts() {
		_log.debug(" debut getQlParts()");
		StringBuffer sb = new StringBuffer();
		_log.debug(" fin getQlParts() returns : "+sb.toString());
		return sb.toString();		
	}
	
	public void loadAggregats(Solnorex _solnorex, SortedMap map) {
		_log.debug("loadAggregats");
		EjbQl ejbql = null;
		Plugin plugin = _solnorex.getPlugin("cmp20");
		parts = new ArrayList();
		EjbQlPart part = buildParts(this, null, true, null);
		parts.add(part);
		// parts grows while this loop runs, so the walk is breadth-first. The name check below
		// adds each entity at most once, which ends the walk even when relationships form cycles.
		for (int i = 0; i < parts.size(); i++) {
			part = (EjbQlPart)parts.get(i);
			Entity20Table en20t = part.getEjbql().getEn20t();
			Collection col = en20t.getRelationshipRoles();
			Iterator it = col.iterator();
			while (it.hasNext()) {
				RelationshipRole role = (RelationshipRole)it.next();
				if (!role.isEnabled()) {
					continue;
				}
				boolean found = false;
				// The role's target is resolved through the plugin table and the map, which is
				// keyed by base class name. Its name is then compared, ignoring case, with every
				// part already collected. Reassigning en20t here does not change the iterator
				// taken above.
				for (int j = 0; j < parts.size(); j++) {
					EjbQlPart part_ = (EjbQlPart)parts.get(j);
					en20t = (Entity20Table)plugin.getTable(role.getTarget().getName());
					ejbql = (EjbQl)map.get(en20t.getBaseClassName());
					if (part_.getEjbql().getName().equalsIgnoreCase(ejbql.getName())) {
						found = true;
						break;
					}
				}
				if(!found) {
					// The new part keeps a link to the part whose role reached it; getVariableName
					// uses that link to name the navigation path.
					EjbQlPart part0 = buildParts(ejbql, part, false, role);
					parts.add(part0);
				}
			}
			
		}
		part = (EjbQlPart)parts.get(0);
		StringBuffer sb = new StringBuffer();
		// Example: a root Order and a child Line reached through role lines give "SELECT
		// OBJECT(order_obj) FROM Order AS order_obj" followed by ", IN(order_obj.lines AS
		// line_obj) [ line_obj.qty ...]". The brackets list every column of the child.
		sb.append(" SELECT OBJECT(").append(part.getAlias()).append(") FROM ").append(part.getEjbql().getName()).append(" AS ").append(part.getAlias());
		for (int i = 1; i < parts.size(); i++) {
			part = (EjbQlPart)parts.get(i);
			sb.append("\n\t\t, IN(").append(part.getParent().getAlias()).append(part.getVariableName()).append(" AS ").append(part.getAlias()).append(")");
			sb.append(" [");
			Iterator it = part.getEjbql().getEn20t().getColumns().iterator();
			while(it.hasNext()) {
				Entity20Column col = (Entity20Column)it.next();
				sb.append(" ").append(part.getAlias()).append(".").append(col.getVariableName());
			}
			sb.append("]");
		}
		_log.debug("fin loadAggregats query : "+sb.toString());
		
	}
	/**
	 * Recherche des aliases
	 */
	public EjbQlALias[] loadVirtualAggregats(Solnorex _solnorex, SortedMap map, String alias) {

		// Runs the same walk as loadAggregats, but into a local list, so the parts field is left
		// unchanged, and with the root alias replaced by the caller's alias.
		EjbQl ejbql = null;
		Plugin plugin = _solnorex.getPlugin("cmp20");
		ArrayList parts = new ArrayList();
		EjbQlPart part = buildParts(this, null, true, null);
		part.setAlias(alias);
		parts.add(part);
		for (int i = 0; i < parts.size(); i++) {
			part = (EjbQlPart)parts.get(i);
			Entity20Table en20t = part.getEjbql().getEn20t();
			Collection col = en20t.getRelationshipRoles();
			Iterator it = col.iterator();
			while (it.hasNext()) {
				RelationshipRole role = (RelationshipRole)it.next();
				if (!role.isEnabled()) {
					continue;
				}
				boolean found = false;
				for (int j = 0; j < parts.size(); j++) {
					EjbQlPart part_ = (EjbQlPart)parts.get(j);
					en20t = (Entity20Table)plugin.getTable(role.getTarget().getName());
					ejbql = (EjbQl)map.get(en20t.getBaseClassName());
					if (part_.getEjbql().getName().equalsIgnoreCase(ejbql.getName())) {
						found = true;
						break;
					}
				}
				if (!found) {
					EjbQlPart part0 = buildParts(ejbql, part, false, role);
					parts.add(part0);
				}
			}
			
		}
		// Entry 0 describes the root and has no etendu; both later passes start at index 1 because
		// they read etendu.
		ArrayList arAlias = new ArrayList();
		part = (EjbQlPart)parts.get(0);
		EjbQlALias qlalias = new EjbQlALias();
		qlalias.setAlias(part.getAlias());
		qlalias.setObjet(part.getEjbql().getName());
		qlalias.setMany(false);
		arAlias.add(qlalias);		
			// One-to-many roles are listed first, then single-valued ones. Each entry records
			// "ParentBaseClass.role" in etendu, with the role lowercased, and the target's base
			// class name in objet.
			for (int i = 0; i < parts.size(); i++) {
				part = (EjbQlPart)parts.get(i);
				Entity20Table en20t = part.getEjbql().getEn20t();
				String objParent = part.getEjbql().getEn20t().getBaseClassName();
				Collection col = en20t.getRelationshipRoles();
				Iterator it = col.iterator();
				while (it.hasNext()) {
					RelationshipRole role = (RelationshipRole)it.next();
					if (!role.isEnabled() || !role.isTargetMany()) {
						continue;
					}
					qlalias = new EjbQlALias();
					String sRole = part.getEjbql().getEn20t().getCapitalisedVariableName(role).toLowerCase();
					Entity20Table ent20 = (Entity20Table)plugin.getTable(role.getTarget().getName());
					qlalias.setEtendu(objParent+"."+sRole);
					qlalias.setObjet(ent20.getBaseClassName());
					qlalias.setMany(role.isTargetMany());
					arAlias.add(qlalias);
				}
				
			}

		for (int i = 0; i < parts.size(); i++) {
			part = (EjbQlPart)parts.get(i);
			Entity20Table en20t = part.getEjbql().getEn20t();
			String objParent = part.getEjbql().getEn20t().getBaseClassName();
			Collection col = en20t.getRelationshipRoles();
			Iterator it = col.iterator();
			while (it.hasNext()) {
				RelationshipRole role = (RelationshipRole)it.next();
				if (!role.isEnabled() || role.isTargetMany()) {
					continue;
				}
				qlalias = new EjbQlALias();
				String sRole = part.getEjbql().getEn20t().getCapitalisedVariableName(role).toLowerCase();
				Entity20Table ent20 = (Entity20Table)plugin.getTable(role.getTarget().getName());
				qlalias.setEtendu(objParent+"."+sRole);
				qlalias.setObjet(ent20.getBaseClassName());
				qlalias.setMany(role.isTargetMany());
				arAlias.add(qlalias);
			}
			
		}
				
		_log.debug(" bricolage sur relations 1-1: ");
		// Single-valued entries get aliased set to etendu lowercased, e.g. "Order.customer"
		// becomes "order.customer". Many entries keep aliased null, which is why the next pass
		// skips them before calling getAliased.
		for (int i = 1; i < arAlias.size(); i++) {
			EjbQlALias qlAlias = (EjbQlALias)arAlias.get(i);
			if (!qlAlias.isMany()) {
				qlAlias.setAliased(qlAlias.getEtendu().toLowerCase());
			}
			_log.debug(qlAlias.toString());
			
		}

		_log.debug(" trt sur relations 1-1: ");
		// limit is fixed before the pass, so entries added here are never chained again: each path
		// grows by one step only.
		int limit = arAlias.size();
		for (int i = 1; i < limit; i++) {
			EjbQlALias qlAliasI = (EjbQlALias)arAlias.get(i);
			if (qlAliasI.isMany()) {
				continue;
			}
			// sObjet is the owning class in I's etendu. A match J is a single-valued entry whose
			// target is that class, that differs from I's own target, and whose path does not
			// already begin with I's target.
			String sObjet = qlAliasI.getEtendu().substring(0, qlAliasI.getEtendu().indexOf('.'));
			for (int j = 1; j < limit; j++) {
				EjbQlALias qlAliasJ = (EjbQlALias)arAlias.get(j);
				if (qlAliasJ.isMany()) {
					continue;
				}
				if (!qlAliasJ.getObjet().equalsIgnoreCase(sObjet)) {
					continue;
				}
				if (qlAliasI.getObjet().equals(qlAliasJ.getObjet())) {
					continue;
				}
				if (qlAliasJ.getAliased().startsWith(qlAliasI.getObjet().toLowerCase())) {
					continue;
				}
				EjbQlALias qlalias_ = new EjbQlALias();
				qlalias_.setAlias(null);
				qlalias_.setEtendu(qlAliasI.getEtendu());
				qlalias_.setObjet(qlAliasI.getObjet());
				qlalias_.setMany(qlAliasI.isMany());
				qlalias_.setAliased(qlAliasJ.getAliased()+"."+qlAliasI.getObjet().toLowerCase());
				if (qlalias_.getEtendu().equals("Fontie.fgtie")) {
					_log.debug(" add alias "+qlalias_+"\n"+qlAliasI+"\n"+qlAliasJ);
				}
				if (qlalias_.getEtendu().equals("Fontie.tier")) {
					_log.debug(" add alias "+qlalias_+"\n"+qlAliasI+"\n"+qlAliasJ);
				}
				arAlias.add(qlalias_);
			}
		}
		_log.debug(" alias load initial ...: ");
		for (int i = 0; i < arAlias.size(); i++) {
			_log.debug(((EjbQlALias)arAlias.get(i)).toString());
		}
		
		return (EjbQlALias[])arAlias.toArray(new EjbQlALias[0]);		
	}
	
	private EjbQlPart buildParts(EjbQl ejbql, EjbQlPart parent, boolean broot, RelationshipRole role) {
		EjbQlPart part = new EjbQlPart();
		part.setEjbql(ejbql);
		part.setRole(role);
		// The alias is the entity name lowercased plus "_obj", e.g. "Order" gives "order_obj".
		part.setAlias(ejbql.getName().toLowerCase()+"_obj");
		part.setParent(parent);
			
		return part;
	}
	
	/**
	 * Base class names of the parts in walk order, root first.
	 */
	public String[] getPartRequest() {
		ArrayList rq = new ArrayList();
		Iterator it = parts.iterator();
		while (it.hasNext()) {
			EjbQlPart part = (EjbQlPart)it.next();
			rq.add(part.getEjbql().getEn20t().getBaseClassName());
		}
		return (String[])rq.toArray(new String[0]);		
	}
	
	public ArrayList getParts() {
		return parts;
	}

	/**
	 * Matches on base class name, ignoring case; the first match wins, and null comes back when
	 * nothing matches.
	 */
	public EjbQlPart getPart(String sPart) {
		EjbQlPart part = null;
		EjbQlPart tmp = null;
		_log.debug(" Recherche part "+sPart+" ejbQL.parts == null ? "+(parts == null));
		Iterator it = parts.iterator();
		while (it.hasNext()) {
			tmp = (EjbQlPart)it.next();
			if (tmp.getEjbql().getEn20t().getBaseClassName().equalsIgnoreCase(sPart)) {
				part = tmp;
				break;
			}
		}
		_log.debug(" return part : "+part);
		return part;
	}
	
	public String toString() {
		return "{ejbql} "+getName();
	}

}
