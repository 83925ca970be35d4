/*
 * Default table model built from a data grid and header row, with one flag per column deciding
 * whether its cells can be edited.
 */
package trainer.coach.ui;

import javax.swing.table.DefaultTableModel;

final class ColumnEditableTableModel extends DefaultTableModel
{
	private boolean[] editableColumns = new boolean[] { false };	
	
	ColumnEditableTableModel(CoachView owner, Object data[][], Object columnNames[])
	{
		super(data, columnNames);		
		// The array gets one slot per header column, and every slot starts false, so each cell
		// reports not editable until a flag is set.
		editableColumns = new boolean[columnNames.length];
	}

	@Override
	public final boolean isCellEditable(int row, int column)
	{
		return editableColumns[column];
	}
}
