/*
 * A panel with a text field and a trailing icon button that empties the field through
 * ClearFieldListener. configureButton can replace the button's icon and tooltip and attach another
 * action, and getText and setText pass straight through to the inner field.
 */
package Tools.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import Tools.util.DesktopUtils;

public final class ClearableTextField extends JPanel
{
	private JTextField field;

	private JButton clearButton;

	public ClearableTextField() {
		field = new JTextField();
		clearButton = new JButton();
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
		clearButton.setIcon(new ImageIcon(getClass().getResource("/smpk/abbrechen.png")));
		clearButton.setToolTipText("Leert das Eingabefeld");
		clearButton.setBorder(null);
		// Because the button is not focusable, clicking it leaves keyboard focus in the text
		// field.
		clearButton.setFocusable(false);
		clearButton.setMargin(new Insets(0, 0, 0, 0));
		clearButton.addActionListener(new ClearFieldListener(this));
		add(clearButton, BorderLayout.EAST);
	}


	public final void hideButton(final boolean visible)
	{
		clearButton.setVisible(false);
	}


	public final void configureButton(final String			icon,
									  final String			tooltip,
									  final ActionListener	listener)
	{
		clearButton.setToolTipText( tooltip );

		ImageIcon	img = DesktopUtils.loadIcon( icon );
		clearButton.setIcon( img );
		clearButton.setToolTipText( tooltip );

		// This listener is added alongside ClearFieldListener rather than replacing it, so a click
		// both empties the field and runs it.
		clearButton.addActionListener(listener);
	}


	public final String getText() {
		return field.getText();
	}

	public final void setText(String text) {
		field.setText(text);
	}



}
