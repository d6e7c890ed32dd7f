package welvibex.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the thread count of an auth info cell in the firewall authentication table.
 * 
 */
public class WelviBexTableThreadsCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 6914489444233542804L;
	
	protected void setValue(Object value) {
		if (value instanceof AuthInfo) {
			AuthInfo info = (AuthInfo)value;
			setText(""+info.getThreadCount());
		}
	}
	
}
