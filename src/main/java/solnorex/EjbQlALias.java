/*
 * Holds one alias entry built by EjbQl.loadVirtualAggregats. objet is the target base class name
 * and etendu the "Parent.role" path. aliased is the lowercase dotted path, set only for
 * single-valued roles, and many marks a role that targets many.
 */
package solnorex;

public class EjbQlALias {
	private String etendu;
	private String aliased;
	private String objet;
	private String alias;
	private boolean many;
	public boolean isMany() {
		return many;
	}
	public void setMany(boolean many) {
		this.many = many;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getAliased() {
		return aliased;
	}
	public void setAliased(String aliased) {
		this.aliased = aliased;
	}
	public String getEtendu() {
		return etendu;
	}
	public void setEtendu(String etendu) {
		this.etendu = etendu;
	}
	public String getObjet() {
		return objet;
	}
	public void setObjet(String objet) {
		this.objet = objet;
	}
	public String toString() {
		return " {alias},"+alias+" "+aliased+" "+objet+" "+etendu+" "+many;
	}
}
