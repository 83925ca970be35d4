package Tools.ui;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import Tools.BarcodeGenerator;

/**
 * Erstelle ein Panel, welches einen Barcode erstellt
 * und mit einem Eingabefeld verknüpft ist
 *
 * Nutzt die BarcodeGenerator-Klasse
 */
public final class BarcodePanel extends JPanel
{
	/** Name des verwendeten Barcode-Typs */
	private String type = null;

	/**
	 * Verknüpftes Eingabefeld
	 */
	private JTextField input;

	/**
	 * Popup-Menü, welches die Einstellungen bereithält
	 */
	private JPopupMenu popupMenu;

	/**
	 * Einzelner Menu-Eintrag
	 */
	private JMenuItem menuItem;

	/**
	 * Gruppe zur Bildung einer Auswahl
	 */
	private ButtonGroup group;

	/**
	 * Label mit dem Barcode
	 */
	private JLabel imageLabel;


	private TitledBorder titledBorder;


	public BarcodePanel()
	{
		popupMenu = new JPopupMenu();
		menuItem = new JMenuItem();
		group = new ButtonGroup();

		imageLabel = new JLabel();
		menuItem.setText( "Barcode-Typ wählen" );
		menuItem.setEnabled( false );
		popupMenu.add( menuItem );

		setBorder( BorderFactory.createTitledBorder( "Barcode" ) );
		setLayout( new BorderLayout() );
		imageLabel.setHorizontalAlignment( SwingConstants.CENTER );
		imageLabel.setToolTipText( "Rechtsklick zum Ändern des Typs" );
		imageLabel.setComponentPopupMenu( popupMenu );
		add(imageLabel, BorderLayout.CENTER);
	}

	/**
	 * Konfiguriere den Barcode
	 *
	 * @param heading	Feldbeschriftung
	 * @param type		Name des Barcode-Algorithmus
	 * @param field	 Eingabefeld, dessen Inhalt kodiert wird
	 */
	public final void setup(final String	heading,
						 	final String	type,
						 	final JTextField	field )
	{
		// Labels konfigurieren
		if (titledBorder == null) {
			// The border is reused so repeated setup calls only change its title.
			titledBorder = new TitledBorder( heading );
		}
		else {
			titledBorder.setTitle( heading );
		}
		setBorder( titledBorder );

		// Einstellungen
		this.type = type;
		boolean newField = this.input != field;
		this.input = field;

		// Events
		MenuSelectListener menuSelectListener = new MenuSelectListener( this, type );
		if (input != null && newField) {
			input.addFocusListener(new FocusCommitListener( this ));
			input.addActionListener(new ActionCommitListener( this ));
		}

		// Alle verfügbaren Barcode-Formate anbieten, den aktuellen auswählen
		String scanType = BarcodeGenerator.getBarcodeType( type );
		@SuppressWarnings("unchecked")
		ArrayList<String> list = BarcodeGenerator.getTypeNames();
		popupMenu.removeAll();
		popupMenu.add( menuItem );
		for (String item : list)
		{
			JRadioButtonMenuItem btn = new JRadioButtonMenuItem( item );
			group.add( btn );
			btn.addActionListener( menuSelectListener );
			if (item.equalsIgnoreCase( scanType )) {
				btn.setSelected( true );
			}
			popupMenu.add( btn );
		}
	}

	/**
	 * Erstelle den Barcode neu
	 */
	public final void updateImage( )
	{
		// Requires setup with a non-null field first; input is null before that.
		String txt = input.getText();
		Image img = BarcodeGenerator.createBarcodeImage( this.type, txt, 0 );
		// A null image means the text cannot be encoded in this type; the label then shows text
		// instead of an icon.
		if (img == null)
		{
			// Scan-Error
			imageLabel.setText( "ungültig" );
			imageLabel.setIcon( null );
		}
		else
		{
			imageLabel.setText( null );
			imageLabel.setIcon(new ImageIcon( img ));
		}

	}
}
