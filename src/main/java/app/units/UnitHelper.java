package app.units;

import Control.Main;
import Control.database.DbQuery;
import Control.database.RecordBuilder;

import Tools.SqlQueryBuilder;
import Tools.dialogs.SelectionDialog;

import app.articles.model.Article;
import app.common.util.CommonUtils;

import model.PaymentMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class UnitHelper
{
	private int userId;
	private boolean fallbackAccess;
	private int noAccess;
	private int readLevel;
	private int writeLevel;

	private static HashMap unknownUnitCache;
	
	public static String unitName( int id, boolean singularTense )
	{
		// Stückzahl und Zeitmaße
		if ( id == 0 )
			return "Stk.";
		else if ( id == 1 )
			return "Min.";
		else if ( id == 2 )
			return "Std.";
		
		// Masseneinheiten
		else if ( id == 3 )
			return "g";
		else if ( id == 4 )
			return "kg";
		
		// Hohlmaße
		else if ( id == 5 )
			return "ml";
		else if ( id == 6 )
			return "l";
		
		// Längenmaße
		else if ( id == 7 )
			return "mm";
		else if ( id == 8 )
			return "cm";
		else if ( id == 9 )
			return "m";
		else if ( id == 10 )
			return "km";
		else if ( id == 11 )
			return "Zoll";
		
		// pauschalisierte Leistung
		else if ( id == 12 )
			return singularTense ? "Satz" : "Sätze";
		else if ( id == 41 )
			return singularTense ? "Tagessatz" : "Tagessätze";
		else if ( id == 13 )
			return singularTense ? "Dose" : "Dosen";
		else if ( id == 14 )
			return "pauschal";
		
		// komplexe und weniger exakte Zeitangaben
		else if ( id == 15 )
			return singularTense ? "Tag" : "Tage";
		else if ( id == 16 )
			return singularTense ? "Monat" : "Monate";
		else if ( id == 17 )
			return singularTense ? "Jahr" : "Jahre";
		
		// Flächenmaße
		else if ( id == 21 )
			return "m²";
		
		// spezielle Angaben, u.a. für Baustoffe
		else if ( id == 19 )
			return "t";
		else if ( id == 20 )
			return "m³";
		else if ( id == 18 )
			return "Aw";
		else if ( id == 22 )
			return "Sack";
		else if ( id == 23 )
			return singularTense ? "Rolle" : "Rollen";
		else if ( id == 24 )
			return "Pers.";
		else if ( id == 25 )
			return "ha";
		else if ( id == 26 )
			return "fm";
		
		// spezielle Einheiten
		else if ( id == 27 )
			return "%";
		else if ( id == 28 )
			return "";
		else if ( id == 29 )
			return "mal";
		else if ( id == 30 )
			return "Paar";
		else if ( id == 31 )
			return singularTense ? "Ticket" : "Tickets";
		else if ( id == 32 )
			return "RM";
		else if ( id == 33 )
			return "Gebühr";
		else if ( id == 34 )
			return "Pack.";
		else if ( id == 35 )
			return "Kart.";
		else if ( id == 36 )
			return "Geb.";
		else if ( id == 37 )
			return "kW";
		else if ( id == 38 )
			return "kWp";
		else if ( id == 39 )
			return "lfdm"; // lfd. Meter
		else if ( id == 40 )
			return singularTense ? "Objekt" : "Objekte";
		
		// Null marks the end of the known ids; listUnits and unitIndex both stop scanning at the
		// first null.
		return null;
	}
	
	/**
	 * Liste mit Objekten, welche die Einheit-ID + den Einheit-Namen bestehen.
	 * Item-Value ist der Name der Einheit, Item-Key ist die ID.
	 */
	public static ArrayList listUnits( boolean sortByName )
	{
		ArrayList resultList = new ArrayList();
		
		int unitId = 0;
		String unitName;

		// Walks ids upward from 0 and stops at the first id without a name, so ids must stay
		// contiguous from 0; a gap would cut off every unit above it.
		while (( unitName = unitName( unitId, false )) != null )
		{
			// PaymentMethod is used only as an id/name pair here; callers read its id to get the
			// unit id back.
			PaymentMethod unit = new PaymentMethod( unitId, unitName );
			resultList.add( unit );
			
			unitId++;
		}
		
		if ( sortByName )
		{			
			// Einheiten sortieren
			Collections.sort( resultList, new UnitComparator());
		}
		
		return resultList;
	}
	
	public static void saveGroupPart( int articleId, int partArticleId, BigDecimal quantity )
	{
		// ungültige Werte ablehnen, um nicht unnötig zu speichern
		if (( articleId == partArticleId ) || ( articleId == 0 ) || ( partArticleId == 0 ) ||
			( quantity == null ) || ( quantity.signum() == 0 ))
			return;
		
		RecordBuilder recordBuilder = new RecordBuilder( 0, "R_ARTIKEL_GRUPPIERUNG", "GEN_RECHNUNGSWESEN" );
		recordBuilder.setValue( "ID_GRUPPENARTIKEL", articleId );
		recordBuilder.setValue( "ID_TEILARTIKEL", partArticleId );
		recordBuilder.setValue( "MENGE", quantity );
		
		// getId is called only for its side effect of writing the record; the returned id is
		// discarded.
		recordBuilder.getId();
	}
	
	/**
	 * Gibt eine Liste von Teilartikeln und Mengen nach ID zurück.
	 * Schlüssel sind die Artikel-IDs und Wert die Mengen in Form von BigDecimal.
	 */
	public static Hashtable loadGroupParts( int articleId )
	{
		DbQuery query = Main.getDatabase();
		
		String sql = "SELECT ID_TEILARTIKEL, MENGE FROM R_ARTIKEL_GRUPPIERUNG WHERE ID_GRUPPENARTIKEL=" + articleId;
        query.executeSqlLogged( sql );

        Hashtable articles = new Hashtable();
		
		// Several rows may name the same part article, so quantities are summed per part id; for
		// example rows of 2 and 3 for part 7 give 7 -> 5.
		while ( query.moveNext())
		{			
			int partId = query.getInt( "ID_TEILARTIKEL" );
			BigDecimal quantity = query.getBigDecimal( "MENGE" );
			
			// Teilartikel schon drin?
			BigDecimal sameQuantity = (BigDecimal) articles.get( partId );
			
			// mehrere Einträge mit gleicher Produkt ID -> Mengen anhäufen
			if ( sameQuantity != null )
			{
				quantity = quantity.add( sameQuantity );
			}
			
			articles.put( partId, quantity );
		}
		return articles;
	}

	/**
	 * Gibt eine Liste von Teilartikeln und Mengen nach Artikel-Objekt zurück.
	 */
	public static Hashtable loadGroupPartsByArticle( int articleId )
	{
		Hashtable articles;
		articles = UnitHelper.loadGroupParts( articleId );

		Hashtable parts = new Hashtable();
		
		for ( Object tmpPartArticleId : articles.keySet())
		{
			int partArticleId = (Integer) tmpPartArticleId;
			// Part articles that no longer exist are skipped, so they do not count towards any
			// sum.
			Article partArticle = Article.findById( partArticleId );
			
			if( partArticle == null )
				continue;
			
			BigDecimal quantity = (BigDecimal) articles.get( partArticleId );
			parts.put( partArticle, quantity );
		}
		
		return parts;
	}
	
	/**
	 * Rechne das Netto-Total der Einkaufspreise der Artikeln zusammen, die per
	 * loadGroupPartsByArticle geliefert werden.
	 */
	public static BigDecimal sumNetValue( Hashtable articles )
	{
		if ( articles == null )
			return new BigDecimal(0);
		
		BigDecimal totalNetValue = new BigDecimal(0);
		
		// Each pass restarts the key iterator and steps i+1 keys forward, which is quadratic in
		// the number of parts but visits every key once while the table is unchanged.
		for ( int i = 0; i < articles.size(); i++ )
		{	
			Article article = null;
			BigDecimal quantity = null;
			Set keySet = articles.keySet();
			Iterator keyIterator = keySet.iterator();
			
			// skip through the list to next article/amount
			for ( int j=0; j<=i; j++ )
			{
				if ( !keyIterator.hasNext())
					return totalNetValue;
					
				article = (Article) keyIterator.next();
				quantity = (BigDecimal) articles.get( article );
			}
			
			// Articles without a purchase price contribute nothing; only the final total is rounded,
			// not each line.
			if ( article.purchasePrice != null )
			{
				// add to total: Einkaufspreis x Menge
				totalNetValue = totalNetValue.add( quantity.multiply( article.purchasePrice ));			
			}
		}
		
		totalNetValue = totalNetValue.setScale( 2, BigDecimal.ROUND_HALF_UP );
		return totalNetValue;
	}
	
	/**
	 * Rechne den Brutto-Preis bzw. den Netto-Preis (je nach gross-Flag) der
	 * Artikeln zusammen, die per loadGroupPartsByArticle geliefert werden.
	 */
	public static BigDecimal sumTotal( Hashtable articles, boolean getBrutto )
	{
		if ( articles == null )
			return new BigDecimal(0);

		BigDecimal totalValue = new BigDecimal(0);
		
		for ( int i = 0; i < articles.size(); i++ )
		{	
			Article article = null;
			BigDecimal quantity = null;
			Set keySet = articles.keySet();
			Iterator keyIterator = keySet.iterator();
			
			// skip through the list to next article/amount
			for ( int j=0; j<=i; j++ )
			{
				if ( !keyIterator.hasNext())
					return totalValue;
					
				article = (Article) keyIterator.next();
				quantity = (BigDecimal) articles.get( article );
			}
			
			// Preis vorhanden?
			BigDecimal lineValue = BigDecimal.ZERO;

			// This sum is built from the sales price, and taxes are applied to it depending on
			// priceIncludesTax and getBrutto.
			if ( article.netPrice != null )
				lineValue = article.netPrice.multiply( quantity );

			// Mehrwertsteuersatz ermitteln, zB "19"
			Article taxArticle = article;
			BigDecimal taxRate = CommonUtils.getTaxRate( taxArticle.taxId );
			
			// Netto-Preis in Brutto-Preis umrechnen
			if ( getBrutto && !article.priceIncludesTax && taxRate.intValue() != 0 )
			{
				// The tax factor is rounded to two decimals before multiplying; with a rate of 19
				// this gives 119 / 100 = 1.19.
				BigDecimal taxDivisor = taxRate.add( new BigDecimal( 100 ));
				
				// x 1,19
				lineValue = lineValue.multiply(( taxDivisor ).divide
					( new BigDecimal( 100 ), 2, BigDecimal.ROUND_HALF_UP ));	
			}
			
			// Brutto-Preis in Netto-Preis umrechnen
			else if ( !getBrutto && article.priceIncludesTax && taxRate.intValue() != 0 )
			{
				// Gross to net divides by (100 + rate) at two decimals; for example 119.00 * 100 /
				// 119 = 100.00.
				lineValue = lineValue.multiply( new BigDecimal( 100 )).
					divide(( taxRate.add( new BigDecimal( 100 ))), 2, BigDecimal.ROUND_HALF_UP);	
			}
			
			// Zwischenergebnis auf zwei Nachkommastellen runden
			lineValue = lineValue.setScale( 2, BigDecimal.ROUND_HALF_UP );
			
			// zum Total addieren
			totalValue = totalValue.add( lineValue );
		}
		
		totalValue = totalValue.setScale( 2, BigDecimal.ROUND_HALF_UP );
		return totalValue;
	}

	public static int unitIndex( String unitName )
	{
		// Null or empty input maps to id 0 without asking the user.
		if (( unitName == null ) || unitName.isEmpty())
			return 0;
		
		int index = 0;
		String item;
		
		do
		{
			item = UnitHelper.unitName( index, false );
			
			// Matching ignores case and always uses the plural form, so a singular name such as
			// "Tag" is not found and falls through to the dialog.
			if (( item != null ) && item.toLowerCase().equals( unitName.toLowerCase()))
				return index;
			
			index++;
			
		} while ( item != null );
		
		String message = "Die Einheit '" + unitName + "' ist unbekannt.";
		
		// The cache is keyed by the exact input string, so each unknown spelling prompts the user
		// once per run and later calls reuse the chosen id.
		if ( unknownUnitCache == null ) unknownUnitCache = new HashMap();
		Integer ret = (Integer) unknownUnitCache.get( unitName );
		if ( ret != null ) return ret;
		
		ArrayList list = UnitHelper.listUnits( true );
		
		// Blocks on a modal choice until a PaymentMethod from the list is chosen: "Abbrechen",
		// closing or OK without a selection show the dialog again.
		Object choice;
		do
			choice = new SelectionDialog( message + " Welche Einheit soll stattdessen verwendet werden?", list, null ).getSelection();
		while ( choice == null );
		ret = ((PaymentMethod) choice).id;
		
		unknownUnitCache.put( unitName, ret );
		
		return ret;
	}

	public static void deleteGroupParts( ArrayList articleIds )
	{
		// An empty or missing list returns before the SQL is built, which avoids an IN clause with
		// no values.
		if ( CommonUtils.isEmpty( articleIds )) return;
		
		SqlQueryBuilder queryBuilder;
		queryBuilder = new SqlQueryBuilder();

		queryBuilder.addInCondition( "ID_GRUPPENARTIKEL", articleIds, false );
			
		String sql = 
			"DELETE FROM R_ARTIKEL_GRUPPIERUNG WHERE " +
			queryBuilder.buildClause();
		
		DbQuery query = Main.getDatabase();
		query.executeSqlLogged( sql );
	} 

	public UnitHelper( int aUserId )
	{
		fallbackAccess	= true;
		userId			= 0;
		noAccess 		= 0;
		readLevel 		= 1;
		writeLevel		= 2;
		
		userId			= aUserId;
	}
	
	/**
	 * 0 = kein Zugriff
	 * 1 = Lesen
	 * 2 = Schreiben
	 */
	private int getAccessRight( int moduleId )
	{
		// Supervisor-Benutzern immer vollen Zugriff überlassen
		if ( userId <= 1 )
			return writeLevel;
		
		// If no row exists for the user and module, the default is write access.
		int accessRight = 2;
		DbQuery accQuery = Main.getDatabase();
		
		String sql = 
			"SELECT accessright FROM user_access " +
			"WHERE userId = " + userId + " " +
			"AND moduleId = " + moduleId + ";";
		
		accQuery.executeSqlLogged( sql );
		if ( accQuery.moveNext())
		{
			accessRight = accQuery.getInt( "accessright" );
		}

		return accessRight;
	}

	public boolean hasAccess( int moduleId )
	{
		int accessRight = getAccessRight( moduleId );
		
		if ( accessRight == noAccess )
			return false;
		
		if (( accessRight == readLevel ) || ( accessRight == writeLevel ))
			return true;
		
		// Values other than 0, 1 and 2 fall back to fallbackAccess, which the constructor sets to
		// true.
		return fallbackAccess;
	}

	public boolean canEdit( int moduleId )
	{
		int accessRight = getAccessRight( moduleId );
		
		if (( accessRight == noAccess ) || ( accessRight == readLevel ))
			return false;
		
		if ( accessRight == writeLevel )
			return true;

		return fallbackAccess;
	}
	
	public static String getAppellation( int id )
	{
		String appellation = new String();
        DbQuery query = Main.getDatabase().copy();
        query.setSqlStatement( "SELECT appellation FROM user_account WHERE id = " + id );
        query.execSql();
        // If several rows match, the last one wins; no match leaves the empty string.
        while( query.moveNext() )
            appellation = query.getString2("appellation");
        query.close();
        return appellation;
	}
	
	public static int findUserId( String aAppellation )
	{
		// Returns -1 when no user matches; with several matches the last id read is returned.
		int userId = -1;
		DbQuery userQuery = Main.getDatabase().copy();
		
		// einfache Anführungszeichen verdoppeln, damit der Name im SQL-String bleibt
		String escapedAppellation = ( aAppellation == null ) ? null : aAppellation.replace( "'", "''" );
		
		String sql = 
			"SELECT id FROM user_account " +
			"WHERE appellation LIKE '" + escapedAppellation + "'";
		
		userQuery.setSqlStatement( sql );
		userQuery.execSql();
		
		while ( userQuery.moveNext())
		{
			userId = userQuery.getInt( "id" );
		}
		
		userQuery.close();
		return userId;
	}
	
    public static int getPasswordHash( int id )
    {
    	DbQuery query = Main.getDatabase().copy();
    	
        query.setSqlStatement( 
        	"SELECT pwdhash FROM user_account " +
        	"WHERE id = " + id +
        	";" );
        
        query.execSql();
        // The result of moveNext is not checked, so what getInt returns for an id without a row
        // depends on DbQuery.
        query.moveNext();
        
        int hash = query.getInt( "pwdhash" );
        query.close();
        
        return hash;
    }
}
