package solnorex.parseQL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import solnorex.EjbQlPredicat;

import org.apache.log4j.Category;

/**
 * 	 Une liste de predicats ejbql
 */
public class EjbQlPredicats
{


	/**
	 * The list is static, so every caller shares it; call clear() before building a new query.
	 */
	private static  ArrayList  predicats = new ArrayList();
	private static  Category _log               = 
			Category.getInstance(EjbQlPredicats.class.getName());

	public EjbQlPredicats()
	{
		super();
	}
	public static ArrayList getPredicats()
	{
		return predicats;
	}
	/**
	 * Les objets utilisés par la requete
	 * 
	 */
	public static HashMap getUsedParts()
	{
		HashMap hashmap = new HashMap();
		return hashmap;
	}
	public static void clear()
	{
		predicats.clear();
	}
	/**
	 * Indents each entry by nesting depth. A ')' lowers the depth before it is rendered so it
	 * lines up with its '('. A '(' raises it only after, so the '(' stays at the outer level.
	 */
	public static String[] getListePredicats()
	{
		ArrayList ar = new ArrayList();
		int par = 0;
		for(Iterator it = predicats.iterator(); it.hasNext();)
		{
			EjbQlPredicat pred = (EjbQlPredicat) it.next();
			if( pred.isParD() )	par--;
			ar.add( pred.getPredicatWithOffset(par));
			if( pred.isParG() )	par++;
		}
		return (String[]) ar.toArray(new String[]{});
	}
	/**
	 * insere des parenthèses
	 */
	public static void insertPar(int deb, int nbre)
	{
		ArrayList ar = new ArrayList();
		int i;
		for( i = 0; i < deb; i++) 	ar.add(predicats.get(i));


		//	pargauche
		EjbQlPredicat pred = new EjbQlPredicat(null, "(");
		ar.add(pred);

		//	les predicats
		for( i = deb, nbre = i + nbre; i < nbre; ) 
		{
			// Here nbre already holds the end index, not the count; the tail loop continues from
			// it.
			ar.add(predicats.get(i++));
		}

		//	pardroite
		pred = new EjbQlPredicat(null, ")");
		ar.add(pred);

		//	les fins
		while( nbre < predicats.size() ) ar.add(predicats.get(nbre++));


		//	maj
		predicats.clear();
		for( i = 0; i < ar.size(); i++) 	predicats.add(ar.get(i));
		
		//	fin
		ar.clear();
		ar = null;
	}
	/**
	 * Supprime parenthese ou predicat
	 */
	public static void remove(int idx) throws Exception
	{
		_log.debug(" remove '(' ou predicat");
		EjbQlPredicat pred = (EjbQlPredicat) predicats.get(idx);
		if( pred.isParG() )
		{
			// An entry that is '(' takes its matching ')' with it; any other entry is removed
			// together with its neighbouring operators.
			removePar(idx);
		}
		else removePredicat(idx);
	}
	/**
	 * uns AND un predicat et un AND ou deux predicats un OR
	 */
	private static void removePredicat(int idx) throws Exception
	{
		EjbQlPredicat pred = null;
		int i;
		if( predicats.size() == 1)
		{
			predicats.clear();

		}
		else 
			
			/**
			 * 			AND prédicat : cas le plus simple. le premier
			 * 
			 */
			if( idx == 0 )	
		{
			// Removes the higher index first so index 0 still points at the same entry.
			predicats.remove(1);
			predicats.remove(0);

		}
		else 
			
			/**    Si l'idx precédent est un "opérateur logique", alors idx.AND ou 'idx.OR' <---- je supprime ces 2.
			 * 
			 */
			if( ( pred = (EjbQlPredicat)predicats.get(idx - 1) ).isLogical() )
		{
			predicats.remove(idx--);
			predicats.remove(idx);
		}
		else
			if( idx + 1 < predicats.size() )
			{
			/**
			 * Si l'idx suivant est un opérateur logique, alors idx.OR ou idx.AND <--- suppprime ces 2.
			 * 
			 */
			if( ( pred = (EjbQlPredicat)predicats.get(idx + 1) ).isLogical() )
			{
				predicats.remove(idx + 1);
				// Removes the higher index first so idx stays valid.
				predicats.remove(idx);
			}
			else
				if( predicats.size() == 3 )
			{
				predicats.clear();
			}
			else 
				
				/**
				 * si celui encore avant est un opérateur logique (non precede par une '(' . Sinon il est pris par la fin ...
				 * 
				 */
				if( idx - 2 > 0 && ( pred = (EjbQlPredicat)predicats.get(idx - 2) ).isLogical() )
			{
				// Removes idx+1, idx, idx-1 and idx-2, going from high to low.
				predicats.remove(idx + 1); //	AND suivant
				predicats.remove(idx--); 	//	AND courant
				predicats.remove(idx--);	//	op logique précédent
				predicats.remove(idx);
			}
			else //	on prend les 3 suivants
				if( (i = idx + 2) < predicats.size() && ( pred = (EjbQlPredicat)predicats.get(i) ).isLogical() )
			{
				// Removes idx+2 down to idx-1.
				predicats.remove(i--);
				predicats.remove(i--);
				predicats.remove(i--);
				predicats.remove(i);
			}
			else
			{
				// No pattern matched; the list is left unchanged.
				_log.debug(" in  a hole ?");
			}
		}
		else throw new Exception(" erreur de structure ...");
	}
	/**
	 * Supprime parenthese
	 */
	private static void removePar(int idx)
	{
		
		_log.debug(" remove '('");

		int nbpar = 0;
		EjbQlPredicat pred;

		/**
		 * On cherche l'accolé ')'
		 */
		
		for( int i = idx, n = predicats.size(); i < n; i++)
		{
			pred = (EjbQlPredicat) predicats.get(i);
			if( pred.isParG() )	 { nbpar++; }
			if( pred.isParD() ) { nbpar--; }
			if( nbpar == 0 )	
			{
				// The right entry is removed first so idx still points at the '('.
				predicats.remove(i); //	d'abord la droite
				predicats.remove(idx);
				break;
			}
		}
		_log.debug(" nbre pars = 0 ? " + nbpar);
	}
	/**
	 * Le nombre de parenthèses au dessous du predicats
	 */
	public static int getNbPar(int deb, int fin)
	{
		// Net depth over [deb, fin), clipped at size(). It is positive while parentheses are still
		// open.
		int npar = 0;
		for( int i = deb; i < fin && i < predicats.size(); i++)
		{
			EjbQlPredicat pred = (EjbQlPredicat) predicats.get(i);
			if( pred.isParG() )	npar++;
			if( pred.isParD() ) npar--;
		}
		return npar;
	}
	/**
	 * Le couple controlé
	 */
	public static boolean isEnclosed(int idx, int max)
	{
		//	début et fin
		if( idx == 0 ) return false;
		if( max + 1 >= predicats.size() ) return false;
		EjbQlPredicat pred = (EjbQlPredicat) predicats.get(idx - 1);
		if( !pred.isParG() ) return false;
		pred = (EjbQlPredicat) predicats.get(max + 1);
		if( !pred.isParD() ) return false;
		return true;
	}
	public static void add(EjbQlPredicat pred)
	{
		predicats.add(pred);
	}
	/**
	 * On ajoute un predicat. ATTENTION le op est ajouté après. controler si le prédicat précédent est soit un ')' 
	 * (ne pas doubler) soit un opérateur. de logique
	 */
	public static int add(int ipos, boolean bAnd, EjbQlPredicat pred )
	{
		//	pas de predicats ?
		if( predicats.size() == 0 )
		{
			predicats.add(pred);
			return 0;
		}
		
		//	tout au bout
		EjbQlPredicat logique =  buildANDorOR(bAnd);
		//	le dernier
		if( predicats.size() - 1 == ipos)
		{
			predicats.add(logique);
			predicats.add(pred);
			return predicats.size() - 1;
		}
		int ret = 0;
		EjbQlPredicat courant = (EjbQlPredicat)predicats.get(ipos);
		if( courant.isParG() )
		{
			// After a '(' the predicate goes first, so the group reads "( pred op ...".
			predicats.add(ipos + 1, pred);
			predicats.add(ipos + 2, logique );
			ret = ipos + 1;	//	arriere du courant
		}
		else 
		{
			predicats.add(ipos + 1, logique );
			predicats.add(ipos + 2, pred);
			ret = ipos + 2;	//	avant
		}
		return ret;
	}
	/**
	 * signature des paramètres ; renvoie pour l'instant une chaine vide
	 */
	public static String getParamsSignature()
	{
		_log.debug("signature // paramètres ?x");
		StringBuffer sb = new StringBuffer();
		// Always returns an empty string.
		_log.debug("fin signature // paramètres ?x : " + sb.toString());
		return sb.toString();
	}
	private static EjbQlPredicat buildANDorOR(boolean bAnd)
	{
		String op = bAnd ? "AND" : "OR";
		return new EjbQlPredicat(null, op);
	}
	/**
	 * decompose un predicat
	 */
	private static String[] split(String ptn, String separateur)
	{
		_log.debug(" predicat split with " + separateur+ " in '" + ptn);
		String s[] = new String[2];
		int idx = ptn.indexOf(separateur);
		s[0] = ptn.substring( 0 , idx - 1);
		if( idx + separateur.length() < ptn.length()) s[1] = ptn.substring(idx + separateur.length() );
		_log.debug(" predicat split with " + separateur+ " in '" + ptn + "' equals " + s[0] + " ");
		if( s[0] != null ) s[0] = s[0].trim();
		if( s[1] != null ) s[1] = s[1].trim();
		return s;
	}
	/**
	 * Print
	 */
	public static void debug()
	{
		_log.debug("liste de controle");
		for(Iterator it = predicats.iterator(); it.hasNext();)
		{
			EjbQlPredicat pred = (EjbQlPredicat) it.next();
			_log.debug("pred : " + pred);
		}
	}
	/**
	 * For "a.b.c" this returns "a.b".
	 */
	private static  String getAliasString(String ip)
	{
		int idx = ip.lastIndexOf('.');
		String sret = ip.substring(0, idx);
		return sret;
	}
	/**
	 * For "a.b.c" this returns "c". Without a dot it returns the whole string.
	 */
	private static String getColumnNameString(String ip)
	{
		int idx = ip.lastIndexOf('.');
		String sret = ip.substring(idx + 1);
		return sret;
	}
	public static void setPredicats(ArrayList predicats)
	{
		// Stores the caller's list itself, so later edits change that list.
		EjbQlPredicats.predicats = predicats;
	}
}
