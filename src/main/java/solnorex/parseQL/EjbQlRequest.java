/*
 * Holds the parts of one query (table, object, parameters, query text, function name, description)
 * in settable fields, and derives a method signature and a comment-ready copy of the query text
 * from them.
 */
package solnorex.parseQL;

import org.apache.log4j.Category;

/**
 * une requete dans sa totalité
 */
public class EjbQlRequest
{

	private  static  Category _log = 
			Category.getInstance(EjbQlRequest.class.getName());
	private String _tablename;
	private String _objectname;


	private String _parameters;
	private String _ejbql;
	private String _functionname;
	private String _description;
	
	

	public EjbQlRequest()
	{
		super();
	}
	public String getEjbql()
	{
		return _ejbql;
	}
	public void setEjbql(String ejbql)
	{
		_ejbql = ejbql;
	}
	public String getParameters()
	{
		return _parameters;
	}
	/**
	 * Builds "java.util.Collection name(params)"; for example, function name findAll with
	 * parameters "String a" gives "java.util.Collection findAll(String a)", and an unset field
	 * appears as "null".
	 */
	public String getSignature()
	{
		StringBuffer sb = new StringBuffer(1000);
		_log.debug(" entréee");
		sb.append("java.util.Collection ");
		sb.append(_functionname);
		sb.append("(");
		sb.append(_parameters);
		sb.append(")");
		return sb.toString();
	}
	/**
	 * After each newline it inserts " *    " so that multi-line query text continues inside a
	 * block comment; it throws if the query text was never set.
	 */
	public String getEjbQlForVM()
	{
		String sRepl = "\n";
		return _ejbql.replaceAll(sRepl, sRepl +" *    ");
		
	}
	public void setParameters(String parameters)
	{
		_parameters = parameters;
	}

	public String getFunctionName()
	{
		return _functionname;
	}

	public void setFunctionName(String string)
	{
		_functionname = string;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String string)
	{
		_description = string;
	}

	public String getTableName() {
		return _tablename;
	}
	public void setTableName(String _table) {
		this._tablename = _table;
	}
	public String getObjectname() 
	{
		return _objectname;
	}
	public void setObjectname(String _objectname) 
	{
		this._objectname = _objectname;
	}
}
