package Tools.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Eingabefeld für eine Nr. mit Buttons zum Generieren einer neuen Nr.
 * und zum Prüfen, ob die Nr. bereits vergeben ist
 */
public final class NumberInput extends JPanel
{
	/**
	 * Set once setTable ran; NumberGenerateListener reports an error while it is still false.
	 */
	boolean initialized = false;

	JTextField numberField;

	private JPanel buttonPanel;

	/**
	 * Vergebe einen neuen Eintrag aus der Nummerierung heraus
	 */
	JButton generateButton;

	/**
	 * Prüft, ob für diesen Eintrag schon eine Nummer vergeben ist
	 */
	private JButton checkButton;

	/**
	 * ID der Datenbanktabelle, falls gesetzt.<br>
	 * Ist nur gesetzt, wenn es sich um einen bereits gespeicherten Eintrag handelt.
	 */
	int currentId = -1;

	/**
	 * Tabelle und Spalte für die Nummerierung
	 */
	String	targetTable, targetColumn;


	/** Sucheinstellungen und Listener zum Öffnen eines gefundenen Datensatzes */
	String queryTable, sortColumn, searchColumn;
	ActionListener openListener;

	/**
	 * ID, die gefunden wurde
	 */
	int selectedId;

	/**
	 * Erzeuge eine neue Erweiterung
	 */
	public NumberInput()
	{
		numberField = new JTextField();
		buttonPanel = new JPanel();
		generateButton = new JButton();
		checkButton = new JButton();
		setLayout(new BorderLayout());
		add(numberField, BorderLayout.CENTER);
		buttonPanel.setLayout( new GridLayout( 1, 2 ) );
		generateButton.setIcon(new ImageIcon(getClass().getResource("/smpk/reihenfolge.png")));
		// The same tooltip is replaced by setTable once configured.
		generateButton.setToolTipText("Leert das Eingabefeld");
		generateButton.setBorder( null );
		generateButton.setFocusable( false );
		generateButton.setMargin( new Insets( 0, 0, 0, 0 ) );
		// The mouse listener opens the settings on a right click; the action listener generates a
		// new number and then notifies key listeners of the field.
		generateButton.addMouseListener(new NumberMouseListener(this));
		generateButton.addActionListener(new NumberGenerateListener(this));
		buttonPanel.add(generateButton);
		checkButton.setIcon(new ImageIcon(getClass().getResource("/smpk/suchen.png")));
		checkButton.setToolTipText("Prüft, ob die Nr. bereits vergeben ist");
		checkButton.setBorder( null );
		checkButton.setFocusable( false );
		checkButton.setMargin( new Insets( 0, 0, 0, 0 ) );
		checkButton.addActionListener(new NumberCheckListener(this));
		buttonPanel.add(checkButton);
		add(buttonPanel, BorderLayout.EAST);

	}


	/**
	 * Konfiguriere die Instanz
	 *
	 * @param table		Name der Tabelle für die Nummerierung
	 * @param column	Spalte für die Nummerierung
	 */
	public final void setTable(final String	table,
							   final String		column) {

		initialized = true;

		targetTable = table;
		targetColumn = column;

		// The check button only stays visible if setSearchInfo ran first; called afterwards,
		// setSearchInfo shows it again.
		if (this.openListener == null) {
			checkButton.setVisible( false );
		}

		generateButton.setToolTipText( "<html> <b>Linksklick</b> generiert eine neue Nr.<br> <b>Rechtsklick</b> öffnet die Nummerierungs-Einstellungen </html> " );
	}



	/**
	 * Konfiguriere Sucheinstellungen für das Element
	 *
	 * @param queryTable	Welche Tabelle enthält alle Felder, die mit der Nummer bereits belegt sind.
	 * @param searchColumn	In welcher Spalte muss der eingetragene Wert gesucht werden.
	 * @param sortColumn	Nach welchem Wert sollen die Duplikate der ID sortiert werden.
	 * @param openListener	Listener, welcher den bestehenden Datensatz öffnet, wenn ein Mal die Nr. vorkommt.
	 */
	public final void setSearchInfo(String queryTable, String searchColumn, String sortColumn, ActionListener openListener)
	{
		this.queryTable = queryTable;
		this.searchColumn = searchColumn;
		this.sortColumn = sortColumn;
		this.openListener = openListener;

		// Showing the check button assumes queryTable, searchColumn and sortColumn are set, since
		// NumberCheckListener builds its query from them.
		checkButton.setVisible( true );
	}


	public final JTextField getField() {
		return numberField;
	}

	public final String getText() {
		return numberField.getText();
	}

	public final void setText(String text) {
		numberField.setText(text);
	}

	/**
	 * Forwards the listener to the field
	 *
	 * @param l
	 *            Listener to add
	 */
	@Override
	public final void addKeyListener(final KeyListener	l) {
		// Key listeners go to the text field, not the panel, so the synthetic events from
		// NumberGenerateListener reach them.
		numberField.addKeyListener(l);
	}

	/**
	 * Only meaningful after NumberCheckListener found exactly one duplicate and the user chose to
	 * open it.
	 */
	public final int getSelectedId() {
		return selectedId;
	}


	/**
	 * Setzt die ID des aktuellen Datensatzes
	 *
	 * @param id
	 *            ID der Datenbanktabelle, falls zutreffend
	 */
	public final void setCurrentId(final int	id) {
		currentId = id;
	}
}
