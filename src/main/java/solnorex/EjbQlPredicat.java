/*
 * Holds one element of a WHERE clause: either a comparison of a part's column with an operator and
 * a value, or a token given as raw text such as "(", ")", "AND" or "OR". getPredicat renders both
 * kinds as text, and isLogical, isParG and isParD compare that text. valider checks that a
 * comparison has its fields filled in. checkType then tests the value against the Java type that
 * getJavaType derives from the column's SQL type.
 */
package solnorex;

import org.apache.log4j.Category;

public class EjbQlPredicat {
	
	private final static  int ERR_COLUMN_ABS = 1;
	private final static  int ERR_OPER_ABS = 2;
	private final static  int ERR_VALUE_ABS = 3;
	/**
	 * Indexed by the code that valider returns; entry 0 goes with success.
	 */
	public final static String[] ERR_MSG = {
		""
		,"La colonne n'est pas renseignée"
		,"Opérateur non renseigné"
		,"valeur non renseignée"
	};
		
		
	private EjbQlPart part;
	private String columnName;
	private String oper;
	private String value;
	/**
	 * True for text tokens made by the predicat constructors; valider passes these without checks.
	 */
	private boolean special;
	private boolean not_;
	private String predicat;
	
	private static Category _log = Category.getInstance(EjbQlPredicat.class.getName());
	
	public EjbQlPredicat() {
		special = false;
	}
	public EjbQlPredicat(String predicat) {
		special = true;
		this.predicat = predicat;
	}
	public EjbQlPredicat(EjbQlPart part, String predicat) {
		this(predicat);
		this.part = part;
	}
	public boolean isSpecial() {
		return special;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public EjbQlPart getPart() {
		return part;
	}

	public void setPart(EjbQlPart part) {
		this.part = part;
	}

	/**
	 * Predicat text, when set, wins over the column fields. NOT is joined with no space, so a
	 * negated "(" renders "NOT(", which isParG recognises. Otherwise the text is alias, column,
	 * operator and value, e.g. "order_obj.amount > 10".
	 */
	public String getPredicat() {
		if (predicat != null) {
			if (not_) {
				return "NOT"+predicat;
			} else {
				return predicat;
			}
		} else {
			return part.getAlias()+"."+columnName+" "+oper+" "+value;
		}
	}
	public void setPredicat(String predicat) {
		this.predicat = predicat;
	}
	/**
	 * Indents by three spaces per level, e.g. par 2 gives six spaces; a negative par throws
	 * NegativeArraySizeException.
	 */
	public String getPredicatWithOffset(int par) {		
		byte[] b = new byte[par*3];
		for (int i = 0; i < par*3; i++) {
			b[i] = ' ';
		}
		
		return new String(b)+getPredicat();

	}

	public void setToNot(boolean b) {
		this.not_ = b;
	}
	
	public boolean isLogical() {
		return getPredicat().equals("OR") || getPredicat().equals("AND");
	}
	
	public boolean isParG() {
		return getPredicat().equals("(") || getPredicat().equals("NOT(");
	}
	public boolean isParD() {
		return getPredicat().equals(")");
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{predicat} ,").append(
			"columnName : '"+
			columnName+"' oper : '"+oper+
			"' value : '"+
			value+"' predicat : '"+predicat+"'")
			.append(" ")
			.append(part);
		return sb.toString();
	}
	
	/**
	 * Controle la concordance statique des prédicats.
	 */
	
	public void checkType() throws Exception {
		_log.debug("checktype of '"+this);
		
		// Bracket and logical tokens return before any type lookup. Tokens built from text alone
		// have no part or column for getJavaType to read.
		if (isParD()) {
			return;
		}
		if (isParG()) {
			return;
		}
		if (isLogical()) {
			return;
		}
		
		if ("LIKE".equals(oper)) {
			// A value starting with "?" is a query parameter, so its type is not known here and
			// the check is skipped.
			if (value != null && value.startsWith("?")) {
				return;
			}

			if (!this.getJavaType().equalsIgnoreCase("java.lang.string")) {
				throw new RuntimeException("Due to the LIKE operator, '" + this.columnName
						+ " should be of type java.lang.String instead of "
						+ this.getJavaType() + "!");
			}

			if (value == null) {
				throw new Exception(
						"Due to the LIKE operator, the value to compare must be present!");
			}

			if (!value.startsWith("'") || !value.endsWith("'")) {
				throw new Exception(
						"Due to the LIKE operator, the value must be quoted !");
			}

		} else if ("BETWEEN".equals(oper)) {
			// java.lang.Integer (key columns) and int (other integer columns) both pass.
			if (!this.getJavaType().equalsIgnoreCase("java.lang.integer")
					&& !this.getJavaType().equalsIgnoreCase("int")) {
				throw new Exception("Due to the BETWEEN operator, '"
						+ this.columnName
						+ " should be of type java.lang.Integer or int instead of "
						+ this.getJavaType() + "!");
			}

		} else if ("IN".equals(oper)) {
			if (!this.getJavaType().equalsIgnoreCase("java.lang.string")) {
				throw new Exception("Due to the IN operator, '"
						+ this.columnName
						+ " should be of type java.lang.String instead of "
						+ this.getJavaType() + "!");
			}

		} else if ("IS NULL".equals(oper)) {

		} else if ("IS NOT NULL".equals(oper)) {

		} else {

			// For all other operators, a quoted value needs a String column and an unquoted value
			// an int or java.lang.Integer column. For example, "'abc'" compared with a non-key
			// integer column throws Type mismatch.
			if (value.startsWith("?")) {
				return;
			}

			_log.debug(" javatype is '" + this.getJavaType() + "'");
			if (value.startsWith("'")) {
				if (this.getJavaType().equalsIgnoreCase("java.lang.string")) {
				} else {
					throw new Exception("Type mismatch ! \n Operand is of type String, and the column '"
							+ this.columnName
							+ " type's is '"
							+ this.getJavaType() + "!");
				}
			} else {
				if (this.getJavaType().equalsIgnoreCase("int")) {
				} else {
					if (this.getJavaType()
							.equalsIgnoreCase("java.lang.integer")) {
					} else {
						throw new Exception("Type mismatch ! \n Operand is of type integer, and the column '"
								+ this.columnName
								+ " type's is '"
								+ this.getJavaType() + "!");
					}
					_log.debug("wrong expression, not filtered ... checkType");
				}
			}
		}
			
	}

	/**
	 * Returns 0 or an index into ERR_MSG, and special predicates always pass. Fields are checked
	 * as column, operator, value, so only the first missing one is reported. IS NULL and
	 * IS NOT NULL take no value.
	 */
	public int valider() {
		if (isSpecial()) {
			return 0;
		}
		if (columnName == null || columnName.equals("")) {
			_log.debug("err- colonne absente '"+columnName+"'");
			return ERR_COLUMN_ABS;
		}
		if (oper == null || oper.equals("")) {
			_log.debug("err- oper absente '"+oper+"'");
			return ERR_OPER_ABS;
		}
		if ((value == null || value.equals("")) && !"IS NULL".equals(oper) && !"IS NOT NULL".equals(oper)) {
			_log.debug("err- value absente '"+value+"'");
			return ERR_VALUE_ABS;
		}
		_log.debug("tous champs ok, suite des contrôles");
		
		// part must be set, because the column is looked up through the part's entity; this lookup
		// only feeds the log.
		Column col = part.getEjbql().getEn20t().getColumn(columnName);
		_log.debug(" col sql : "+col.getSqlTypeName());
		
		return 0;
	}
	
	/**
	 * Example: "42" gives true, while "4.2" and values beyond the int range give false.
	 */
	private boolean isValueInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private boolean isValueDate(String value) {
		// Accepts ten characters with a backslash at index 2 and another at index 5, e.g.
		// 12\34\5678.
		if (value.length() != 10) {
			return false;
		}
		if (value.indexOf("\\") != 2) {
			return false;
		}
		// second separator is searched after the first one
		if (value.indexOf("\\",3) != 5) {
			return false;
		}
		return true;
	}
	private boolean isValueString(String value) {
		// A lone quote fails this length test even though it starts and ends with a quote.
		if (value.length() < 2) {
			return false;
		}
		if (!value.startsWith("'")) {
			return false;
		}
		if (!value.endsWith("'")) {
			return false;
		}
		return true;		
	}
	public String getJavaType() {
		_log.debug(" part "+(part == null)+" "+part);
		_log.debug(" ejblq of part "+(part.getEjbql() == null)+" "+part.getEjbql());
		_log.debug(" column  "+columnName);
		
		// Maps the SQL type name, ignoring case: char, varchar and varchar2 give java.lang.String,
		// and date gives java.sql.Date. integer gives java.lang.Integer for key or foreign-key
		// columns and int otherwise.
		Column col = part.getEjbql().getEn20t().getColumn(columnName);
		String s = col.getSqlTypeName();
		if (s.equalsIgnoreCase("char")) return "java.lang.String";
		if (s.equalsIgnoreCase("integer")) { 
			if (col.isFk() || col.isPk()) {
				return "java.lang.Integer";
			} else {
				return "int";
			}
		}
		if (s.equalsIgnoreCase("date")) return "java.sql.Date";
		if (s.equalsIgnoreCase("varchar")) return "java.lang.String";
		if (s.equalsIgnoreCase("varchar2")) return "java.lang.String";
		// An unknown SQL type gives text that matches no type name checkType accepts, so every
		// typed check in checkType rejects such a column.
		return " unknown type : '"+s+"'";
	}
	
	
}
