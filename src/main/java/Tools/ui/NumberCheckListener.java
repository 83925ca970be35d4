/*
 * Checks whether the number in a NumberInput is already used by another record. It queries
 * queryTable for the IDs whose searchColumn equals the trimmed text and shows one of three
 * results: the number is free, it is taken once with an offer to open that record, or it is taken
 * several times.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import Control.Main;
import Control.database.DbQuery;
import Tools.SqlQueryBuilder;
import Tools.ui2.Dialogs;

final class NumberCheckListener implements ActionListener
{
	private NumberInput owner;

	NumberCheckListener(final NumberInput owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent	e)
	{
		// Prüfe, ob eine gültige ID vergeben wurde
		if (owner.currentId == -1)
		{
			Dialogs.showError( null, "ID-Check-Exception nicht initialisiert" );
			return;
		}
		if (owner.numberField.getText().trim().isEmpty()) {
			Dialogs.showError(null, "Es ist keine Eingabe vorhanden.");
		}

		else
		{
			// IDs aller anderen Datensätze mit derselben Nr. suchen
			String value = owner.numberField.getText().trim();
			ArrayList<Integer> duplicates = new ArrayList<>();
			if (value != null && !value.trim().isEmpty())
			{
				DbQuery db = Main.getDatabase();
				SqlQueryBuilder query = new SqlQueryBuilder( owner.queryTable );
				query.addComparison( owner.searchColumn, "=", value );
				query.setOrderBy( owner.sortColumn + " ASC" );
				// Excluding its own ID keeps a saved record from counting itself as a duplicate.
				query.addComparison( "ID", "!=", owner.currentId );
				db.executeSqlLogged( query.buildSelectColumns( "ID" ) );
				while (db.moveNext()) {
					duplicates.add( db.getInt( "ID" ) );
				}
			}

			String message = "Die Nr. ist bereits vergeben. (" + duplicates.size() + " mal)";
			if (duplicates.isEmpty())
			{
				Dialogs.showInfo( null, "Die Nr. ist noch frei." );
				return;
			}
			else
			{
				// With exactly one hit, selectedId is set before the open listener runs, so that
				// listener can read getSelectedId. Two hits, for example, show the error with "(2
				// mal)".
				if (duplicates.size() == 1 && owner.openListener != null)
				{
					boolean open = Dialogs.confirm( message + "\n\nDen zugehörigen Datensatz jetzt öffnen?" );
					if (open) {
						owner.selectedId = duplicates.get(0);
						owner.openListener.actionPerformed(e);
					}

				}
				else {
					Dialogs.showError( null, message );
				}

			}
		}
	}
}
