/*
 * Presents a login form as an applet: an editable host box, an editable identity box, a fixed
 * challenge field and a password field. Connect turns the entries into an AuthInfo, passes it to
 * AuthManager.manager.auth and shows the outcome on a status line; Cancel passes the same AuthInfo
 * to unAuth. init installs default properties when none are set, builds the form, and then fills
 * both boxes from files whose names are looked up under cfg.ui.hosts and cfg.ui.users. After a
 * successful auth, a new host or identity is added to its box and its file is rewritten. Public
 * js-prefixed methods expose connection queries, an auth call and a TCP reachability check.
 */
package welvibex.ui;

import com.Elbero.util.Props;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class WelviBexApplet extends JApplet
{
//////////////////////////////////////////////////////////////////////
/////////////////////////////// FIELDS ///////////////////////////////
//////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 3381949840385771291L;
	private JButton connectButton = null;
	private JButton cancelButton = null;
	private JLabel hostLabel = null;
	private JLabel identityLabel = null;
	private JLabel challengeLabel = null;
	private JLabel responseLabel = null;
	private JComboBox hostComboBox = null;
	private JComboBox identityComboBox = null;
	private JTextField challengeTextField = null;
	private JPasswordField responseTextField = null;
	private JPanel formPanel = null;
	private JLabel backgroundLabel = null;
	private JLabel statusLabel = null;
	/**
	 * Tables behind the two combo boxes; each entry maps a value to itself, and only the keys are
	 * shown in the boxes.
	 */
	private Properties hosts = new Properties();
	private Properties ids = new Properties();
	/**
	 * The AuthInfo from the latest connect that got past input parsing; disconnect hands it to
	 * unAuth, and it is null before the first such connect.
	 */
	private AuthInfo info = null;

//////////////////////////////////////////////////////////////////////
/////////////////////////// "DO" METHODS /////////////////////////////
//////////////////////////////////////////////////////////////////////
	@Override
	public void init()
	{
		// DefaultProperties are installed only when no group exists yet, so settings provided
		// earlier are kept. This must happen before the list loaders below look up file names
		// through Props.
		if (Props.getPropertiesGroup() == null)
		{
			Props.setPropertiesGroup(new Properties[] { new DefaultProperties() });
		}
		// The form is built before the lists load because loadList adds items to the combo boxes
		// that getFormPanel creates.
		this.setContentPane(getFormPanel());
		// Matches the hand-placed pixel bounds in getFormPanel, which uses no layout manager.
		this.setSize(411, 219);
		loadHostsList();
		loadIdentityList();
	}

	public static void main(String[] args)
	{
	}

//////////////////////////////////////////////////////////////////////
//////////////////////////// GET METHODS /////////////////////////////
//////////////////////////////////////////////////////////////////////
	private JPanel getFormPanel()
	{
		// Built only on the first call; later calls return the same panel and its children.
		if (formPanel == null)
		{
			statusLabel = new JLabel();
			responseLabel = new JLabel();
			challengeLabel = new JLabel();
			identityLabel = new JLabel();
			hostLabel = new JLabel();
			hostLabel.setText("GNAT Box:");
			hostLabel.setForeground(Color.white);
			hostLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			hostLabel.setSize(81, 21);
			hostLabel.setLocation(10, 23);
			identityLabel.setText("Identity:");
			identityLabel.setForeground(Color.white);
			identityLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			identityLabel.setSize(81, 21);
			identityLabel.setLocation(10, 49);
			challengeLabel.setText("Challenge:");
			challengeLabel.setForeground(Color.white);
			challengeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			challengeLabel.setSize(81, 21);
			challengeLabel.setLocation(10, 75);
			responseLabel.setText("Response:");
			responseLabel.setForeground(Color.white);
			responseLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			responseLabel.setSize(81, 21);
			responseLabel.setLocation(10, 101);
			backgroundLabel = new JLabel();
			formPanel = new JPanel();
			// With no layout manager, every child is placed only by the bounds set on it, and
			// nothing reflows on resize.
			formPanel.setLayout(null);
			// Slightly larger than the 411x219 applet and shifted up and left so the image covers
			// the edges.
			backgroundLabel.setBounds(-2, -5, 429, 228);
			backgroundLabel.setText("JLabel");
			backgroundLabel.setIcon(new ImageIcon(getClass().getResource("/Resources/gbauthbg.jpg")));
			statusLabel.setBounds(132, 193, 252, 20);
			statusLabel.setText("");
			statusLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			formPanel.add(getHostComboBox(), null);
			formPanel.add(getIdentityComboBox(), null);
			formPanel.add(getChallengeTextField(), null);
			formPanel.add(getResponseTextField(), null);
			formPanel.add(getConnectButton(), null);
			formPanel.add(getCancelButton(), null);
			formPanel.add(hostLabel, null);
			formPanel.add(identityLabel, null);
			formPanel.add(challengeLabel, null);
			formPanel.add(responseLabel, null);
			formPanel.add(statusLabel, null);
			// Added last so it has the highest child index; Swing paints higher indexes first, so
			// the image lies beneath all the fields.
			formPanel.add(backgroundLabel, null);
			backgroundLabel.setVisible(true);
		}
		return formPanel;
	}

	private JButton getConnectButton()
	{
		if (connectButton == null)
		{
			connectButton = new JButton();
			connectButton.setText("Connect");
			connectButton.setBounds(132, 156, 113, 26);
			connectButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Runs on the event thread, so the form stays unresponsive until
					// AuthManager.manager.auth returns.
					connect();
				}
			});
		}
		return connectButton;
	}

	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.setBounds(270, 156, 113, 26);
			cancelButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Cancel undoes the last authentication attempt rather than closing the form.
					disconnect();
				}
			});
		}
		return cancelButton;
	}

	private JComboBox getHostComboBox()
	{
		if (hostComboBox == null)
		{
			hostComboBox = new JComboBox();
			// Editable so a host not in the saved list can be typed; connect reads the typed text
			// through getSelectedItem.
			hostComboBox.setEditable(true);
			hostComboBox.setBounds(132, 23, 252, 25);
			hostComboBox.setFont(new Font("Dialog", Font.PLAIN, 12));
			hostComboBox.setBackground(Color.white);
		}
		return hostComboBox;
	}

	private JComboBox getIdentityComboBox()
	{
		if (identityComboBox == null)
		{
			identityComboBox = new JComboBox();
			identityComboBox.setEditable(true);
			identityComboBox.setBounds(132, 48, 252, 25);
			identityComboBox.setFont(new Font("Dialog", Font.PLAIN, 12));
			identityComboBox.setBackground(Color.white);
		}
		return identityComboBox;
	}

	private JTextField getChallengeTextField()
	{
		if (challengeTextField == null)
		{
			challengeTextField = new JTextField();
			challengeTextField.setBounds(132, 73, 251, 23);
			challengeTextField.setEnabled(true);
			challengeTextField.setText("default");
			// Shown but read-only, and connect never reads its text.
			challengeTextField.setEditable(false);
		}
		return challengeTextField;
	}

	private JPasswordField getResponseTextField()
	{
		if (responseTextField == null)
		{
			responseTextField = new JPasswordField();
			responseTextField.setBounds(132, 97, 252, 26);
		}
		return responseTextField;
	}

	/**
	 * Linear equals scan over a combo box's items; anything that is not a JComboBox gives false.
	 * connect uses it to avoid adding an entry twice.
	 */
	private boolean hasItem(Object o, Object item)
	{
		if (o instanceof JComboBox)
		{
			JComboBox cb = (JComboBox)o;
			for (int i = 0; i < cb.getItemCount(); i++)
			{
				if (cb.getItemAt(i).equals(item))
				{
					return true;
				}
			}
		}

		return false;
	}

	public void disconnect()
	{
		AuthManager.manager.unAuth(info);
		statusLabel.setText("Disconnected");
	}

	public void connect()
	{
		try
		{
			// With an editable box this is the chosen or typed text; null means nothing was
			// entered, and the method returns quietly.
			String url = (String)hostComboBox.getSelectedItem();
			if (url == null)
			{
				return;
			}
			String host = null;
			System.out.println("HOST:" + url);
			// Used when the text has no :port part.
			int port = 76;

			// Get host/port from a gnatbox: url
			if (url.startsWith("gnatbox:/"))
			{
				url = url.substring("gnatbox:/".length());
				// Skip one more "/" so both gnatbox:/ and gnatbox:// are accepted
				if (url.startsWith("/"))
				{
					url = url.substring(1);
				}
			}

			// Splits on colons: "fw:77" gives host fw and port 77, while a bare "fw" keeps port
			// 76. Any tokens after the second are ignored.
			StringTokenizer st = new StringTokenizer(url, ":");
			if (st.hasMoreTokens())
			{
				host = st.nextToken();
			}

			if (st.hasMoreTokens())
			{
				try
				{
					port = Integer.parseInt(st.nextToken());
				}
				catch (NumberFormatException e)
				{
					// A non-numeric port stops before an AuthInfo is made, so info keeps the
					// previous attempt's value.
					System.out.println("Invalid URL");
					statusLabel.setText("Invalid URL");
					return;
				}
			}

			String identity = (String)identityComboBox.getSelectedItem();
			String response = new String(responseTextField.getPassword());
			System.out.println("Host:" + host);
			System.out.println("Port:" + port);
			System.out.println("Identity:" + identity);
			// Logs only whether a response was entered, never its text.
			System.out.println("Response:" + (response.length() > 0 ? "****" : ""));

			if (host == null || identity == null || response == null)
			{
				return;
			}

			// Stored before auth so that Cancel can undo this attempt even when auth reports a
			// failure.
			info = new AuthInfo(identity, response, host, port);

			// Status codes as handled here: 0 means success, -1 a connection failure, -2 a refused
			// auth, and anything else an unknown error.
			int status = AuthManager.manager.auth(info);
			switch (status)
			{
				case -2:
					statusLabel.setText("Auth failed");
					break;
				case -1:
					statusLabel.setText("Connection failed");
					break;
				case 0:
					statusLabel.setText("Auth OK");
					// On success the entered host is added to the box if no current item equals
					// it, and written to the hosts file only if the table lacked it, so it appears
					// after the next load.
					Object item = hostComboBox.getSelectedItem();
					if (!hasItem(hostComboBox, item))
					{
						hostComboBox.addItem(item);
						
						if (!hosts.containsKey(item))
						{
							hosts.setProperty((String)item, (String)item);
							saveHostList();
						}
					}
					// The same remembering step for the identity, using the ids table and its own
					// file.
					item = identityComboBox.getSelectedItem();
					if (!hasItem(identityComboBox, item))
					{
						identityComboBox.addItem(item);
						
						if (!ids.containsKey(item))
						{
							ids.setProperty((String)item, (String)item);
							saveIdentityList();
						}
					}
					break;
				default:
					statusLabel.setText("Unknown error");
					break;
			}
		}
		catch (SecurityException e)
		{
			// A security manager can refuse file or socket access to an applet; that refusal is
			// reported here.
			statusLabel.setText("Security exception");
		}
		catch (Exception e)
		{
			// Any other exception is shown on the status line instead of escaping the button
			// handler.
			statusLabel.setText("Unexpected exception: " + e.getMessage());
		}
	}
	
	protected void saveHostList()
	{
		// The file name is looked up at every call, so it follows whichever properties group Props
		// currently holds.
		saveList(hosts, Props.getString("cfg.ui.hosts"));
	}

	protected void loadHostsList()
	{
		loadList(hosts, Props.getString("cfg.ui.hosts"), getHostComboBox());
	}

	protected void saveIdentityList()
	{
		saveList(ids, Props.getString("cfg.ui.users"));
	}

	protected void loadIdentityList()
	{
		loadList(ids, Props.getString("cfg.ui.users"), getIdentityComboBox());
	}

	/**
	 * Reads key=value lines into the table and adds every key to the box, in the table's unordered
	 * key order. A missing or unreadable file returns before any item is added, and a second call
	 * would add each key again.
	 */
	private void loadList(Properties list, String file, JComboBox comboBox)
	{
		try (FileInputStream in = new FileInputStream(file))
		{
			list.load(in);
		}
		catch (IOException e)
		{
			return;
		}
		for (Object item : list.keySet())
		{
			comboBox.addItem(item);
		}
	}

	/**
	 * Rewrites the whole file from the table each time, with Properties.store's timestamp comment
	 * line first. A write failure is only printed, and the entry stays in memory.
	 */
	private void saveList(Properties list, String file)
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			list.store(out, null);
		}
		catch (IOException e)
		{
			System.out.println("Cannot save " + file + ": " + e.getMessage());
		}
	}

	/**
	 * JS Methods...
	 */
	
	public boolean jsIsFirewallAuthenticated(String hostName) {
		// Matches on host alone, ignoring case, whatever the user, port or authenticated flag of
		// each listed connection.
		Enumeration<AuthInfo> connections = AuthManager.manager.list();
		while (connections.hasMoreElements()) {
			if (connections.nextElement().getHost().equalsIgnoreCase(hostName)) return true;
		}
		return false;
	}
	
	public boolean jsIsServiceResponding(String ip, String port) {
		return jsCheckService(ip, port);
	}
	
	public boolean jsIsServiceInitialCheckComplete() {
		return false;
	}
	
	
	public boolean jsIsFirewallInitialAuthComplete() {
		return false;
	}
	
	
	public boolean jsAuthFirewall(String host, String user, String password) {
		// Uses the fixed port 76, the same default that connect uses, and reduces the status code
		// to success or not.
		return AuthManager.manager.auth(new AuthInfo(user, password, host, 76)) == 0;
	}
	
	
	public boolean jsCheckService(String host, String port) {
		// A successful TCP connect counts as responding, and try-with-resources closes the socket
		// at once. A refused or unreachable host, or a non-numeric port text, gives false.
		try (Socket socket = new Socket(host, Integer.parseInt(port))) {
			return true;
		} catch (IOException | NumberFormatException e) {
			return false;
		}
	}
}
