/*
 * Handler for the select-none button: unchecks every row in the panel's filtered view, then passes
 * the button event to the change listener.
 */
package Tools.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectNoneListener implements ActionListener
{

	private SearchListPanel owner;

	SelectNoneListener(SearchListPanel owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		owner.setAllSelected(false);
		owner.fireChange(e);
	}

}
