/*
 * Loads and stores the training session as a flat list of SessionEntry rows, ordered by group row
 * and then by number; save replaces the stored table with the current list.
 */
package trainer.coach.data;

import java.util.ArrayList;

import Control.database.DbQuery;

/**
 * Die Trainingseinheit: ihre Spieler, nach Gruppen (Zeilen) geordnet (Tabelle COACH_EINHEIT).
 */
public final class Session
{
	public ArrayList<SessionEntry> entries = new ArrayList<SessionEntry>();

	public static Session load(DbQuery db)
	{
		Session s = new Session();
		db.executePrepared("SELECT ZEILE, TRIKOT, NAME, NUMMER FROM COACH_EINHEIT ORDER BY ZEILE, NUMMER");
		while (db.moveNext())
			s.entries.add(new SessionEntry(db.getInt("ZEILE"), db.getInt("TRIKOT"), db.getString2("NAME"), db.getInt("NUMMER")));
		return s;
	}

	/**
	 * Ersetzt die gespeicherte Einheit durch diese.
	 */
	public void save(DbQuery db)
	{
		// Deleting everything first makes save a full replace: entries dropped from the list also
		// vanish from the table, and an empty list empties it.
		db.executePrepared("DELETE FROM COACH_EINHEIT");
		for (SessionEntry e : entries)
			db.executePrepared("INSERT INTO COACH_EINHEIT (ZEILE, TRIKOT, NAME, NUMMER) VALUES (?, ?, ?, ?)", e.row, e.jersey, e.name, e.number);
	}
}
