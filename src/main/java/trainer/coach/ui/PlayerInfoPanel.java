/*
 * Small transparent, non-focusable strip that lays out a number label and a name label side by
 * side with a 5-pixel gap. Its preferred and maximum size are both 100 by 40 pixels.
 */
package trainer.coach.ui;

import org.jdesktop.swingx.HorizontalLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class PlayerInfoPanel extends JPanel
{
	/**
	 * Public so callers can set the label text directly; the constructor only fills in placeholder
	 * text.
	 */
	public JLabel nameLabel;
	public JLabel numberLabel;

	public PlayerInfoPanel()
	{
		this.numberLabel = new JLabel();
		this.nameLabel = new JLabel();

		HorizontalLayout horizontalLayout = new HorizontalLayout();
		horizontalLayout.setGap(5);
		this.setLayout(horizontalLayout);
		this.setEnabled(false);
		this.setFocusable(false);
		this.setMaximumSize(new Dimension(100, 40));
		this.setOpaque(false);
		this.setPreferredSize(new Dimension(100, 40));

		this.numberLabel.setFont(new Font("Arial", Font.BOLD, 10));
		// The number is drawn in white, bold, 10-point text and centred; "77" is only starting
		// text until a caller replaces it.
		this.numberLabel.setForeground(new Color(255, 255, 255));
		this.numberLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.numberLabel.setText("77");
		this.numberLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		this.add(this.numberLabel);

		this.nameLabel.setText("Name");
		this.add(this.nameLabel);
	}
}
