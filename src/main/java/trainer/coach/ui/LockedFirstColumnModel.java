/*
 * Empty table model in which every cell can be edited except those in column 0.
 */
package trainer.coach.ui;

import javax.swing.table.DefaultTableModel;

final class LockedFirstColumnModel extends DefaultTableModel
{	
	LockedFirstColumnModel(CoachView owner)
	{			
	}

	@Override
	public final boolean isCellEditable(int row, int column)
	{		
		if (column == 0)
			return false;
		else
			return true;
	}
}
