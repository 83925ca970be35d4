package Tools.ui;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Auswahlfeld<br><br>
 *
 * Bietet die in einer Datenbanktabelle bereits verwendeten Einträge zur Auswahl an
 */
public final class SelectionField extends JPanel
{
	JTextField	field;

	/**
	 * Button, um die Auswahl zu starten
	 */
	private JButton	lookupButton;

	/**
	 * Tabelle, in der der Eintrag schon bekannt ist
	 */
	String table;

	/**
	 * Spalte, deren Einträge angeboten werden
	 */
	String column;

	/**
	 * Bezeichnung für bereits vorhandene Einträge
	 */
	String label;

	/**
	 * Konstruktor
	 */
	public SelectionField()
	{
		field = new JTextField();
		lookupButton = new JButton();
		setLayout(new BorderLayout(5, 0));
		add(field, BorderLayout.CENTER);
		// The button fills the suggestions from the existing values of column in table, set by
		// setSource.
		lookupButton.setIcon(new ImageIcon(getClass().getResource("/smpk/suchen.png")));
		lookupButton.setToolTipText("<html>Öffnet eine Auswahl der bereits verwendeten<br>" + "Einträge in diesem Feld</html>");
		lookupButton.setBorder( null );
		lookupButton.setFocusable( false );
		lookupButton.setMargin( new Insets( 0, 0, 0, 0 ) );
		lookupButton.addActionListener(new SelectionButtonListener(this));
		add(lookupButton, BorderLayout.EAST);
	}


	/**
	 * Setzt die Quelltabelle und das Feld, das gesucht werden soll
	 *
	 * @param table
	 *            Tabelle
	 * @param column
	 *            Feld
	 * @param label
	 *            Bezeichnung der vorherigen Einträge
	 */
	public final void setSource(String table, String column, String label)
	{
		// Until this is called, table and column are null and the lookup button shows an error
		// instead of a list.
		this.table = table;
		this.label = label;
		this.column = column;
	}


	/**
	 * Gibt das Feld zurück
	 *
	 * @return Feld
	 */
	public final JTextField getField() {
		return field;
	}


	/**
	 * Gibt den Inhalt zurück
	 *
	 * @return Inhalt
	 */
	public final String getText() {
		return field.getText();
	}

	/**
	 * Setzt den Inhalt
	 *
	 * @param	text	Auszuwählender Wert
	 */
	public final void setText( final String text )
	{
		field.setText(text);
	}

}
