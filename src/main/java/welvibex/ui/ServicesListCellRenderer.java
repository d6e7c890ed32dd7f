/*
 * Shows each list entry that is a String array as "first:second" text in a plain 12-point Dialog
 * font, with an on or off server icon chosen from the third element. One label is reused for every
 * cell, so each call that gets a String array resets the font, text, colours and icon before
 * returning itself.
 */
package welvibex.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ServicesListCellRenderer extends JLabel
implements ListCellRenderer {
	private static final long serialVersionUID = 6178156832149841017L;
	{
		setOpaque(true);
	}

	private Icon serviceOnIcon;
	private Icon serviceOffIcon;

	public ServicesListCellRenderer() {
		super();
		// Both icons are loaded once, from the classpath, and shared by every cell this renderer
		// paints.
		serviceOnIcon = new ImageIcon(getClass().getResource("/Resources/server_c_on.gif"));
		serviceOffIcon = new ImageIcon(getClass().getResource("/Resources/server_c_off.gif"));
	}

	public Component getListCellRendererComponent(
			JList list,
			Object value, // value to display
			int index, // cell index
			boolean isSelected, // is the cell selected
			boolean cellHasFocus // the list and the cell have the focus
	)
	{
		if (value instanceof String[]) {
			String[] serv = (String[])value;
			setFont(new Font("Dialog",Font.PLAIN,12));
			setText(serv[0] + ":" + serv[1]);
			setBackground(isSelected ? Color.lightGray : Color.white);
			setForeground(isSelected ? Color.black : Color.black);
			// A null third element gives the off icon; only the text "true" in any case gives the
			// on icon, so "TRUE" is on and "yes" is off.
			if (serv[2] == null) {
				setIcon(serviceOffIcon);
			} else if (serv[2].equalsIgnoreCase("true")) {
				setIcon(serviceOnIcon);
			} else {
				setIcon(serviceOffIcon);
			}
		}
		return this;
	}
}
