/*
 * Edits the master data of the Article set as this module's document. initData fills the unit and
 * tax rate boxes, reload copies the article into the fields, and the save button copies the fields
 * back, stores the article and announces it. The price setters let other code prefill the price
 * fields without saving.
 */
package app.articlegroup.ui;

import Control.Main;
import Control.database.DbQuery;
import Tools.gui.modules.ModulePanel;
import Tools.ui2.Dialogs;
import Tools.util.FormatUtil;
import app.articles.model.Article;
import app.units.UnitHelper;
import model.PaymentMethod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Bearbeitet die Stammdaten des gewaehlten Artikels (Dokument des Moduls). Nach dem Speichern
 * meldet es die Eigenschaft "saved" mit dem Artikel.
 */
public final class ArticleEditPanel extends ModulePanel
{
	private final JTextField numberField = new JTextField();
	private final JTextField nameField = new JTextField();
	private final JTextField manufacturerField = new JTextField();
	private final JComboBox unitBox = new JComboBox();
	private final JTextField priceField = new JTextField();
	private final JCheckBox includesTaxBox = new JCheckBox( "Preis enthält die Steuer" );
	private final JComboBox taxBox = new JComboBox();
	private final JTextField purchaseField = new JTextField();

	public ArticleEditPanel()
	{
		setLayout( new BorderLayout());
		JPanel form = new JPanel( new GridLayout( 0, 2, 5, 5 ));
		form.add( new JLabel( "Artikel-Nr." ));
		form.add( numberField );
		form.add( new JLabel( "Bezeichnung" ));
		form.add( nameField );
		form.add( new JLabel( "Hersteller" ));
		form.add( manufacturerField );
		form.add( new JLabel( "Einheit" ));
		form.add( unitBox );
		form.add( new JLabel( "Preis" ));
		form.add( priceField );
		form.add( new JLabel());
		form.add( includesTaxBox );
		form.add( new JLabel( "Steuersatz" ));
		form.add( taxBox );
		form.add( new JLabel( "Einkaufspreis" ));
		form.add( purchaseField );
		// The box is editable, so a unit name can be typed; save turns whatever text is in the box
		// into a unit id through UnitHelper.
		unitBox.setEditable( true );
		JButton saveButton = new JButton( "Speichern" );
		saveButton.addActionListener( e -> save());
		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		buttons.add( saveButton );
		add( form, BorderLayout.NORTH );
		add( buttons, BorderLayout.CENTER );
	}

	@Override
	protected String getTitle()
	{
		return "Artikel";
	}

	@Override
	protected void initData()
	{
		PaymentMethod.fillComboBox( UnitHelper.listUnits( true ), unitBox );
		ArrayList<PaymentMethod> rates = new ArrayList<>();
		DbQuery db = Main.getDatabase();
		// Each tax rate becomes a PaymentMethod item whose id is the rate's ID and whose label is
		// the formatted rate plus " %", so the selection can be matched by id.
		db.executeSqlLogged( "SELECT ID, SATZ FROM R_STEUERSAETZE ORDER BY ID" );
		while ( db.moveNext())
			rates.add( new PaymentMethod( db.getInt( "ID" ), FormatUtil.format( db.getBigDecimal( "SATZ" ), -1 ) + " %" ));
		PaymentMethod.fillComboBox( rates, taxBox );
	}

	@Override
	protected void reload()
	{
		Article article = (Article) getDocument();
		numberField.setText( article.articleNumber );
		nameField.setText( article.name );
		manufacturerField.setText( article.manufacturer );
		unitBox.setSelectedItem( article.getUnitName( false ));
		priceField.setText( FormatUtil.format( article.netPrice, 2 ));
		includesTaxBox.setSelected( article.priceIncludesTax );
		purchaseField.setText( FormatUtil.format( article.purchasePrice, 2 ));
		// Selects the tax item whose id equals the article's taxId; if none matches, the box keeps
		// its previous selection.
		for ( int i = 0; i < taxBox.getItemCount(); i++ )
			if ((( PaymentMethod ) taxBox.getItemAt( i )).id == article.taxId )
				taxBox.setSelectedIndex( i );
	}

	/** setzt den Preis als Bruttopreis (mit Steuer) */
	public void setGrossPrice( BigDecimal price )
	{
		priceField.setText( FormatUtil.format( price, 2 ));
		// Checking the box marks the entered price as including tax; nothing is stored until save
		// runs.
		includesTaxBox.setSelected( true );
	}

	/** setzt den Preis als Nettopreis (ohne Steuer) */
	public void setNetPrice( BigDecimal price )
	{
		priceField.setText( FormatUtil.format( price, 2 ));
		includesTaxBox.setSelected( false );
	}

	public void setPurchasePrice( BigDecimal price )
	{
		purchaseField.setText( FormatUtil.format( price, 2 ));
	}

	private void save()
	{
		Article article = (Article) getDocument();
		article.articleNumber = numberField.getText();
		article.name = nameField.getText();
		article.manufacturer = manufacturerField.getText();
		article.unitId = UnitHelper.unitIndex( String.valueOf( unitBox.getSelectedItem()));
		// All fields are written into the document object before persisting, so the article in
		// memory holds the entered values even when storing fails.
		article.netPrice = FormatUtil.parseDecimal( priceField.getText(), 2, true );
		article.priceIncludesTax = includesTaxBox.isSelected();
		article.taxId = PaymentMethod.getSelectedValue( taxBox );
		article.purchasePrice = FormatUtil.parseDecimal( purchaseField.getText(), 2, true );
		// persist stores the article under a new id or updates it by its existing id; on a
		// database error it returns false, and the error dialog shows instead of the event.
		if ( !article.persist( Main.getDatabase()))
		{
			Dialogs.showError( this, "Der Artikel konnte nicht gespeichert werden." );
			return;
		}
		// The old value is null, so the event fires on every successful save; listeners receive
		// the article, including a newly assigned id.
		firePropertyChange( "saved", null, article );
	}
}
