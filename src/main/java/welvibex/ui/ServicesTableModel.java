/*
 * Backs a six-column services table with a Vector of String arrays, one array per row, indexed
 * directly by column number. setDataVector replaces the whole vector and fires a data-changed
 * event so attached tables redraw.
 */
package welvibex.ui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ServicesTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = -6209691321582855679L;
	private static final int COLUMN_COUNT = 6;
	private String[] columns = {"", "Host", "Port",
			"Expected IP", "Lookup IP", "Description"};
	public Vector data;

	/**
	 * Creates an empty table model.
	 */
	public ServicesTableModel() {
		super();
	}
	
	public void setDataVector(Vector data) {
		this.data = data;
		fireTableDataChanged();
	}

	public String getColumnName(int index) {
		// Out-of-range column indexes yield null instead of throwing.
		if (index < 0 || index >= COLUMN_COUNT) {
			return null;
		} else {
			return columns[index];
		}
	}

	public int getRowCount() {
		if (data == null)
			return 0;
		return data.size();
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	/**
	 * A null vector, an empty vector, a row past the end or a null row all give null; each row
	 * array needs at least six entries.
	 */
	public Object getValueAt(int row, int column) {
		if (data == null)
			return null;
		if (data.size() == 0)
			return null;
		if (row >= data.size())
			return null;
		if (data.elementAt(row) == null)
			return null;
		String[] info = (String[])data.elementAt(row);
		return info[column];
	}

}
