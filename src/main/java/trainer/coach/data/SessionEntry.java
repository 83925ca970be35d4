package trainer.coach.data;

/**
 * Ein Spieler in einer Gruppe (Zeile) der Trainingseinheit; jersey ist das Trikot der
 * Gruppe (Position in JerseyCatalog.jerseys).
 */
public final class SessionEntry
{
	/**
	 * Zero-based; the view shows it as "Gruppe row + 1".
	 */
	public int row;
	public int jersey;
	public String name;
	public int number;

	public SessionEntry(int row, int jersey, String name, int number)
	{
		this.row = row;
		this.jersey = jersey;
		this.name = name;
		this.number = number;
	}
}
