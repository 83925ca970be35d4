/*
 * Panel that shows one InfoEntry as read-only description text beside its image, with the two
 * split by a movable divider. Callers set item, then call updateText for the text and setImage for
 * the picture. setImage does not read item itself. Once the view has been laid out, the image is
 * scaled to the view's current size.
 */
package trainer.coach.ui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

import org.jdesktop.swingx.JXImageView;

import Tools.ImageScaler;
import trainer.coach.data.InfoCatalog;
import trainer.coach.data.InfoEntry;

public final class ImagePreviewPanel extends JPanel
{
	private JXImageView imageView;
	private JScrollPane scrollPane;
	private JSplitPane splitPane;
	private JTextPane textPane;
	private Image image;

	/**
	 * Catalog that entries are looked up in; it stays null when the no-argument constructor is
	 * used.
	 */
	InfoCatalog source;
	/**
	 * Entry currently shown; when it is null, updateText empties the text.
	 */
	InfoEntry item;

	public ImagePreviewPanel()
	{
		initComponents();
	}

	public ImagePreviewPanel(InfoCatalog source)
	{
		this.source = source;
		initComponents();
	}

	public final void updateText()
	{
		if (item == null)
			textPane.setText("");
		else
			textPane.setText(item.description);
	}

	public final void setImage(Image i)
	{
		// The argument must be null or a BufferedImage, otherwise this cast throws
		// ClassCastException.
		image = (BufferedImage) i;
		if (image == null)
			imageView.setImage((Image) null);
		else if (imageView.getWidth() == 0 || imageView.getHeight() == 0)
			imageView.setImage(image);
		else
			imageView.setImage(ImageScaler.scale(imageView.getSize(), image));
	}

	private void initComponents()
	{
		splitPane = new JSplitPane();
		scrollPane = new JScrollPane();
		textPane = new JTextPane();
		imageView = new JXImageView();

		setPreferredSize(new Dimension(300, 200));

		// The text side gets the first 250 pixels, and the image side takes whatever width
		// remains.
		splitPane.setDividerLocation(250);
		splitPane.setPreferredSize(new Dimension(300, 250));

		textPane.setEditable(false);
		scrollPane.setViewportView(textPane);

		splitPane.setLeftComponent(scrollPane);

		imageView.setPreferredSize(new Dimension(200, 200));

		GroupLayout imageViewLayout = new GroupLayout(imageView);
		imageView.setLayout(imageViewLayout);
		imageViewLayout.setHorizontalGroup(imageViewLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0,
						523, Short.MAX_VALUE));
		imageViewLayout.setVerticalGroup(imageViewLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0,
						270, Short.MAX_VALUE));

		splitPane.setRightComponent(imageView);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 550,
						Short.MAX_VALUE));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 300,
						Short.MAX_VALUE)
		);
	}
}
