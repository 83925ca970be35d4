/*
 * On each key release in the search field, clears the quick-search choice and reapplies the
 * panel's text filter.
 */
package Tools.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyReleaseListener extends KeyAdapter
{
	
	private SearchListPanel owner;
	
	KeyReleaseListener(SearchListPanel owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public final void keyReleased(KeyEvent e)
	{
		owner.searchCombo.setSelectedIndex(-1);
		owner.applyFilter();
	}
	
}
