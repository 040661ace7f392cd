package solnorex.parseQL;

import solnorex.plugins.entitybean.Entity20Table;

/**
 * Holds one alias together with the names it relates to and whether the relationship is to-many.
 */
public class EjbQlALias {

	private String etendu;

	private String aliased;

	private Entity20Table objet;

	private String alias;

	private boolean many;
	/**
	 * @return renvoi many.
	 */
	public boolean isMany() {
		return many;
	}

	/**
	 * @param many
	 *            many à définir.
	 */
	public void setMany(boolean many) {
		this.many = many;
	}

	/**
	 * @return renvoi alias.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param aliasObjet
	 *            aliasObjet à définir.
	 */
	public void setAlias(String aliasObjet) {
		this.alias = aliasObjet;
	}
	/**
	 * @return renvoi aliased.
	 */
	public String getAliased() {
		return aliased;
	}

	/**
	 * @param aliased
	 *            aliased à définir.
	 */
	public void setAliased(String aliased) {
		this.aliased = aliased;
	}

	/**
	 * @return renvoi etendu.
	 */
	public String getEtendu() {
		return etendu;
	}

	/**
	 * @param etendu
	 *            etendu à définir.
	 */
	public void setEtendu(String etendu) {
		this.etendu = etendu;
	}

	/**
	 * @return renvoi objet.
	 */
	public Entity20Table getObjet() {
		return objet;
	}

	/**
	 * @param objet
	 *            objet à définir.
	 */
	public void setObjet(Entity20Table objet) {
		this.objet = objet;
	}

	public String toString() {
		// Prints every field, with null fields shown as "null", so the text is for logging only.
		return new StringBuffer().append(" {alias}, alias = '").append(alias).append("' aliased '").append(aliased).append("'  objet '").append(objet).append("' etendu '").append(
			etendu).append("' manyRel ' ").append(many).append("'").toString();
	}
}
