/*
 * Holds one generated EjbQl finder request (its query text, function name, parameter list,
 * description, table, object name and distinct flag), set through setters and read back when the
 * finder is rendered.
 */
package solnorex;

import org.apache.log4j.Category;

public class EjbQlRequest {

    private static Category _log = Category.getInstance(EjbQlRequest.class
            .getName());

    private String _tablename;

    private String _objectname;

    private String _parameters;

    private String _ejbql;

    private String _functionname;

    private String _description;

    private boolean _distinct;

    public EjbQlRequest() {
    }

    public String getEjbql() {
        return _ejbql;
    }

    public void setEjbql(String _ejbql) {
        this._ejbql = _ejbql;
    }

    public String getParameters() {
        return _parameters;
    }

    /**
     * "findByPrice" with parameters "java.lang.Double price" gives "java.util.Collection
     * findByPrice(java.lang.Double price)"; an unset field is appended as "null".
     */
    public String getSignature() {
        final StringBuffer sb = new StringBuffer(1000);

        _log.debug(" entréee");

        sb.append("java.util.Collection ");
        sb.append(_functionname);
        sb.append("(");
        sb.append(_parameters);
        sb.append(")");

        return sb.toString();
    }

    /**
     * Each newline in the query is followed by " *    ", so a multi-line query can sit inside a
     * comment block; setEjbql must be called first.
     */
    public String getEjbQlForVM() {
        String sRepl = "\n";

        return _ejbql.replaceAll(sRepl, sRepl + " *    ");
    }

    public void setParameters(String _parameters) {
        this._parameters = _parameters;
    }

    public String getFunctionName() {
        return _functionname;
    }

    public void setFunctionName(String _name) {
        this._functionname = _name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String _description) {
        this._description = _description;
    }

    public String getTableName() {
        return _tablename;
    }

    public void setTableName(String _table) {
        this._tablename = _table;
    }

    public boolean isDistinct() {
        return _distinct;
    }

    public void setDistinct(boolean _distinct) {
        this._distinct = _distinct;
    }

    public String getObjectname() {
        return _objectname;
    }

    public void setObjectname(String _objectname) {
        this._objectname = _objectname;
    }
}
