package welvibex.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the port of an auth info cell in the firewall authentication table.
 * 
 */
public class WelviBexTablePortCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 6914489444223542804L;
	
	protected void setValue(Object value) {
		if (value instanceof AuthInfo) {
			AuthInfo info = (AuthInfo)value;
			setText(""+info.getPort());
		}
	}
	
}
