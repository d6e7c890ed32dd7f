package welvibex.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the text columns of the services table.
 */
public class ServiceInfoCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	protected void setValue(Object value) {
		setText(value == null ? "" : value.toString());
	}
}
