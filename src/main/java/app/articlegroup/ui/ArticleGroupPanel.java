/*
 * Shows the parts an article is built from and offers their summed purchase, net and gross prices
 * for copying into the article's edit module. initData binds a DataModel to the view's table.
 * reload filters that model by the current document's article id, loads the parts through
 * UnitHelper, and refreshes the three cached sums and their labels. The add and delete handlers
 * change the stored parts and then call reload, so the table and the sums stay in step. Every
 * Übernehmen button goes through applyButtonActionPerformed, which tells the buttons apart by
 * event source and copies the sum cached by the last reload.
 */
package app.articlegroup.ui;

import Tools.util.FormatUtil;
import Tools.gui.modules.ModulePanel;
import Tools.gui.table.DataModel;
import Tools.ui2.Dialogs;

import app.articles.model.Article;
import app.units.UnitHelper;
import app.ui.compose.ArticleSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Hashtable;

import javax.swing.JButton;

public final class ArticleGroupPanel extends ModulePanel
{
	/**
	 * These sums are set only in reload and are null until it first runs; the labels show the same
	 * values that the apply buttons hand over.
	 */
	BigDecimal netSum;
	BigDecimal grossSum;
	BigDecimal purchaseSum;
	
	/**
	 * Kept as fields so applyButtonActionPerformed can tell which button fired by comparing
	 * evt.getSource() against each of them.
	 */
	JButton applyGrossButton;
	JButton applyPurchaseButton;
	JButton applyNetButton;
	
	/**
	 * Created and configured in initData, then filtered and re-executed by every reload.
	 */
	DataModel table;
	
	public ArticleGroupPanel()
	{
		// Only builds and wires the Swing components; binding the table to data is done separately
		// in initData.
		this.initComponents();
	}

	@Override
	protected final String getTitle()
	{
		return "Artikel-\nGruppierung";
	}

	/**
	 * Left empty; the table and the sum labels change only in reload.
	 */
	@Override
	protected final void resetView()
	{
	}
	
	@Override
	protected final void reload()
	{
		// Assumes the module's document is an Article; any other document type makes this cast
		// throw ClassCastException.
		Article article = (Article) getDocument();
		
		// Built from the numeric id, e.g. article 42 gives ID_GRUPPENARTIKEL=42. This is the same
		// column that UnitHelper.loadGroupParts filters on, so the table and the sums see the same
		// group.
		String filter = "ID_GRUPPENARTIKEL=" + article.id;
		table.setFilter( filter );
		table.execute();
		
		// Maps each part Article to its quantity. Repeated rows for the same part id are added
		// together, and ids for which Article.findById returns null are left out, so the sums may
		// not match the table row by row.
		Hashtable articleParts = UnitHelper.loadGroupPartsByArticle( article.id );
		
		// fülle Netto-, Einkaufs- und Brutto-Summe aus Modul heraus ab
		netSum = UnitHelper.sumTotal( articleParts, false );
		// sumTotal multiplies each part's netPrice by its quantity and rounds every line to two
		// places. With true, a price without tax is multiplied by (rate+100)/100, e.g. 2 × 10.00
		// at 19 gives 20.00 × 1.19 = 23.80. The net call with false instead turns a tax-inclusive
		// price into a net one, e.g. 11.90 × 100 / 119 = 10.00. A rate whose intValue is 0 leaves
		// the line unchanged.
		grossSum = UnitHelper.sumTotal( articleParts, true );
		// Uses each part's purchasePrice rather than netPrice, skips parts that have none, and
		// rounds half-up to two places only once, at the total.
		purchaseSum = UnitHelper.sumNetValue( articleParts );
		
		// Labels aktualisieren
		netValueLabel.setText( FormatUtil.format( netSum, 2 ));
		grossValueLabel.setText( FormatUtil.format( grossSum, 2 ));
		purchaseValueLabel.setText( FormatUtil.format( purchaseSum, 2 ));
	}
	
	@Override
	protected final void initData()
	{
		table = new DataModel( "ArtikelGruppierung" );
		table.setTableName( "R_ARTIKEL_GRUPPIERUNG_VIEW", "R_ARTIKEL_GRUPPIERUNG" );
		// Needs articleTable to exist already, so initComponents (run by the constructor) must
		// come before initData.
		table.setTable( articleTable );
		
		table.addColumn( "ARTIKELNR", 				"Artikel-Nr.", 	true );
		table.addColumn( "BEZEICHNUNG", 			"Bezeichnung", 	true );
		table.addColumn( "HERSTELLER", 				"Hersteller",	true );
		table.addColumn( "MENGE",					"Menge",		true );
		// Addresses the column by its caption Menge, not by the field name MENGE.
		table.setColumnWidth( "Menge", 3 );
		
		table.setOrderBy( "ID ASC" );
	}
	
	/**
	 * Asks for a part article and a quantity, stores the pairing and reloads. Cancelling the
	 * selector returns null, and nothing further happens.
	 */
	private void addButtonActionPerformed( ActionEvent evt )
	{
		Article article = (Article) getDocument();
		Article partArticle = ArticleSelector.chooseArticle();
		
		if ( partArticle != null )
		{
			// ein Artikel darf nicht Teil von sich selbst sein
			if ( partArticle.id == article.id )
			{
				Dialogs.showInfo( this, "Ein Artikel darf nicht aus sich selbst bestehen." );
				return;
			}
			
			String input = Dialogs.promptInput( null, "Menge (" + partArticle.getUnitName( false ) + ")", "1" );
			// A null result skips saving. saveGroupPart also ignores a zero quantity, so entering
			// 0 adds no row.
			BigDecimal quantity = FormatUtil.parseDecimal( input, -1, true );
			
			if ( quantity != null )
			{
				// If the same part is saved more than once, loadGroupParts adds the quantities
				// together for the sums.
				UnitHelper.saveGroupPart( article.id, partArticle.id, quantity );
				// Recomputes the cached sums as well as the table, so a following apply click uses
				// the new totals.
				reload();
			}
		}
	}
	
	private void deleteButtonActionPerformed( ActionEvent evt )
	{
		// Reloads only when deleteSelected returns true, so the sums are recomputed from the rows
		// that remain.
		if ( table.deleteSelected( this ))
			reload();
	}
	
	/**
	 * Übergibt die zum gedrückten Button passende Summe an das Artikel-Modul.
	 */
	private void applyButtonActionPerformed( ActionEvent evt )
	{
		// When no ArticleEditPanel is found, the click does nothing.
		ArticleEditPanel editPanel = (ArticleEditPanel) findModule( ArticleEditPanel.class );
		
		if ( editPanel == null )
			return;
		
		// All three apply listeners call this method, so the source reference is the only thing
		// that picks the sum; a new apply button needs its own branch here.
		if ( evt.getSource() == applyGrossButton )
		{
			editPanel.setGrossPrice( grossSum );
			return;
		}
		
		if ( evt.getSource() == applyNetButton )
		{
			editPanel.setNetPrice( netSum );
			return;
		}
		
		if ( evt.getSource() == applyPurchaseButton )
		{
			// The values copied are the ones from the last reload call and are not recomputed
			// at click time.
			editPanel.setPurchasePrice( purchaseSum );
		}
	}
	
	/**
	 * Builds and lays out every component. The table starts with an empty DefaultTableModel until
	 * initData binds the DataModel to it.
	 */
	private void initComponents()
	{
        titleLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        articleTable = new org.jdesktop.swingx.JXTable();
        toolBar = new javax.swing.JToolBar();
        addButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        sumPanel = new javax.swing.JPanel();
        applyNetButton = new javax.swing.JButton();
        purchaseValueLabel = new javax.swing.JLabel();
        applyGrossButton = new javax.swing.JButton();
        grossValueLabel = new javax.swing.JLabel();
        grossCaptionLabel = new javax.swing.JLabel();
        applyPurchaseButton = new javax.swing.JButton();
        netValueLabel = new javax.swing.JLabel();
        purchaseCaptionLabel = new javax.swing.JLabel();
        netCaptionLabel = new javax.swing.JLabel();

        titleLabel.setText("Artikel setzt sich aus folgenden Artikeln / Leistungen zusammen");

        articleTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        articleTable.setDragEnabled(true);
        // Rows cannot be edited in place; quantities change only by deleting a part and adding it
        // again.
        articleTable.setEditable(false);
        tableScroll.setViewportView(articleTable);

        toolBar.setFloatable(false);

        // getResource returns null if the icon is missing from the classpath, and ImageIcon then
        // throws NullPointerException, so the panel cannot be built without these images.
        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/smp1/neu.png"))); // NOI18N
        addButton.setText("Hinzufügen");
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addButton.setMaximumSize(new java.awt.Dimension(100, 50));
        addButton.setMinimumSize(new java.awt.Dimension(100, 50));
        addButton.setPreferredSize(new java.awt.Dimension(100, 50));
        addButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Each button gets its own small listener object; the listeners only forward to the
        // panel's private handlers.
        addButton.addActionListener(new ArticleGroupPanel.AddListener( this ));
        toolBar.add(addButton);

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/smp1/loeschen.png"))); // NOI18N
        deleteButton.setText("Löschen");
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        deleteButton.setMaximumSize(new java.awt.Dimension(100, 50));
        deleteButton.setMinimumSize(new java.awt.Dimension(100, 50));
        deleteButton.setPreferredSize(new java.awt.Dimension(100, 50));
        deleteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        deleteButton.addActionListener(new ArticleGroupPanel.DeleteListener( this ));
        toolBar.add(deleteButton);

        sumPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        applyNetButton.setText("Übernehmen");
        // The net, gross and purchase buttons all end in applyButtonActionPerformed through three
        // separate listener classes.
        applyNetButton.addActionListener(new ArticleGroupPanel.ApplyNetListener( this ));

        purchaseValueLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
        purchaseValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // This placeholder stays until the first reload overwrites it, like the other two value
        // labels.
        purchaseValueLabel.setText("0,00");

        applyGrossButton.setText("Übernehmen");
        applyGrossButton.addActionListener(new ArticleGroupPanel.ApplyGrossListener( this ));

        grossValueLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
        grossValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        grossValueLabel.setText("0,00");

        grossCaptionLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
        grossCaptionLabel.setText("Summe Brutto:");

        applyPurchaseButton.setText("Übernehmen");
        applyPurchaseButton.addActionListener(new ArticleGroupPanel.ApplyPurchaseListener( this ));

        netValueLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
        netValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        netValueLabel.setText("0,00");

        purchaseCaptionLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
        purchaseCaptionLabel.setText("Summe Einkauf:");

        netCaptionLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
        netCaptionLabel.setText("Summe Netto:");

        javax.swing.GroupLayout sumPanelLayout = new javax.swing.GroupLayout(sumPanel);
        sumPanel.setLayout(sumPanelLayout);
        // The sum panel has three columns: captions, value labels that stretch to fill width, and
        // the Übernehmen buttons.
        sumPanelLayout.setHorizontalGroup(
            sumPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sumPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sumPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(purchaseCaptionLabel)
                    .addComponent(netCaptionLabel)
                    .addComponent(grossCaptionLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sumPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(purchaseValueLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                    .addComponent(netValueLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                    .addComponent(grossValueLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sumPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(applyNetButton)
                    .addComponent(applyPurchaseButton)
                    .addComponent(applyGrossButton))
                .addContainerGap())
        );
        // From top to bottom the rows are purchase, net and gross, each centred across caption,
        // value and button.
        sumPanelLayout.setVerticalGroup(
            sumPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sumPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sumPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(purchaseCaptionLabel)
                    .addComponent(purchaseValueLabel)
                    .addComponent(applyPurchaseButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sumPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(netCaptionLabel)
                    .addComponent(netValueLabel)
                    .addComponent(applyNetButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sumPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(applyGrossButton)
                    .addComponent(grossValueLabel)
                    .addComponent(grossCaptionLabel))
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(titleLabel))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 774, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(tableScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 774, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(sumPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Stacks the title, a toolbar fixed at 60 pixels, the table and the sum panel. Only the
        // table scroll pane grows when the panel is resized vertically.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addGap(19, 19, 19)
                .addComponent(sumPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }

    /**
     * Being nested, this class can call the panel's private handler; it holds the panel reference
     * it was given and forwards each click.
     */
    private static final class AddListener implements ActionListener
    {
        private final ArticleGroupPanel panel;

        AddListener( ArticleGroupPanel panel )
        {
            this.panel = panel;
        }

        @Override
        public void actionPerformed( ActionEvent evt )
        {
            panel.addButtonActionPerformed( evt );
        }
    }

    /**
     * Forwards delete clicks to deleteButtonActionPerformed in the same way.
     */
    private static final class DeleteListener implements ActionListener
    {
        private final ArticleGroupPanel panel;

        DeleteListener( ArticleGroupPanel panel )
        {
            this.panel = panel;
        }

        @Override
        public void actionPerformed( ActionEvent evt )
        {
            panel.deleteButtonActionPerformed( evt );
        }
    }

    /**
     * This class and the gross and purchase listeners below are identical: each forwards to
     * applyButtonActionPerformed, which chooses the sum by event source.
     */
    private static final class ApplyNetListener implements ActionListener
    {
        private final ArticleGroupPanel panel;

        ApplyNetListener( ArticleGroupPanel panel )
        {
            this.panel = panel;
        }

        @Override
        public void actionPerformed( ActionEvent evt )
        {
            panel.applyButtonActionPerformed( evt );
        }
    }

    private static final class ApplyGrossListener implements ActionListener
    {
        private final ArticleGroupPanel panel;

        ApplyGrossListener( ArticleGroupPanel panel )
        {
            this.panel = panel;
        }

        @Override
        public void actionPerformed( ActionEvent evt )
        {
            panel.applyButtonActionPerformed( evt );
        }
    }

    private static final class ApplyPurchaseListener implements ActionListener
    {
        private final ArticleGroupPanel panel;

        ApplyPurchaseListener( ArticleGroupPanel panel )
        {
            this.panel = panel;
        }

        @Override
        public void actionPerformed( ActionEvent evt )
        {
            panel.applyButtonActionPerformed( evt );
        }
    }

    /**
     * All these fields are assigned in initComponents; they are null until the constructor has run
     * it.
     */
    private javax.swing.JButton addButton;
    private org.jdesktop.swingx.JXTable articleTable;
    private javax.swing.JButton deleteButton;
    private javax.swing.JLabel grossCaptionLabel;
    private javax.swing.JLabel grossValueLabel;
    private javax.swing.JLabel netCaptionLabel;
    private javax.swing.JLabel netValueLabel;
    private javax.swing.JLabel purchaseCaptionLabel;
    private javax.swing.JLabel purchaseValueLabel;
    private javax.swing.JPanel sumPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JToolBar toolBar;

}
