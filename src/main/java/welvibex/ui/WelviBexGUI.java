/*
 * Main window: a read-only table of firewall entries fetched from the local service. It refreshes
 * every five seconds and after authenticate or disconnect. Each action opens a fresh client from
 * WelviBex, makes one call and disconnects. The rows vector mirrors the table's row order, so a
 * selected row index maps straight to its AuthInfo.
 */
package welvibex.ui;

import com.Elbero.util.Props;
import com.Elbero.util.log;

import welvibex.ui.extra.WelviBexRemoteWelviBexThreadFilter;
import welvibex.ui.extra.WelviBexTableStatusLabelCellRenderer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * Desktop window of the local service: its firewalls grouped by host, user and port, and the
 * actions to authenticate, disconnect and save the list to the autoload file.
 */
public class WelviBexGUI extends JFrame {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Firewall", "User", "Port", "IP", "Threads", "State" };

	DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		private static final long serialVersionUID = 1L;

		// Returning false makes every cell read-only, so double-clicks never open an editor.
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	JTable table = new JTable(model);
	JLabel bgStatusLabel = new JLabel(" ");
	/**
	 * Index i here is the entry shown in table row i; the whole vector is replaced on each
	 * successful refresh.
	 */
	Vector<AuthInfo> rows = new Vector<AuthInfo>();

	public WelviBexGUI() {
		super(Props.getString("app.name"));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Columns 2 to 4 receive the whole AuthInfo as their value (see refresh), so these
		// renderers get the entire entry rather than one field.
		table.getColumnModel().getColumn(2).setCellRenderer(new WelviBexTablePortCellRenderer());
		table.getColumnModel().getColumn(3).setCellRenderer(new WelviBexTableStatusLabelCellRenderer());
		table.getColumnModel().getColumn(4).setCellRenderer(new WelviBexTableThreadsCellRenderer());
		JPanel buttons = new JPanel();
		buttons.add(button("Refresh", () -> refresh()));
		buttons.add(button("Authenticate...", () -> authenticate()));
		buttons.add(button("Disconnect", () -> disconnect()));
		buttons.add(button("Save", () -> save()));
		JPanel south = new JPanel(new BorderLayout());
		south.add(buttons, BorderLayout.CENTER);
		south.add(bgStatusLabel, BorderLayout.SOUTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(640, 300);
		// A Swing Timer fires on the event thread every 5000 ms, so refresh runs there and holds
		// the window while the service answers.
		new Timer(5000, e -> refresh()).start();
		// Fills the table at once instead of waiting five seconds for the first tick.
		refresh();
	}

	private JButton button(String text, Runnable action) {
		JButton b = new JButton(text);
		b.addActionListener(e -> action.run());
		return b;
	}

	/** Shows what the application is doing in the background. */
	public void setBgStatus(String status) {
		bgStatusLabel.setText(status);
	}

	void refresh() {
		try {
			WelviBexClient client = WelviBex.getClientConnection();
			// The filter receives the raw list from the service, and its result feeds both the
			// table and rows.
			Vector<AuthInfo> list = new WelviBexRemoteWelviBexThreadFilter().doFilter(client.list());
			client.disconnect();
			// Any exception before this line skips the update, leaving the old table and rows
			// untouched and still matching each other.
			rows = list;
			model.setRowCount(0);
			for (AuthInfo info : list) {
				// The state column is a plain string; the failed-thread count appears only for
				// unauthenticated entries.
				model.addRow(new Object[] { info.getHost(), info.getUserName(), info, info, info,
						info.isAuthenticated() ? "Authenticated" : "Not authenticated ("
								+ info.getFailedThreadCount() + " failed)" });
			}
		} catch (Exception e) {
			log.err("WelviBexGUI.refresh(): ", e);
		}
	}

	void authenticate() {
		JTextField host = new JTextField();
		JTextField port = new JTextField();
		JTextField uid = new JTextField();
		JPasswordField password = new JPasswordField();
		JTextField ip = new JTextField();
		JPanel form = new JPanel(new GridLayout(0, 2));
		form.add(new JLabel("Firewall:"));
		form.add(host);
		form.add(new JLabel("Port:"));
		form.add(port);
		form.add(new JLabel("User:"));
		form.add(uid);
		form.add(new JLabel("Password:"));
		form.add(password);
		form.add(new JLabel("IP (optional):"));
		form.add(ip);
		// Cancel or closing the dialog returns without contacting the service or refreshing.
		if (JOptionPane.showConfirmDialog(this, form, "Authenticate", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		try {
			AuthInfo info = new AuthInfo(uid.getText(), new String(password.getPassword()), host.getText(),
					Integer.parseInt(port.getText().trim()));
			// A blank IP field is passed on as null rather than an empty string.
			info.setIp(ip.getText().trim().length() > 0 ? ip.getText().trim() : null);
			WelviBexClient client = WelviBex.getClientConnection();
			int ret = client.auth(info);
			client.disconnect();
			// 0 means success and -2 a rejected login; any other code reads as a connection
			// failure.
			setBgStatus(ret == 0 ? "Auth: OK" : ret == -2 ? "Auth: LOGIN FAILED" : "Auth: CONNECTION FAILED");
		} catch (Exception e) {
			// Also catches a bad port number, showing the NumberFormatException's message after
			// "Auth: ".
			setBgStatus("Auth: " + e.getMessage());
		}
		// Refreshes whether or not authentication worked, so the table shows the new entry or its
		// failed state.
		refresh();
	}

	void disconnect() {
		int row = table.getSelectedRow();
		// No selection gives -1, and the method returns without contacting the service.
		if (row < 0) {
			return;
		}
		try {
			WelviBexClient client = WelviBex.getClientConnection();
			// Passes the AuthInfo behind the selected row, taken from rows, which follows the
			// table's order.
			client.unAuthGroup(rows.get(row));
			client.disconnect();
		} catch (Exception e) {
			log.err("WelviBexGUI.disconnect(): ", e);
		}
		refresh();
	}

	void save() {
		try {
			WelviBexClient client = WelviBex.getClientConnection();
			// The service writes the file under the name held in the autoload.filename property; 0
			// means the write succeeded.
			int ret = client.saveFile(Props.getString("autoload.filename"));
			client.disconnect();
			setBgStatus(ret == 0 ? "Saved to " + Props.getString("autoload.filename") : "Save failed");
		} catch (Exception e) {
			setBgStatus("Save failed: " + e.getMessage());
		}
	}
}
