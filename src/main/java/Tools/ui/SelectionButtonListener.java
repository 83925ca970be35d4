/*
 * Offers the values already stored in a SelectionField's table column. They are loaded sorted
 * ascending by that column and shown in a SelectionDialog titled with the field's label, and the
 * chosen value replaces the field's text.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import Tools.RecordQuery;
import Tools.dialogs.SelectionDialog;
import Tools.ui2.Dialogs;

/**
 * Steuert den Button zum Öffnen des Select-Dialogs
 */
final class SelectionButtonListener implements ActionListener
{
	/** Übergeordnetes Bedienelement */
	private SelectionField	owner;


	SelectionButtonListener(SelectionField owner)
	{
		this.owner = owner;
	}


	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// table and column stay null until setSource is called.
		if (owner.table == null || owner.column == null)
		{
			Dialogs.showError( "PROGRAMMFEHLER (Auswahlfeld wurde nicht initialisiert)" );
			return;
		}

		ArrayList<String> values = RecordQuery.loadValues( 0, owner.table, owner.column, owner.column + " ASC", null );
		if (values == null || values.isEmpty()) {
			Dialogs.showError( "Für dieses Feld sind bisher keine Einträge vorhanden." );
			return;
		}


		SelectionDialog dialog = new SelectionDialog( owner.label + " auswählen", values, owner.field );
		// A null selection leaves the text unchanged.
		Object selection = dialog.getSelection();
		if (selection != null)
		{
			owner.field.setText(selection.toString());
		}
	}
}
