/*
 * Plain mutable pair of a row and a column position in a table.
 */
package com.raldavo.oreblitz;

public class TableIndex 
{
	public int row;
	public int column;
	
	public TableIndex(int pRow, int pColumn)
	{
		row = pRow;
		column = pColumn;
	}
}
