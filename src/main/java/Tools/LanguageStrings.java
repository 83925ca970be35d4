/*
 * Loads localized interface strings from the resource bundle Tools/GlobalLanguageStrings once,
 * when the class is first initialized, and exposes some of them as public static fields. BUNDLE is
 * set first, then error from its initializer. The static block then fills the remaining fields and
 * looks up many keys that it does not store. Because getString throws MissingResourceException for
 * an absent key, any missing key makes class initialization fail rather than leaving a field null.
 */
package Tools;

import java.util.ResourceBundle;

public final class LanguageStrings
{
	/**
	 * The bundle is chosen for the default locale at class initialization and is never reassigned,
	 * so a later locale change does not reload it.
	 */
	private static ResourceBundle BUNDLE= ResourceBundle.getBundle("Tools/GlobalLanguageStrings");

	/**
	 * Static initializers run in source order, so BUNDLE is already set when this runs; placing
	 * this field above BUNDLE would dereference a null bundle.
	 */
	public static String error= BUNDLE.getString("ERROR");
	/**
	 * These fields stay null until the static block assigns them, which happens during class
	 * initialization, before outside code can read them.
	 */
	public static String edit;
	public static String appellation;
	public static String entryExists;

	//Zeitbegriffe
	/** minute (unit of time, singular) */
	public static String minute;
	/** minutes (unit of time, plural) */
	public static String minutes;
	/** hour (unit of time, singular) */
	public static String hour;
	/** hours (unit of time, plural) */
	public static String hours;
	/** day (unit of time, singular) */
	public static String day;
	/** days (unit of time, plural) */
	public static String days;
	/** week (unit of time, singular) */
	public static String week;
	/** weeks (unit of time, plural)  */
	public static String weeks;
	/**
	 * Like the time units above, month and months are the singular and plural forms assigned in
	 * the static block.
	 */
	public static String month;
	public static String months;

	public static String yes;
	public static String no;
	
	// Keys without a field are only read, not stored
	static
	{
    	// The values read here are discarded; the calls only make class loading fail if a key is
    	// absent.
    	BUNDLE.getString("OVERWRITE");
    	BUNDLE.getString("SAVE");
    	BUNDLE.getString("ACCEPT");
    	BUNDLE.getString("ABORT");
    	BUNDLE.getString("OK");
    	BUNDLE.getString("NEW");
    	BUNDLE.getString("FUNCTIONS");
    	BUNDLE.getString("PRIVATE");
    	BUNDLE.getString("COMMERCIAL");
    	BUNDLE.getString("CLUB");
    	BUNDLE.getString("STATE");
    	BUNDLE.getString("FILENAME");
    	BUNDLE.getString("COMPANY");
    	BUNDLE.getString("TAXOFFICE");
    	// Stored keys are interleaved with unstored ones, so when moving lines keep each field
    	// paired with its key; entryExists reads ENTRY_EXISTS, and the others use their own name
    	// in capitals.
    	edit= BUNDLE.getString("EDIT");
    	BUNDLE.getString("DELETE");
    	BUNDLE.getString("INPUT");
    	appellation= BUNDLE.getString("APPELLATION");
    	entryExists= BUNDLE.getString("ENTRY_EXISTS");
    	minute= BUNDLE.getString("MINUTE");
    	minutes= BUNDLE.getString("MINUTES");
    	hour= BUNDLE.getString("HOUR");
    	hours= BUNDLE.getString("HOURS");
    	day= BUNDLE.getString("DAY");
    	days= BUNDLE.getString("DAYS");
    	week= BUNDLE.getString("WEEK");
    	weeks= BUNDLE.getString("WEEKS");
    	month= BUNDLE.getString("MONTH");
    	months= BUNDLE.getString("MONTHS");
    	BUNDLE.getString("DATEOFBIRTH");
    	BUNDLE.getString("ADD");
    	BUNDLE.getString("REMOVE");
    	BUNDLE.getString("NAME");
    	BUNDLE.getString("FIRSTNAME");
    	BUNDLE.getString("EMAIL");
    	BUNDLE.getString("AND");
    	BUNDLE.getString("COPY");
    	BUNDLE.getString("NOTSPECIFIED");
    	BUNDLE.getString("WARNING");
    	BUNDLE.getString("FORMAL");
    	BUNDLE.getString("LAX");
    	BUNDLE.getString("PERSONAL");
    	BUNDLE.getString("ANONYMOUS");
    	BUNDLE.getString("MISSINGSELECTION");
    	yes= BUNDLE.getString("YES");
    	no= BUNDLE.getString("NO");
    	BUNDLE.getString("MSG_VERIFY");
    	BUNDLE.getString("FILTER");
    	BUNDLE.getString("PHONE");
    	BUNDLE.getString("MOBILE");
    	BUNDLE.getString("VOIP");
    	BUNDLE.getString("FAX");
    	BUNDLE.getString("HOMEPAGE");
    	BUNDLE.getString("ICQ");
    	BUNDLE.getString("POB");
    	BUNDLE.getString("PRINT");
    	BUNDLE.getString("OPEN");
    	BUNDLE.getString("INSERT");
    	BUNDLE.getString("PAGESETUP");
    	BUNDLE.getString("HINT");
    	BUNDLE.getString("EXPORT_PDF");
    	BUNDLE.getString("CUT");
    	BUNDLE.getString("COPY2");
    	BUNDLE.getString("PASTE");
    	BUNDLE.getString("UNDO");
    	BUNDLE.getString("REDO");
    	BUNDLE.getString("FIND");
    	BUNDLE.getString("LEFT_ALIGN");
    	BUNDLE.getString("CENTER_ALIGN");
    	BUNDLE.getString("RIGHT_ALIGN");
    	BUNDLE.getString("BOLD");
    	BUNDLE.getString("ITALIC");
    	BUNDLE.getString("UNDERLINE");
    	BUNDLE.getString("FILE");
    	BUNDLE.getString("TEXT");
    	BUNDLE.getString("NORECORD");
	}

}
