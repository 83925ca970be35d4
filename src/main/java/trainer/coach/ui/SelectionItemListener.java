/*
 * When the selection changes, shows the chosen jersey for the holder's target. It then writes the
 * selected index into the jersey of every session entry whose row equals this listener's index.
 */
package trainer.coach.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import trainer.coach.data.SessionEntry;

final class SelectionItemListener implements ItemListener
{
	private CoachView owner;
	private int index;
	private JerseyRow holder;
	
	SelectionItemListener(CoachView owner, JerseyRow holder, int index)
	{
		this.owner = owner;
		this.holder = holder;
		this.index = index;
	}

	@Override
	public final void itemStateChanged(ItemEvent e)
	{
		CoachView.onShowJersey(owner, holder.comboBox.getSelectedIndex(), holder.target);
		int selected = holder.comboBox.getSelectedIndex();
		// Entries with any other row number keep their jersey.
		for (SessionEntry s : owner.session.entries)
			if (s.row == index)
				s.jersey = selected;
	}
}
