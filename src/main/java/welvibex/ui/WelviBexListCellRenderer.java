/*
 * Draws each AuthInfo in a list as user@host:port, or as host:port when no user name is set. It
 * shows one of two padlock icons according to the authenticated flag and uses a light grey
 * background for the selected row. One label instance is reused for every cell.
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

public class WelviBexListCellRenderer extends JLabel implements ListCellRenderer
{
	private static final long serialVersionUID = 3155929645868787822L;

	public WelviBexListCellRenderer()
	{
		// A JLabel is transparent by default, so without this the per-cell background colour would
		// never be painted.
		setOpaque(true);

		authOnIcon = new ImageIcon(getClass().getResource("/Resources/padlock_c_on.gif"));
		authOffIcon = new ImageIcon(getClass().getResource("/Resources/padlock_c_off.gif"));
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// Any other value leaves the text, colours and icon as the previous cell set them.
		if (value instanceof AuthInfo)
		{
			setFont(new Font("Dialog", Font.PLAIN, 12));

			if (((AuthInfo)value).getUserName() != null)
			{
				setText(((AuthInfo)value).getUserName() + "@" + ((AuthInfo)value).getHost() + ":" + ((AuthInfo)value).getPort());
			}
			else
			{
				setText(((AuthInfo)value).getHost() + ":" + ((AuthInfo)value).getPort());
			}

			setBackground(isSelected ? Color.lightGray : Color.white);
			setForeground(isSelected ? Color.black : Color.black);
			if (((AuthInfo)value).isAuthenticated())
			{
				setIcon(authOnIcon);
			}
			else
			{
				setIcon(authOffIcon);
			}
		}

		return this;
	}
	private Icon authOnIcon;
	private Icon authOffIcon;
}
