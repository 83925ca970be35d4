package trainer.coach.ui;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Eine Gruppe (Zeile) der Trainingseinheit: ihre Trikot-Auswahl und das Bild des gewaehlten Trikots.
 */
final class JerseyRow
{
	JComboBox comboBox;
	JLabel target;

	/**
	 * The combo index equals the jersey's position in the full jersey list.
	 */
	JerseyRow(JComboBox comboBox, JLabel target)
	{
		this.comboBox = comboBox;
		this.target = target;
	}
}
