package welvibex.ui;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the status column of the services table: "true" shows the service as up.
 */
public class ServiceStatusCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private Icon serviceOnIcon = new ImageIcon(getClass().getResource("/Resources/server_c_on.gif"));
	private Icon serviceOffIcon = new ImageIcon(getClass().getResource("/Resources/server_c_off.gif"));

	protected void setValue(Object value) {
		setText("");
		setIcon("true".equalsIgnoreCase((String) value) ? serviceOnIcon : serviceOffIcon);
	}
}
