package welvibex.ui.extra;

import welvibex.ui.AuthInfo;

import javax.swing.table.DefaultTableCellRenderer;

public class WelviBexTableNumberThreadCellRenderer extends DefaultTableCellRenderer {
  private static final long serialVersionUID = -978781807856296955L;

protected void setValue( Object value ) {
	if ( value instanceof AuthInfo ) {
		AuthInfo fw = (AuthInfo) value;
		setText(fw.getThreadCount() + "");
	}
  }
}
