package ralteno.strategist.component;

/* the model has to help us find out what class a column is
   so we can choose an appropriate sorting method
   The column data is sent along to help make a decision if
   there is ambigity as to the underlying class type
   of a particular column.
*/

public interface SortableModel {

	/**
	 * The row values of a column, used when getColumnType alone does not settle how to sort it.
	 */
	public Object[] getColumnData(int col);
	
	public Class getColumnType(int col);
}
