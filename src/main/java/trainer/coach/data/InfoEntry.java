package trainer.coach.data;

import java.awt.Image;

/**
 * Ein Eintrag des Katalogs: Name, Beschreibung und Bild (ein BufferedImage oder null).
 */
public final class InfoEntry
{
	public int id;
	public String group;
	public String name;
	public String description;
	/**
	 * Stays null when the row has no picture or the picture could not be read.
	 */
	public Image image;
}
