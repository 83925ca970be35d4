package trainer.coach.data;

/**
 * Ein Spieler in einer Gruppe (Zeile) der Trainingseinheit; selectedIndex ist das Trikot der
 * Gruppe (Position in JerseyCatalog.jerseys).
 */
public final class SessionEntry
{
	public int index;
	public int selectedIndex;
	public String name;
	public int number;

	public SessionEntry(int index, int selectedIndex, String name, int number)
	{
		this.index = index;
		this.selectedIndex = selectedIndex;
		this.name = name;
		this.number = number;
	}
}
