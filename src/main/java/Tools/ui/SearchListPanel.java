/*
 * Check-box list panel with an optional text filter and an optional quick-search combo. setItems
 * builds ListItems from checked and unchecked values, sorts them by text ignoring case and shows
 * them through applyFilter. The helper listeners in this package use the package-private list,
 * field, combo and selectedCount to toggle rows, filter, and select all or none. The full set
 * stays in items while the JList model holds only the filtered view. setItemsFromMap keeps the map
 * it was given, and getValueMap writes the current flags back into that map.
 */
package Tools.ui;

import Layouts.FormularLayout;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import core.AppConfig;

/**
 * Formular-Steuerelement für Auswahllisten mit Checkbox
 */
public final class SearchListPanel extends JPanel
{

	private JLabel searchLabel;
   private JLabel countLabel;
   private JLabel quickSearchLabel;
   private JPanel buttonPanel;
   private JPanel quickSearchPanel;
   private JPanel searchPanel;
   private JScrollPane listScroll;
   private JButton selectAllButton;
   private JButton selectNoneButton;
   /**
    * Every ListItem, checked or not, in sorted order; the filtered view in itemList is built from
    * this list.
    */
   private ArrayList items;
   /**
    * Map given to setItemsFromMap; stays null until then, which makes getValueMap return null.
    */
   private HashMap valueMap;
   /**
    * Lower-cased text of the last applied filter; null forces the next applyFilter to rebuild the
    * model.
    */
   private String lastFilter = null;
   private ActionListener changeListener;
	/**
	 * Number of checked items shown by updateCountLabel; ItemClickListener adjusts it and
	 * setAllSelected recounts it.
	 */
	int selectedCount;
	
   public SearchListPanel()
   {
      super();
      this.initCustomComponents();
   }

   /**
    * Fülle die Liste mit Daten
    */
   public final void setItems(ArrayList allItems, ArrayList checkedItems,
                              boolean showQuickSearch, ArrayList searchFields)
   {
      // Cleared so that applyFilter below rebuilds the model even when the search text has not
      // changed.
      lastFilter = null;
      AppConfig.setBusy(this, true);
      if (showQuickSearch)
      {
         // Quick search requested but with no fields hides only the combo; the text search is
         // shown.
         searchPanel.setVisible(true);
         if (searchFields == null) { quickSearchPanel.setVisible(false); }
         else
         {
            quickSearchPanel.setVisible(true);
            DefaultComboBoxModel combo = new DefaultComboBoxModel();
            // Each search field's toString becomes a combo entry.
            for (Object txt : searchFields) { combo.addElement(txt.toString()); }
            searchCombo.setModel(combo);
            // A new DefaultComboBoxModel selects its first element; clearing it leaves the quick
            // search unchosen, and ComboActionListener ignores the null selection.
            searchCombo.setSelectedIndex(-1);
         }
      }
      else { searchPanel.setVisible(false); quickSearchPanel.setVisible(false); }
      // Items are rebuilt from scratch, so earlier ListItems and their flags are dropped.
      items = new ArrayList();
      selectedCount = 0;

      if (checkedItems != null)
      {
         // Checked values count as selected. A value found in both lists gives two rows, one
         // checked and one not.
         selectedCount = checkedItems.size();
			for (Object text : checkedItems)
         {
            ListItem item = new ListItem(this, text, true);
            items.add(item);
         }
      }

      if (allItems != null)
      {
         for (Object text : allItems)
         {
            ListItem item = new ListItem(this, text, false);
            items.add(item);
         }
      }
      // Sorted by label ignoring case, e.g. "apple", "Banana", "cherry".
      Collections.sort(items, new ToStringComparator(this));
		applyFilter();
      updateCountLabel();
      AppConfig.setBusy(this, false);
   }

   /**
    * Gesamt-Anzahl der Items aktualisieren
    */
	final void updateCountLabel()
	{
		// Counts against all items, not just the filtered rows, e.g. "2 von 10 ausgewählt" while
		// only 3 rows are visible.
		countLabel.setText(selectedCount + " von " + items.size() + " ausgewählt");
	}
	
	/**
	 * Suchfilter anwenden
	 */
	final void applyFilter()
	{
		String searchText = searchField.getText().toLowerCase();
		// The key listener calls this on every key release, arrow keys included, so unchanged text
		// skips the rebuild.
		if (searchText.equals(lastFilter)) { return; }
		lastFilter = searchText;

		DefaultListModel model = new DefaultListModel();

		if (searchText.isEmpty())
		{
			for (Object item : items) { model.addElement(item); }
		}
		else
		{
			// Every space-separated word must appear in the lower-cased label: "ber st" matches
			// "Berlin Stadt" but not "Berlin". Empty words from repeated spaces match every label.
			String[] filter = searchText.split(" ");

			for (Object item : items)
			{
				boolean visible = true;
				for (String f : filter)
				{
					if (item.toString().toLowerCase().contains(f)) { continue; }
					visible = false;
					break;
				}

				if (visible) { model.addElement(item); }
			}
		}
		// The new model clears the JList selection; the check flags live in the ListItems and are
		// kept.
		itemList.setModel(model);
		updateUI();
	}

   public final void setItemsFromMap(HashMap values, boolean showQuickSearch,
												 ArrayList searchFields)
   {
		// A null map leaves the panel unchanged.
		if (values == null) return;
		valueMap = values;
		ArrayList yes = new ArrayList();
		ArrayList no = new ArrayList();
		
      for (Object key : valueMap.keySet())
      {
			// Values must be non-null Booleans; keys mapped to true become checked rows.
			boolean selected = (boolean) valueMap.get(key);
			if (selected) { yes.add(key); } else { no.add(key); }
      }

      // Unchecked keys are passed as allItems and checked keys as checkedItems.
      setItems(no, yes, showQuickSearch, searchFields);
   }

   public final HashMap getValueMap()
   {
		if (valueMap == null) { return null; }
      // Writes every item's current flag back into the map given to setItemsFromMap and returns
      // that same map, so the caller's map changes too.
      for (Object oItem : items)
      {
         ListItem item = (ListItem) oItem;
         valueMap.put(item.value, item.selected);
      }
      return valueMap;
   }

   public final ArrayList getSelectedValues()
   {
      // Null before setItems has run; after that, a new list in sorted order that also includes
      // rows hidden by the filter.
      if (items == null) return null;
      ArrayList selected = new ArrayList();
      for (Object oItem : items)
      {
         ListItem item = (ListItem) oItem;
         if (item.isSelected()) { selected.add(item.getValue()); }
      }
      return selected;
   }

   public final ArrayList getUnselectedValues()
   {
      if (items == null) return null;
      ArrayList unselected = new ArrayList();
      for (Object oItem : items)
      {
         ListItem item = (ListItem) oItem;
         if (!item.isSelected()) { unselected.add(item.getValue()); }
      }
      return unselected;
   }

   private void initCustomComponents()
   {
		// Called once from the constructor; builds the child components and wires up the package's
		// listeners.
		searchField = new ClearTextField();
      listScroll = new JScrollPane();
      itemList = new JList();
      quickSearchPanel = new JPanel();
      quickSearchLabel = new JLabel();
      searchCombo = new JComboBox();
      searchPanel = new JPanel();
      searchLabel = new JLabel();
      buttonPanel = new JPanel();
      selectAllButton = new JButton();
      selectNoneButton = new JButton();
      countLabel = new JLabel();

      listScroll.setViewportView(itemList);

      FormularLayout quickSearchLayout = new FormularLayout();
      quickSearchLayout.setLabelWidth(70);
      quickSearchLayout.setRowGap(4);
      quickSearchLayout.setRowHeight(22);
      quickSearchPanel.setLayout(quickSearchLayout);

      quickSearchLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      quickSearchLabel.setText("Schnellsuche");
      quickSearchPanel.add(quickSearchLabel);

      // A quick-search pick is copied into the search field and filters the list.
      searchCombo.addActionListener(new ComboActionListener(this));
      quickSearchPanel.add(searchCombo);

      FormularLayout searchLayout = new FormularLayout();
      searchLayout.setLabelWidth(70);
      searchLayout.setRowGap(4);
      searchLayout.setRowHeight(22);
      searchPanel.setLayout(searchLayout);

      searchLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      searchLabel.setText("Suchbegriffe");
      searchPanel.add(searchLabel);
		
		// The filter is reapplied on each key release.
		searchField.addKeyListener(new KeyReleaseListener(this));
      searchPanel.add(searchField);

      buttonPanel.setLayout(new GridLayout(1, 2, 5, 5));

      selectAllButton.setText("Alle");
      selectAllButton.addActionListener(new SelectAllListener(this));
      buttonPanel.add(selectAllButton);

      selectNoneButton.setText("Keine");
      selectNoneButton.addActionListener(new SelectNoneListener(this));
      buttonPanel.add(selectNoneButton);

      countLabel.setText("Anzahl");

      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(countLabel, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
			.addGroup(layout.createSequentialGroup()
				  .addContainerGap()
				  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						 .addComponent(quickSearchPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
								227, Short.MAX_VALUE)
						 .addComponent(searchPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 227,
								Short.MAX_VALUE))
				  .addContainerGap())
			.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
			.addComponent(listScroll, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE));
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				  .addContainerGap()
				  .addComponent(searchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE)
				  .addGap(0, 0, 0)
				  .addComponent(quickSearchPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						 GroupLayout.PREFERRED_SIZE)
				  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				  .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, 28,
						 GroupLayout.PREFERRED_SIZE)
				  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				  .addComponent(listScroll, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
				  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				  .addComponent(countLabel))
      );
		
      // Renderer und Klick-Listener setzen
      //.........................................................................
		itemList.setCellRenderer(new CheckBoxRenderer(this));
      // The JList selection is kept to one row; check state is toggled by ItemClickListener, not
      // by the selection.
      itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.addMouseListener(new ItemClickListener(this));
   }

   final void fireChange(ActionEvent e)
   {
      // ItemClickListener passes null and the select buttons pass their own event, so the listener
      // must accept both.
      if (changeListener != null) changeListener.actionPerformed(e);
   }

   final void setAllSelected(boolean select)
   {
      // Only rows in the current filtered model change, so with the filter "ber" Select All checks
      // only matching rows.
      ListModel model = itemList.getModel();
      for (int i = 0; i < model.getSize(); i++)
      {
         Object item = model.getElementAt(i);
         if (item instanceof ListItem)
         {
            ListItem listItem = (ListItem) item;
            listItem.setSelected(select);
         }
      }
      itemList.repaint();
      // Recounted over all items rather than adjusted, because rows hidden by the filter keep
      // their flags.
      selectedCount = 0;
      for (Object oItem : items)
      {
         ListItem item = (ListItem) oItem;
         if (item.isSelected()) { selectedCount ++; }
      }
      updateCountLabel();
   }

   public final void setChangeListener(ActionListener change)
   {
      // Holds a single listener: a later call replaces the earlier one, and null turns
      // notification off.
      changeListener = change;
   }

   // Variablendeklaration - nicht modifizieren

   JList itemList;

	/**
	 * Package-private, like itemList and searchCombo, so the listener classes can read and change
	 * them.
	 */
	ClearTextField searchField;

	JComboBox searchCombo;

	// Ende der Variablendeklaration

}
