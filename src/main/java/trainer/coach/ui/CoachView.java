/*
 * Builds the coach board module in initData and fills it from the database in reload. Its parts
 * are a catalog tree with a hover photo card, and a green board on which a transparent
 * DrawingPanel holds the lines while player tags lie on top. A tag editor chooses sport, jersey,
 * number and name, and a session editor shows groups, a player table and an overview. Listener
 * objects are built with this view, and the static on... methods forward to private methods.
 * session is the shared model: each group or player change edits session.entries and then calls
 * showSession, which rebuilds all three session views from it.
 */
package trainer.coach.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import Control.Main;
import Tools.gui.groups.Group;
import Tools.gui.modules.ModulePanel;
import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;
import trainer.coach.data.InfoCatalog;
import trainer.coach.data.InfoEntry;
import trainer.coach.data.Session;
import trainer.coach.data.SessionEntry;

/**
 * Die Trainer-Tafel: Katalog (Baum mit Fotokarte), Tafel zum Zeichnen mit Spieler-Schildern,
 * Schilder-Vorbereitung (Trikot, Nummer, Name) und die Gruppen der Trainingseinheit.
 */
public final class CoachView extends ModulePanel
{
	/**
	 * Set by reload and written back only by saveSession.
	 */
	Session session;
	InfoEntry selected;
	/**
	 * Filled by reload and shared with the PhotoDialog built in initData.
	 */
	InfoCatalog library = new InfoCatalog();
	JTextField nameField;
	JLabel pictureLabel;
	JButton actionButton;

	private JerseyCatalog jerseyCatalog = new JerseyCatalog();
	private JTree tree;
	private PhotoDialog photoDialog;
	private JCheckBox photoBox;
	private JComboBox jerseyBox;
	private JFormattedTextField numberField;
	private PlayerInfoPanel preview;
	private DrawingPanel drawingPanel;
	private JPanel board;
	/**
	 * Tags placed since the last clearBoard; addTag derives each tag's position from it.
	 */
	private int tagCount;
	private JPanel rowsPanel;
	private ArrayList<JerseyRow> rows = new ArrayList<JerseyRow>();
	/**
	 * Number of groups shown. addRow raises it without touching session.entries, so it can exceed
	 * the groups that have players.
	 */
	private int rowCount;
	/**
	 * Index of the clicked group, or -1 for none; addToRow refuses to work at -1.
	 */
	private int selectedRow = -1;
	/** die Spieler der angeklickten Gruppe, in der Reihenfolge der Tabelle */
	private ArrayList<SessionEntry> rowEntries = new ArrayList<SessionEntry>();
	private JTable overviewTable;
	private JTable entryTable;
	/**
	 * Row i of this model shows rowEntries.get(i); takeEditedNumbers and removeFromRow rely on
	 * that matching order.
	 */
	private LockedFirstColumnModel entryModel;

	@Override
	protected String getTitle()
	{
		// AppConfig turns the newline into a line break on the module button.
		return "Trainer-\nTafel";
	}

	@Override
	protected void initData()
	{
		setLayout(new BorderLayout());

		// Katalog
		tree = new JTree(new DefaultMutableTreeNode("Katalog"));
		tree.addTreeSelectionListener(new PlayerSelectionListener(this));
		tree.addMouseMotionListener(new ShowPhotoCardListener(this));
		tree.addMouseListener(new HidePhotoCardListener(this));
		photoDialog = new PhotoDialog(JOptionPane.getFrameForComponent(this), false, library);
		nameField = new JTextField(12);
		nameField.addActionListener(new ShowNameAction(this));
		pictureLabel = new JLabel("kein Bild", SwingConstants.CENTER);
		pictureLabel.setPreferredSize(new Dimension(216, 132));
		actionButton = button("Auf die Tafel", new PutOnBoardAction(this));
		// Starts disabled, and reload disables it again.
		actionButton.setEnabled(false);
		photoBox = new JCheckBox("Fotokarte", true);
		photoBox.addActionListener(new PhotoBoxAction(this));
		JPanel detail = new JPanel(new GridLayout(0, 1));
		detail.add(nameField);
		detail.add(actionButton);
		detail.add(photoBox);
		detail.add(button("Neu laden", new ReloadAllAction(this)));
		JPanel detailBox = new JPanel(new BorderLayout());
		detailBox.add(pictureLabel, BorderLayout.NORTH);
		detailBox.add(detail, BorderLayout.SOUTH);
		Group catalogGroup = group("Katalog");
		catalogGroup.add(new JScrollPane(tree), BorderLayout.CENTER);
		catalogGroup.add(detailBox, BorderLayout.SOUTH);

		// Tafel
		drawingPanel = new DrawingPanel();
		drawingPanel.setOpaque(false);
		// Given the board's fixed size and no background, so lines show over the green board. The
		// board has a null layout, so these bounds are absolute.
		drawingPanel.setBounds(0, 0, 520, 320);
		board = new JPanel(null);
		board.setBackground(new Color(40, 130, 60));
		board.setPreferredSize(new Dimension(520, 320));
		board.add(drawingPanel);
		JPanel modes = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ButtonGroup modeGroup = new ButtonGroup();
		modes.add(toggle("Aus", modeGroup, new DrawOffAction(this)));
		modes.add(toggle("Freihand", modeGroup, new DrawFreehandAction(this)));
		modes.add(toggle("Linie", modeGroup, new DrawLineAction(this)));
		// The first toggle, "Aus", is shown as selected; setSelected does not fire its action
		// listener, so DrawOffAction does not run here.
		modeGroup.getElements().nextElement().setSelected(true);
		modes.add(button("Linie löschen", new RemoveLastTrackAction(this)));
		modes.add(button("Tafel leeren", new ClearBoardAction(this)));
		Group boardGroup = group("Tafel");
		boardGroup.add(modes, BorderLayout.NORTH);
		// die Tafel behaelt ihre Groesse, damit die Zeichenflaeche sie ganz bedeckt
		JPanel boardBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
		boardBox.add(board);
		boardGroup.add(boardBox, BorderLayout.CENTER);

		// Spieler-Schild
		JRadioButton football = new JRadioButton("Fußball", true);
		JRadioButton basketball = new JRadioButton("Basketball");
		ButtonGroup sports = new ButtonGroup();
		sports.add(football);
		sports.add(basketball);
		football.addActionListener(new FootballJerseysAction(this));
		basketball.addActionListener(new BasketballJerseysAction(this));
		preview = new PlayerInfoPanel();
		jerseyBox = new JComboBox();
		jerseyBox.addActionListener(new ShowJerseyChoiceAction(this));
		// Football comes first to match the preselected radio button. jerseyBox already has its
		// listener, so filling it fires showJerseyChoice, and removeAllItems fires it with no
		// selection.
		fillJerseys(true);
		// The Integer 77 is the start number and also makes the field format integers.
		numberField = new JFormattedTextField(77);
		numberField.setColumns(3);
		// Only committed value changes reach the listener.
		numberField.addPropertyChangeListener("value", new ShowNumberListener(this));
		// Nummern-Tasten nach Mannschaftsteilen: Tor, Abwehr, Mittelfeld, Sturm, Ersatztorwart, Ersatz
		JPanel pad = new JPanel(new GridLayout(3, 6));
		// Eighteen buttons, numbers 1 to 18, fill the 3 by 6 grid row by row.
		pad.add(numberButton(1, new IndexActionListener(this, 1)));
		for (int i = 2; i <= 5; i++)
			pad.add(numberButton(i, new IndexActionListenerB(this, i)));
		for (int i = 6; i <= 8; i++)
			pad.add(numberButton(i, new IndexActionListenerC(this, i)));
		for (int i = 9; i <= 11; i++)
			pad.add(numberButton(i, new IndexActionListenerD(this, i)));
		pad.add(numberButton(12, new Index12ActionListener(this)));
		for (int i = 13; i <= 18; i++)
			pad.add(numberButton(i, new IndexActionListenerE(this, i)));
		JPanel players = new JPanel();
		players.setLayout(new BoxLayout(players, BoxLayout.Y_AXIS));
		players.add(football);
		players.add(basketball);
		players.add(jerseyBox);
		players.add(numberField);
		players.add(pad);
		players.add(preview);
		Group playersGroup = group("Spieler-Schild");
		playersGroup.add(players, BorderLayout.NORTH);

		// Trainingseinheit
		rowsPanel = new JPanel(new GridLayout(0, 1));
		entryModel = new LockedFirstColumnModel(this);
		entryModel.addColumn("Name");
		entryModel.addColumn("Nummer");
		entryTable = new JTable(entryModel);
		// This property gets a new editor when editing starts and null when it ends;
		// takeEditedNumbers acts only on the null.
		entryTable.addPropertyChangeListener("tableCellEditor", new TakeEditedNumbersListener(this));
		overviewTable = new JTable();
		JPanel commands = new JPanel(new GridLayout(0, 1));
		commands.add(button("Neue Gruppe", new AddRowAction(this)));
		commands.add(button("Spieler zur Gruppe", new AddToRowAction(this)));
		commands.add(button("Spieler entfernen", new RemoveFromRowAction(this)));
		commands.add(button("Gruppe auf die Tafel", new PutRowOnBoardAction(this)));
		commands.add(button("Speichern", new SaveSessionAction(this)));
		JPanel tables = new JPanel(new GridLayout(1, 3));
		tables.add(new JScrollPane(rowsPanel));
		tables.add(new JScrollPane(entryTable));
		tables.add(new JScrollPane(overviewTable));
		tables.setPreferredSize(new Dimension(600, 170));
		Group sessionGroup = group("Trainingseinheit");
		sessionGroup.add(tables, BorderLayout.CENTER);
		sessionGroup.add(commands, BorderLayout.EAST);

		JPanel right = new JPanel(new BorderLayout());
		right.add(boardGroup, BorderLayout.CENTER);
		right.add(playersGroup, BorderLayout.EAST);
		right.add(sessionGroup, BorderLayout.SOUTH);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, catalogGroup, right);
		splitPane.setDividerLocation(240);
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Liest Katalog und Trainingseinheit aus der Datenbank.
	 */
	@Override
	protected void reload()
	{
		// The catalog comes sorted by group and name, and the grouping loop below depends on that
		// order.
		library.load(Main.getDatabase());
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Katalog");
		DefaultMutableTreeNode groupNode = null;
		for (InfoEntry e : library.entries)
		{
			// Because of the sort, a new group node starts whenever the group changes; for
			// example, groups A, A, B give two group nodes.
			if (groupNode == null || !groupNode.getUserObject().equals(e.group))
				root.add(groupNode = new DefaultMutableTreeNode(e.group));
			groupNode.add(new DefaultMutableTreeNode(e.name));
		}
		tree.setModel(new DefaultTreeModel(root));
		// getRowCount grows as rows expand, so the loop also reaches groups that earlier
		// expansions pushed down.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		// The tree has a new model, so any earlier selection no longer applies.
		selected = null;
		actionButton.setEnabled(false);

		session = Session.load(Main.getDatabase());
		rowCount = 0;
		// The group count is the highest stored row plus one; for example, rows 0 and 2 give 3
		// groups, and group 2 shows empty.
		for (SessionEntry e : session.entries)
			rowCount = Math.max(rowCount, e.row + 1);
		selectedRow = -1;
		showSession();
	}

	private Group group(String title)
	{
		Group g = new Group(title);
		g.addMouseListener(new GroupClickListener(this, g));
		return g;
	}

	private static JButton button(String text, ActionListener l)
	{
		JButton b = new JButton(text);
		b.addActionListener(l);
		return b;
	}

	private static JToggleButton toggle(String text, ButtonGroup group, ActionListener l)
	{
		JToggleButton b = new JToggleButton(text);
		b.addActionListener(l);
		group.add(b);
		return b;
	}

	private static JButton numberButton(int number, ActionListener l)
	{
		JButton b = button(String.valueOf(number), l);
		b.setMargin(new Insets(1, 1, 1, 1));
		return b;
	}

	private ImageIcon jerseyIcon(int index)
	{
		// Each jerseys entry is a list: element 0 is the name, element 1 the classpath resource of
		// the icon, and element 2 a Boolean football flag, as jerseyIndex and fillJerseys read
		// them.
		return new ImageIcon(getClass().getResource((String) ((ArrayList) jerseyCatalog.jerseys.get(index)).get(1)));
	}

	/** die Position des Trikots mit diesem Namen in der Trikot-Liste */
	private int jerseyIndex(Object name)
	{
		// Linear search by name over the full list of both sports; returns -1 when there is no
		// match.
		for (int i = 0; i < jerseyCatalog.jerseys.size(); i++)
			if (((ArrayList) jerseyCatalog.jerseys.get(i)).get(0).equals(name))
				return i;
		return -1;
	}

	/** fuellt die Trikot-Auswahl mit den Fussball- oder den Basketball-Trikots */
	private void fillJerseys(boolean football)
	{
		jerseyBox.removeAllItems();
		for (Object o : jerseyCatalog.jerseys)
			if (((ArrayList) o).get(2).equals(football))
				jerseyBox.addItem(((ArrayList) o).get(0));
	}

	private int number()
	{
		// An empty field, whose value is null, counts as number 0.
		return numberField.getValue() == null ? 0 : ((Number) numberField.getValue()).intValue();
	}

	/** legt ein Spieler-Schild auf die Tafel */
	private void addTag(String name, int number, int jersey)
	{
		PlayerInfoPanel tag = new PlayerInfoPanel();
		tag.nameLabel.setText(name);
		tag.numberLabel.setText(String.valueOf(number));
		tag.numberLabel.setIcon(jerseyIcon(jersey));
		// Tags fill 4 columns 125 px apart and 7 rows 45 px apart, then start at the top again.
		// For example, tag 9 gets column 9%4=1 (x 135) and row 9/4%7=2 (y 100); tag 28 returns to
		// y 10 above tag 0.
		tag.setBounds(10 + tagCount % 4 * 125, 10 + tagCount / 4 % 7 * 45, 100, 40);
		tagCount++;
		// Index 0 puts the tag at the front of the z-order, above the drawing panel and all
		// earlier tags.
		board.add(tag, 0);
		board.revalidate();
		board.repaint();
	}

	/** zeigt die Gruppen der Trainingseinheit, die Spieler der angeklickten Gruppe und die Uebersicht */
	private void showSession()
	{
		// Every group label and combo box is rebuilt on each call, and their old listeners go with
		// them.
		rowsPanel.removeAll();
		rows.clear();
		// The names keep the jerseys order, so a combo index equals the jersey index stored in
		// SessionEntry.jersey.
		Object[] names = new Object[jerseyCatalog.jerseys.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((ArrayList) jerseyCatalog.jerseys.get(i)).get(0);
		for (int r = 0; r < rowCount; r++)
		{
			JLabel label = new JLabel("Gruppe " + (r + 1));
			label.setFont(label.getFont().deriveFont(r == selectedRow ? Font.BOLD : Font.PLAIN));
			label.addMouseListener(new RowClickListener(this, r));
			JerseyRow holder = new JerseyRow(new JComboBox(names), new JLabel());
			// A group shows the jersey of its first entry; a group without players keeps index 0.
			for (SessionEntry e : session.entries)
				if (e.row == r)
				{
					holder.comboBox.setSelectedIndex(e.jersey);
					break;
				}
			holder.target.setIcon(jerseyIcon(holder.comboBox.getSelectedIndex()));
			// The listener is added after setSelectedIndex, so restoring the stored jersey does
			// not fire it.
			holder.comboBox.addItemListener(new SelectionItemListener(this, holder, r));
			rows.add(holder);
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
			row.add(label);
			row.add(holder.comboBox);
			row.add(holder.target);
			rowsPanel.add(row);
		}
		rowsPanel.revalidate();
		rowsPanel.repaint();

		// Only entries of selectedRow go into entryModel and rowEntries, both in the same order.
		entryModel.setRowCount(0);
		rowEntries.clear();
		Object[][] data = new Object[session.entries.size()][];
		for (int i = 0; i < data.length; i++)
		{
			SessionEntry e = session.entries.get(i);
			// Overview rows show the group number 1-based, matching the "Gruppe n" labels.
			data[i] = new Object[] { e.row + 1, e.number, e.name };
			if (e.row == selectedRow)
			{
				rowEntries.add(e);
				entryModel.addRow(new Object[] { e.name, e.number });
			}
		}
		// A new model is set on every call, so edits in the overview do not outlast the next
		// rebuild.
		overviewTable.setModel(new ColumnEditableTableModel(this, data, new Object[] { "Gruppe", "Nummer", "Name" }));
	}

	/** Nummern-Taste: die Nummer fuer das naechste Schild */
	void handleAction(int number)
	{
		// This changes the "value" property that ShowNumberListener watches.
		numberField.setValue(number);
	}

	/** Klick auf eine Gruppe: sie wird die bearbeitete Gruppe */
	void handleClick(MouseEvent e, int row)
	{
		// Rebuilding shows this group's label in bold and loads its players into the player table.
		selectedRow = row;
		showSession();
	}

	static void onShowJersey(CoachView view, int selectedIndex, JLabel target)
	{
		view.showJersey(selectedIndex, target);
	}

	static void onPutOnBoard(CoachView view, ActionEvent e)
	{
		view.putOnBoard();
	}

	static void onReloadAll(CoachView view, ActionEvent e)
	{
		view.reloadAll();
	}

	static void onFootballJerseys(CoachView view, ActionEvent e)
	{
		view.fillJerseys(true);
	}

	static void onShowNumber(CoachView view, PropertyChangeEvent e)
	{
		view.showNumber();
	}

	static void onBasketballJerseys(CoachView view, ActionEvent e)
	{
		view.fillJerseys(false);
	}

	static void onTakeEditedNumbers(CoachView view, PropertyChangeEvent e)
	{
		view.takeEditedNumbers(e);
	}

	static void onDrawOff(CoachView view, ActionEvent e)
	{
		// Mode numbers as described at setMode.
		view.setMode(1);
	}

	static void onDrawFreehand(CoachView view, ActionEvent e)
	{
		view.setMode(2);
	}

	static void onDrawLine(CoachView view, ActionEvent e)
	{
		view.setMode(3);
	}

	static void onRemoveLastTrack(CoachView view, ActionEvent e)
	{
		view.removeLastTrack();
	}

	static void onHidePhotoCard(CoachView view, MouseEvent e)
	{
		view.hidePhotoCard();
	}

	static void onShowPhotoCard(CoachView view, MouseEvent e)
	{
		view.showPhotoCard(e);
	}

	static void onClearBoard(CoachView view, ActionEvent e)
	{
		view.clearBoard();
	}

	static void onShowJerseyChoice(CoachView view, ActionEvent e)
	{
		view.showJerseyChoice();
	}

	static void onShowName(CoachView view, ActionEvent e)
	{
		view.showName();
	}

	static void onAddRow(CoachView view, ActionEvent e)
	{
		view.addRow();
	}

	static void onAddToRow(CoachView view, ActionEvent e)
	{
		view.addToRow();
	}

	static void onRemoveFromRow(CoachView view, ActionEvent e)
	{
		view.removeFromRow();
	}

	static void onPutRowOnBoard(CoachView view, ActionEvent e)
	{
		view.putRowOnBoard();
	}

	static void onSaveSession(CoachView view, ActionEvent e)
	{
		view.saveSession();
	}

	static void onPhotoBoxChanged(CoachView view, ActionEvent e)
	{
		view.photoBoxChanged();
	}

	/** Zeichen-Art der Tafel: 1 aus, 2 Freihand, 3 Linie vom Druecken bis zum Loslassen */
	private void setMode(int mode)
	{
		drawingPanel.mode = mode;
	}

	private void hidePhotoCard()
	{
		photoDialog.setVisible(false);
	}

	private void showName()
	{
		preview.nameLabel.setText(nameField.getText());
	}

	private void saveSession()
	{
		session.save(Main.getDatabase());
	}

	private void reloadAll()
	{
		reload();
	}

	/** Trikot-Auswahl einer Gruppe: zeigt das gewaehlte Trikot */
	private void showJersey(int index, JLabel target)
	{
		target.setIcon(jerseyIcon(index));
	}

	/** legt den gewaehlten Katalog-Eintrag als Schild mit Name, Nummer und Trikot auf die Tafel */
	private void putOnBoard()
	{
		// The jersey is looked up by name in the full list, because the combo holds only one
		// sport's names.
		addTag(nameField.getText(), number(), jerseyIndex(jerseyBox.getSelectedItem()));
	}

	private void showNumber()
	{
		preview.numberLabel.setText(String.valueOf(number()));
	}

	private void showJerseyChoice()
	{
		// Guards against the empty combo left behind by removeAllItems.
		if (jerseyBox.getSelectedItem() != null)
			preview.numberLabel.setIcon(jerseyIcon(jerseyIndex(jerseyBox.getSelectedItem())));
	}

	/** uebernimmt nach dem Bearbeiten der Spieler-Tabelle die Nummern in die Trainingseinheit */
	private void takeEditedNumbers(PropertyChangeEvent e)
	{
		// A non-null value means an editor was just installed; only when editing ends are the
		// values taken over.
		if (e.getNewValue() != null)
			return;
		for (int i = 0; i < rowEntries.size(); i++)
			rowEntries.get(i).number = FormatUtil.toInt(String.valueOf(entryModel.getValueAt(i, 1)));
		showSession();
	}

	private void removeLastTrack()
	{
		drawingPanel.drawer.removeLast();
		board.repaint();
	}

	/** zeigt die Fotokarte des Eintrags unter der Maus neben dem Zeiger */
	private void showPhotoCard(MouseEvent e)
	{
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		// The card is hidden when the pointer is not over a node or when the checkbox is off.
		if (path == null || !photoBox.isSelected())
		{
			photoDialog.setVisible(false);
			return;
		}
		Point p = e.getLocationOnScreen();
		// The 15 px offset keeps the card from covering the pointer.
		photoDialog.setLocation(p.x + 15, p.y + 15);
		// Passes the node's text, which is a group name or an entry name.
		photoDialog.showPhoto(path.getLastPathComponent().toString());
	}

	/** entfernt alle Linien und Schilder von der Tafel */
	private void clearBoard()
	{
		drawingPanel.drawer.clear();
		// removeAll also drops the drawing panel, so it is added back so that drawing still works;
		// tagCount restarts the grid at (10, 10).
		board.removeAll();
		board.add(drawingPanel);
		tagCount = 0;
		board.repaint();
	}

	private void addRow()
	{
		// The new group exists only in rowCount. reload derives the count from stored entries, so
		// a trailing group without players disappears after a reload.
		rowCount++;
		showSession();
	}

	/** nimmt das vorbereitete Schild (Name, Nummer) in die angeklickte Gruppe auf */
	private void addToRow()
	{
		if (selectedRow < 0)
		{
			Dialogs.showInfo(this, "Bitte zuerst eine Gruppe anklicken.");
			return;
		}
		// The jersey comes from the group's combo box; name and number come from the tag editor
		// fields.
		session.entries.add(new SessionEntry(selectedRow, rows.get(selectedRow).comboBox.getSelectedIndex(), nameField.getText(), number()));
		showSession();
	}

	/** entfernt den in der Spieler-Tabelle gewaehlten Spieler aus der Gruppe */
	private void removeFromRow()
	{
		if (entryTable.getSelectedRow() < 0)
			return;
		// The selected table row indexes rowEntries. SessionEntry does not override equals, so
		// exactly that object is removed, even when another entry has the same values.
		session.entries.remove(rowEntries.get(entryTable.getSelectedRow()));
		showSession();
	}

	/** legt die Spieler der angeklickten Gruppe mit ihrem Trikot auf die Tafel */
	private void putRowOnBoard()
	{
		// Each player keeps the jersey stored with their own entry.
		for (SessionEntry e : rowEntries)
			addTag(e.name, e.number, e.jersey);
	}

	private void photoBoxChanged()
	{
		// Unchecking hides the card at once; checking waits for the next mouse move over the tree.
		if (!photoBox.isSelected())
			photoDialog.setVisible(false);
	}
}
