package trainer.coach.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import Control.database.DbQuery;

/**
 * Der Katalog der Trainer-Tafel (Tabelle COACH_KATALOG), nach Gruppe und Name geordnet.
 */
public final class InfoCatalog
{
	public ArrayList<InfoEntry> entries = new ArrayList<InfoEntry>();

	/**
	 * Liest alle Eintraege (neu) aus der Datenbank.
	 */
	public void load(DbQuery db)
	{
		// Clearing first makes a reload replace the entries instead of adding them a second time.
		entries.clear();
		// Sorting by GRUPPE keeps each group's entries next to each other, which the tree building
		// in CoachView.reload depends on.
		db.executePrepared("SELECT ID, GRUPPE, NAME, BESCHREIBUNG, BILD FROM COACH_KATALOG ORDER BY GRUPPE, NAME");
		while (db.moveNext())
		{
			InfoEntry e = new InfoEntry();
			e.id = db.getInt("ID");
			e.group = db.getString2("GRUPPE");
			e.name = db.getString2("NAME");
			e.description = db.getString2("BESCHREIBUNG");
			try
			{
				byte[] data = db.getResultSet().getBytes("BILD");
				if (data != null)
					e.image = ImageIO.read(new ByteArrayInputStream(data));
			}
			catch (Exception ex)
			{
				// ein unlesbares Bild wird wie kein Bild behandelt
				System.err.println("Bild von " + e.name + ": " + ex);
			}
			entries.add(e);
		}
	}

	/**
	 * @return der Eintrag mit diesem Namen, sonst null
	 */
	public InfoEntry find(String name)
	{
		// When names repeat, the first entry in GRUPPE, NAME order wins.
		for (InfoEntry e : entries)
			if (e.name.equals(name))
				return e;
		return null;
	}
}
