/*
 * Keeps one static, ordered list of EjbQl predicates shared by every caller, in which comparisons
 * sit between the special entries "(", "NOT(", ")", "AND" and "OR". buildPredicatFromString parses
 * text such as "o.price >= ?1" into a predicate tied to its part and column, and the add methods
 * place it in the list with a joining AND or OR. insertPar wraps a range in parentheses, and
 * remove takes out a predicate or a matched pair of parentheses along with the connectors that
 * would otherwise dangle. Readers then render the list with nesting offsets, gather the classes
 * used, or build a parameter signature from "?x" values. Since the state is static, callers must
 * clear it between requests.
 */
package solnorex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Category;

public class EjbQlPredicats 
{
  /**
   * Shared by every static method; getPredicats hands out this same object, so callers see each
   * later change.
   */
  private static ArrayList predicats = new ArrayList();
  private static Category _log = Category.getInstance( EjbQlPredicats.class.getName() );
  
  public EjbQlPredicats()
  {  
  }
  
  public static ArrayList getPredicats()
  {
    return predicats;
  }
  
  /** return a hash map of the class name used in the ejbql request. */
  public static HashMap getUsedParts()
  {
    HashMap classNames = new HashMap();
    
    Iterator it = predicats.iterator();
    while (it.hasNext() )
    {
      EjbQlPredicat pred = (EjbQlPredicat) it.next();
      if ( pred.isSpecial() )
        continue;
      
      EjbQlPart part = pred.getPart();
      if ( part != null && classNames.get( part.getEjbql().getEn20t().getBaseClassName() ) == null )
      {
    	  classNames.put( part.getEjbql().getEn20t().getBaseClassName(), "");
      }
    }
    
    return classNames;
  }
  
  public static void clear()
  {
    predicats.clear();
  }
  
  /**
   * we need to calculate an offset for ( when not in first position.
   * (cost ->   '(' from predicat cost = 5 
   * up to  ')' 
   */
  public static String[] getListePredicats()
  {
    ArrayList ar = new ArrayList();

    int par = 0;
    Iterator it = predicats.iterator();
    while ( it.hasNext() )
    {
      EjbQlPredicat pred = (EjbQlPredicat) it.next();
      if ( pred.isSpecial() )
      {
        if ( pred.getPredicat().equals(")") )
          par--;
      }
      
      ar.add( pred.getPredicatWithOffset( par ) );
      
      if ( pred.isSpecial() )
      {
        if ( pred.getPredicat().equals("(") )
          par++;
      }
      
      if ( pred.isSpecial() )
      {
        if ( pred.getPredicat().equals("NOT(") )
          par++;
      }
    }
    
    return (String[]) ar.toArray( new String[0] );    
  }
  
  /**
   * Wraps the length entries starting at index, e.g. [a, AND, b] with (0, 3) becomes [(, a, AND,
   * b, )]; index + length must not exceed the list size or get throws.
   */
  public static void insertPar( int index, int length )
  {
    ArrayList ar = new ArrayList();
    
    // first part
    for (int i = 0; i < index; i++ )
      ar.add( predicats.get(i) );
    
    // new predicat ( (
    EjbQlPredicat pred = new EjbQlPredicat("(");
    ar.add( pred );
    
    // add from i to j
    int i = index;
    int j = index + length;
    while ( i < j )
      ar.add( predicats.get( i++ ) );
    
    // new predicat ( )
    pred = new EjbQlPredicat(")");
    ar.add( pred );
    
    // last part
    while ( j < predicats.size() )
      ar.add( predicats.get( j++ ) );
    
    // swap 
    predicats.clear();

    i = 0;
    while ( i < ar.size() )
      predicats.add( ar.get( i++ ) );
    
    ar.clear();
    ar = null;
  }
  
  
  /**
   * remove  the "'( ou predicat'" at the index  "'  index   '" 
   */
  public static void remove( int index ) throws Exception
  {
    _log.debug(" remove '(' ou predicat");
    EjbQlPredicat pred = (EjbQlPredicat) predicats.get( index );
    
    // if parddelimiter i.e. '('
    if ( pred.getPredicat().equals("(") || pred.getPredicat().equals("NOT(") )
    {
      removePar( index );
    }
    else
    {
      removePredicat( index );
    }
  }
  
  /**
   *  remove "'predicat logical'" from the index
   */
  private static void removePredicat( int index ) throws Exception
  {
    EjbQlPredicat pred = null;

    // current is the only one
    if ( predicats.size() == 1 )
    {
      predicats.clear();
      return ;
    }
    
    // current is the first -> remove following AND or OR
    if ( index == 0 )
    {
      predicats.remove( 1 );
      predicats.remove( 0 );
      return ;
    }
    
    // previous is a 'logical elt' so remove both
    pred = (EjbQlPredicat) predicats.get( index - 1 );
    if ( pred.isLogical() )
    {
      predicats.remove( index-- );
      predicats.remove( index );
      return ;
    }
    
    // next is a 'logical elt' so remove both and return
    if ( index + 1 < predicats.size() )
    {
      pred = (EjbQlPredicat) predicats.get( index + 1 );
      if ( pred.isLogical() )
      {
        predicats.remove( index + 1 );
        predicats.remove( index );
        return;
      }
    }
    else
    {
      throw new Exception(" erreur de structure ..." );
    }
    
    // previous before is a logical elt
    if ( predicats.size() == 3 )
    {
      predicats.clear();
      return;
    }
    else if ( index - 2 > 0 )
    {
      pred = (EjbQlPredicat) predicats.get( index - 2 );
      if ( pred.isLogical() )
      {
        predicats.remove( index + 1 );
        predicats.remove( index-- );
        predicats.remove( index-- );
        predicats.remove( index );
        return;
      }
    }
    
    // next behind is a logical elt
    if ( index + 2 < predicats.size() )
    {
       index += 2;
       pred = (EjbQlPredicat) predicats.get( index );
       if ( pred.isLogical() )
       {
         predicats.remove( index-- );
         predicats.remove( index-- );
         predicats.remove( index-- );
         predicats.remove( index );
         return;
       }
    }
    
    _log.debug(" in  a hole ?");
  }
  
  /**
   * Counts opens and closes from index until they balance, then removes the matching ')' before
   * the opening entry so index still points at it. In [(, a, AND, (, b, ), )] with index 0, the
   * count reaches zero at 6, leaving [a, AND, (, b, )]. If no match is found, nothing is removed.
   */
  private static void removePar( int index )
  {
    _log.debug(" remove '('");
    int par = 0;
    int i = index;
    for ( i = index; i < predicats.size(); i++ )
    {
      EjbQlPredicat pred = (EjbQlPredicat) predicats.get( i );
      String s = pred.getPredicat();
      if ( s.equals("(") || s.equals("NOT(") ) par++;
      if ( s.equals(")") ) par--;
      
      _log.debug("  i = " + i + " nbre par = " + par + " " + pred.getPredicat() );
      if ( par == 0 )
        break;
    }
    
    _log.debug(" nbre pars = 0 ? " + par );
    if ( par != 0 )
    {
      return;
    }
    
    predicats.remove(i);
    predicats.remove(index);    
  }
 
  /**
   * Net count of opening minus closing parentheses in [deb, fin), cut off at the list end; a
   * positive result means unclosed groups remain in the range.
   */
  public static int getNbPar( int deb, int fin )
  {
    int par = 0;
    int i = deb;
    for ( i = deb; i < fin && i < predicats.size(); i++ )
    {
      EjbQlPredicat pred = (EjbQlPredicat) predicats.get( i );
      if ( pred.isParG() )  par++;
      if ( pred.isParD() )  par--;
    }
    return par;
  }
  
  /**
   * True only when the entry just before deb opens a parenthesis and the entry just after fin
   * closes one; a range at the very start or end of the list is never enclosed.
   */
  public static boolean isEnclosed( int deb, int fin )
  {
    // first is ( last is )
    if ( deb == 0 ) return false;
    if ( fin + 1 >= predicats.size() ) return false;
    
    // first is ( last is )
    EjbQlPredicat pred = (EjbQlPredicat) predicats.get( deb - 1 );
    if ( ! pred.isParG() ) return false;
    
    pred = (EjbQlPredicat) predicats.get( fin + 1 );
    if ( ! pred.isParD() ) return false;
    
    return true;
  }
  
  public static void add( EjbQlPredicat pred )
  {
    predicats.add( pred );
  }
  
  /**
   * 
   * @param bAnd -> true pour un AND
   * @param pred
   */
  public static int add(int index, boolean bAnd, EjbQlPredicat pred)
  {
    if ( predicats.size() == 0 )
    {
      predicats.add( pred );
      return 0;
    }
    
    EjbQlPredicat logPred = buildANDorOR(bAnd);
    if ( predicats.size()-1 == index )
    {
      predicats.add( logPred ); // AND ou OR aux extrémités
      predicats.add( pred );
      return predicats.size()-1;
    }
    
    EjbQlPredicat courant = (EjbQlPredicat) predicats.get( index );
    int index_retour = 0;
    if ( courant.isParG() )
    {
      predicats.add( index+1, pred );
      predicats.add( index+2, logPred ); // au milieu ;-(
      index_retour = index + 1;
    }
    else // droite '-' ou predict ...
    {
      predicats.add( index+1, logPred ); // au milieu ;-(
      predicats.add( index+2, pred );
      index_retour = index + 2;
    }

    return index_retour;
  }
  
  /**
   * ctrl si le param ?x existe ds la liste des pr'dicats
   * 
   * @return String ?x -> int
   */
  public static String getParamsSignature()
  {
    _log.debug("signature // paramètres ?x");
    StringBuffer sb = new StringBuffer();
    
    SortedMap params = new TreeMap(); // sorted
    Iterator it = predicats.iterator();
    while ( it.hasNext() )
    {
      EjbQlPredicat pred = (EjbQlPredicat) it.next();
      if ( pred.isSpecial() )
      {
        continue;
      }
      _log.debug("signature paramètres : " + pred);
      
      if ( pred.getValue() == null )
      {
        continue;
      }
      
      if ( pred.getValue().trim().length() == 0 ) continue;
      
      if ( ! pred.getValue().trim().startsWith( "?") )
      {
          continue;
      }
      
      params.put( pred.getValue(), pred );
    }
    
    Set entrees = params.entrySet();
    Iterator iterEntree  = entrees.iterator();
    while ( iterEntree.hasNext() )
    {
      Map.Entry entree = (Map.Entry) iterEntree.next();
      EjbQlPredicat pred = (EjbQlPredicat) entree.getValue();
      
      // format
      if ( sb.length() != 0 ) sb.append(", ");
      // The column is looked up only for the debug log below; the signature itself uses the
      // predicate's own type and column name.
      Column col = pred.getPart().getEjbql().getEn20t().getColumn( pred.getColumnName() );
      _log.debug("nom de la colonne ds la base ? " + col.getSqlName());
      
      sb.append( pred.getJavaType() ).append(" ").append( pred.getColumnName() );
    }

    _log.debug("fin signature // paramètres ?x : " + sb.toString() );
    return sb.toString();
  }  
  
  private static EjbQlPredicat buildANDorOR( boolean bAnd )
  {
    String s = ( bAnd ) ? "AND" : "OR";
    EjbQlPredicat pred = new EjbQlPredicat(s);
    return pred;
  }
  
  /**
   * "o.price >= ?1" gives operator ">=", alias "o" (looked up in the alias map) and column
   * "price", checked against that part's columns, with value "?1". Text with no known operator
   * returns null, and an unknown alias or column throws.
   */
  public static EjbQlPredicat buildPredicatFromString(String s, EjbQl ejbql, Map alias) throws Exception
  {
    _log.debug(" buildPredicatFromString Exception : " + s + " " + ejbql + " " + alias.size() );
    
    String oper = getOperInPredicat(s);
    _log.debug(" found oper : " + oper);
    
    if ( oper == null ) return null;
    
    EjbQlPredicat pred = new EjbQlPredicat();
    String[] res = split(s, oper);
    _log.debug(" res[0]/rs[1] : " + res[0] + " " + res[1]);
    
    // trouve le alias et l'objet associé
    String sAlias = getAliasString( res[0] );
    EjbQlALias qlalias = (EjbQlALias) alias.get( sAlias );
    if ( qlalias == null )
    {
      throw new Exception(" alias unknown : " + sAlias );
    }
    String sObjet = qlalias.getObjet();
    _log.debug(" alias/objet : " + sAlias + "/" + sObjet);

    // controle si objet existe
    String sColName = getColumnNameString( res[0] );
    _log.debug( res[0] + "à transformer en -> " + "Objet/column " + sObjet + "/" + sColName );
    
    EjbQlPart part = ejbql.getPart( sObjet );
    _log.debug(" retrouver part associée -> " + part);
    
    // controle si la colonne existe
    try
    {
      part.getEjbql().getEn20t().getColumn( sColName );
    }
    catch (Exception ex)
    {
      throw new Exception( sColName + " is not a column of the type '" + sObjet + "'" + " alias '" + sAlias + "'" );
    }
    pred.setOper( oper );
    pred.setPredicat( s );
    pred.setColumnName(sColName);
    pred.setPart( part );
    pred.setValue( res[1] );
    
    _log.debug("ctrl liste prédicat entrée '"+s+" pred calculé" + pred );
    
    return pred;
  }
  
  private static String getOperInPredicat( String predicat )
  {
    if ( predicat == null ) return null;
    
    // two-character operators first, so they are not taken for '<', '>' or '='
    if ( predicat.indexOf( ">=" ) != -1 ) return ">=";
    if ( predicat.indexOf( "<=" ) != -1 ) return "<=";
    if ( predicat.indexOf( "<>" ) != -1 ) return "<>";
    
    if ( predicat.indexOf( '<' ) != -1 ) return "<";
    
    if ( predicat.indexOf( '>' ) != -1 ) return ">";
    
    if ( predicat.indexOf( '=' ) != -1 ) return "=";
    
    // Keyword operators are tested only when no comparison symbol occurs anywhere in the text;
    // "NOT LIKE" and "NOT BETWEEN" are tested before the shorter keywords they contain.
    if ( predicat.indexOf( "IS NULL" ) != -1 ) return "IS NULL";
    if ( predicat.indexOf( "IS NOT NULL" ) != -1 ) return "IS NOT NULL";
    if ( predicat.indexOf( "NOT LIKE" ) != -1 ) return "NOT LIKE";
    if ( predicat.indexOf( "LIKE" ) != -1 ) return "LIKE";
    if ( predicat.indexOf( "NOT BETWEEN" ) != -1 ) return "NOT BETWEEN";
    if ( predicat.indexOf( "BETWEEN" ) != -1 ) return "BETWEEN";
    return null;
  }
    
  /**
   * Splits at the first occurrence of sep, which must be present. The right side stays null when
   * nothing follows sep, as with "o.x IS NULL".
   */
  private static String[] split(String s, String sep)
  {
    _log.debug(" predicat split with "+sep+" in '" + s);
    String res[] = new String[2];
    
    int index = s.indexOf(sep);
    res[0] = s.substring(0, index);
    if ( index + sep.length() < s.length() )
      res[1] = s.substring(index + sep.length() );
    
    _log.debug(" predicat split with "+sep+" in '" + s + "' equals " + res[0] + " " );
    if ( res[0] != null ) res[0] = res[0].trim();
    if ( res[1] != null ) res[1] = res[1].trim();
    
    return res;
  }
  
  public static void debug()
  {
    _log.debug("liste de controle");
    Iterator it = predicats.iterator();
    while (it.hasNext())
    {
      EjbQlPredicat pred = (EjbQlPredicat) it.next();
      _log.debug("pred : " + pred);
    }
  }
  
  /**
   * Everything before the last dot, so "o.address.city" gives "o.address"; text without a dot
   * makes substring throw.
   */
  private static String getAliasString( String s )
  {
    int index = s.lastIndexOf('.');
    return s.substring( 0, index );
  }
  
  /**
   * Everything after the last dot; text without a dot is returned whole.
   */
  private static String getColumnNameString( String s )
  {
    int index = s.lastIndexOf('.');
    return s.substring( index+1 );
  }
  
}
