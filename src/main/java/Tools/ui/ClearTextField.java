package Tools.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ClearTextField extends JPanel
{
	JTextField	field;

	/**
	 * Button, zum löschen des Eintrags
	 */
	private JButton	clearButton;

	/**
	 * Konstruktor
	 */
	public ClearTextField()
	{
		field = new JTextField();
		clearButton = new JButton();

		// The horizontal gap of 5 keeps the clear button apart from the field.
		setLayout( new BorderLayout( 5, 0 ) );
		this.add(field, BorderLayout.CENTER);

		clearButton.setIcon( new ImageIcon( this.getClass().getResource( "/smpk/abbrechen.png" ) ) );
		clearButton.setToolTipText( "Leert das Eingabefeld" );
		clearButton.setBorder( null );
		clearButton.setFocusable( false );
		clearButton.setMargin( new Insets( 0, 0, 0, 0 ) );
		clearButton.addActionListener(new ClearTextListener( this ));
		this.add(clearButton, BorderLayout.EAST);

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
	 * @param	text
	 */
	public final void setText(final String	text) {
		field.setText(text);
	}


	/**
	 * Fügt dem internen Feld einen Listener hinzu
	 *
	 * @param	l	Listener
	 */
	@Override
	public final void addKeyListener(final KeyListener	l) {
		// Listeners sit on the inner field so ClearTextListener can notify them after clearing.
		field.addKeyListener(l);
	}
}
