/*
 * Collects host, port, identity and password and builds an AuthInfo from them. It hands that to
 * the AuthManager given at construction and shows the returned code in the status label.
 */
package welvibex.ui;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Authenticates to one more firewall through the given manager.
 */
public class WelviBexFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	private AuthManager manager;
	JTextField hostField = new JTextField(15);
	/**
	 * Starts filled with 76, so a user can leave the port untouched.
	 */
	JTextField portField = new JTextField("76", 15);
	JTextField identityField = new JTextField(15);
	JPasswordField passwordField = new JPasswordField(15);
	JLabel statusLabel = new JLabel(" ");

	public WelviBexFrame(AuthManager manager) {
		super("Auth to another firewall");
		this.manager = manager;
		JButton connectButton = new JButton("Connect");
		connectButton.addActionListener(e -> connect());
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
		panel.add(new JLabel("Host:"));
		panel.add(hostField);
		panel.add(new JLabel("Port:"));
		panel.add(portField);
		panel.add(new JLabel("Identity:"));
		panel.add(identityField);
		panel.add(new JLabel("Password:"));
		panel.add(passwordField);
		panel.add(connectButton);
		panel.add(statusLabel);
		setContentPane(panel);
		pack();
	}

	void connect() {
		try {
			// getPassword returns a char array, which is copied into a String because AuthInfo
			// takes one.
			AuthInfo info = new AuthInfo(identityField.getText(), new String(passwordField.getPassword()),
					hostField.getText(), Integer.parseInt(portField.getText().trim()));
			// Runs on the event thread, so the window does not respond until auth returns. 0 means
			// success and -2 a refused login; every other code is shown as a connection failure.
			switch (manager.auth(info)) {
				case 0:
					statusLabel.setText("Auth OK");
					break;
				case -2:
					statusLabel.setText("Auth failed");
					break;
				default:
					statusLabel.setText("Connection failed");
					break;
			}
		} catch (NumberFormatException e) {
			// Only a port that is not an integer reaches this branch; no AuthInfo is built and
			// auth is not called.
			statusLabel.setText("Invalid port");
		}
	}
}
