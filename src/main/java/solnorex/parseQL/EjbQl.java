package solnorex.parseQL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;

import solnorex.DbTable;
import solnorex.EjbQlPart;
import solnorex.Solnorex;
import solnorex.Plugin;
import solnorex.RelationshipRole;
import solnorex.plugins.entitybean.Entity20Column;
import solnorex.plugins.entitybean.Entity20Table;

import org.apache.log4j.Category;

/**
 * Each instance names one query and keeps its parts in discovery order, with the root part always
 * first once loadAggregats has run.
 */
public class EjbQl extends solnorex.EjbQl {

	private Entity20Table	en20t;

	private DbTable			dbtable;

	private String			name;

	/**
	 * Starts empty, so getQlObject throws IndexOutOfBoundsException until loadAggregats has added
	 * the root part.
	 */
	private ArrayList  parts = new ArrayList();

	// -------------------------------------------------------------------------
	// Log4j logger for this class
	private static final Category _log = Category.getInstance(EjbQl.class.getName());

	/**
	 * @return renvoi dbtable.
	 */
	public DbTable getDbtable() {
		return dbtable;
	}

	/**
	 * @param dbtable
	 *            dbtable à définir.
	 */
	public void setDbtable(DbTable dbtable) {
		this.dbtable = dbtable;
	}

	/**
	 * @return renvoi en20t.
	 */
	public Entity20Table getEn20t() {
		return en20t;
	}

	/**
	 * @param en20t
	 *            en20t à définir.
	 */
	public void setEn20t(Entity20Table en20t) {
		this.en20t = en20t;
	}

	/**
	 * @return renvoi name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            name à définir.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * retourne l'objet le plus generique (celui qui n'a pas de parents) pour la requete
	 * @return  l'objet le plus generique
	 */
	public String getQlObject() {
		// The root part is always at index 0 because loadAggregats adds it before any joined part.
		EjbQlPart part = (EjbQlPart) parts.get(0);
		return part.getAlias();
	}

	public String getQlParts() {
		_log.debug(" debut getQlParts()");
		StringBuffer sb = new StringBuffer();

		_log.debug(" fin getQlParts() returns : " + sb.toString());
		return sb.toString();
	}

	/**
	 * mapQl must map the base class name of every enabled relationship target to its EjbQl.
	 */
	public void loadAggregats(Solnorex _solnorex, SortedMap mapQl) {
		_log.debug("loadAggregats");

		EjbQlPart part = null;
		EjbQl ejbql = null;
		Plugin plugin = _solnorex.getPlugin("cmp20");
		RelationshipRole role = null;
		Iterator it = null;
		EjbQlPart part0 = null;

		boolean found = false;
		// on creer la base de la requete
		parts = new ArrayList();
		part = buildParts(this, null, true, null);
		parts.add(part);

		// on traite un à un les objets composant la requete
		for (int i = 0; i < parts.size(); i++) {
			// The list grows while it is walked, so tables reached through joins are themselves
			// expanded, breadth first from the root.
			part = (EjbQlPart) parts.get(i);

			// on parcoure les joins de la part
			// on cheche si les tables filles n'existent pas deja
			// dans les parts
			Entity20Table en20t = part.getEjbql().getEn20t();
			Collection col = en20t.getRelationshipRoles();


			// puis on ajout le join entre cette table et son conteneur
			it = col.iterator();

			while (it.hasNext()) {
				role = (RelationshipRole) it.next();
				if (role.isEnabled() == false) {
					continue;
				}
				// on teste si la jointure existe
				found = false;
				// Matching on the query name, ignoring case, stops relationship cycles from adding
				// the same table twice and keeps the loop finite.
				for (int j = 0; j < parts.size(); j++) {
					EjbQlPart part_ = (EjbQlPart) parts.get(j);
					en20t = (Entity20Table) plugin.getTable(role.getTarget().getName());
					ejbql = (EjbQl) mapQl.get(en20t.getBaseClassName());
					if (part_.getEjbql().getName().equalsIgnoreCase(ejbql.getName())) {
						found = true;
						break;
					}
				}

				if (found == false) {
					part0 = buildParts(ejbql, part, false, role);
					parts.add(part0);
				}
			}
		}

		part = (EjbQlPart) parts.get(0);

		StringBuffer sb = new StringBuffer();
		// For example, a query named "Customer" gives " SELECT OBJECT(customer_obj) FROM Customer
		// AS customer_obj".
		sb.append(" SELECT OBJECT(" + part.getAlias() + ") FROM " + part.getEjbql().getName() + " AS " + part.getAlias());

		for (int i = 1; i < parts.size(); i++) {
			part = (EjbQlPart) parts.get(i);
			sb.append("\n\t\t, IN(" + part.getParent().getAlias() + part.getVariableName() + " AS " + part.getAlias() + ")");
			sb.append(" [");
			it = part.getEjbql().getEn20t().getColumns().iterator();
			while (it.hasNext()) {
				Entity20Column col = (Entity20Column) it.next();
				sb.append( " " + part.getAlias() + "." +col.getVariableName() );
			}
			sb.append("]" );
		}

		_log.debug("fin loadAggregats query : " + sb.toString());

	}

	private EjbQlPart buildParts(EjbQl ejbql, EjbQlPart parent, boolean broot, RelationshipRole role) {
		EjbQlPart part = new EjbQlPart();
		part.setEjbql(ejbql);
		part.setRole(role);
		// Unique because names are deduplicated ignoring case; "Customer" gives "customer_obj".
		part.setAlias(ejbql.getName().toLowerCase() + "_obj");
		part.setParent(parent);

		return part;
	}
	/**
	 * retourne les noms de classe de base des objets de la requete
	 */
	public String[] getPartRequest() {
		ArrayList rq = new ArrayList();
		EjbQlPart part = null;
		for (Iterator it = parts.iterator(); it.hasNext();) {
			part = (EjbQlPart) it.next();
			rq.add(part.getEjbql().getEn20t().getBaseClassName());
		}
		return (String[]) rq.toArray(new String[0]);
	}
	/**
	 * Returns the live list, so changes made by callers alter this query's parts.
	 */
	public ArrayList getParts() {
		return parts;
	}
	/**
	 * recherche la part dont la classe de base correspond à sPart (sans tenir compte de la casse)
	 */
	public EjbQlPart getPart(String sPart) {
		// Returns the first match in discovery order, or null when none matches.
		EjbQlPart part = null;
		EjbQlPart tmp = null;
		_log.debug(" Recherche part " + sPart + " ejbQL.parts == null ? " + (parts == null));
		for (Iterator it = parts.iterator(); it.hasNext();) {
			tmp = (EjbQlPart) it.next();
			if (tmp.getEjbql().getEn20t().getBaseClassName().equalsIgnoreCase(sPart)) {
				part = tmp;
				break;
			}
		}
		_log.debug(" return part : " + part);
		return part;
	}
	public String toString() {
		return "{ejbql} " + getName();
	}
}
