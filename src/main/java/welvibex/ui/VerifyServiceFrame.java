/*
 * Small form that checks whether a host and port can be reached. The Verify button runs verify on
 * the event thread, which opens and closes one socket and writes the outcome to the status label.
 */
package welvibex.ui;

import java.awt.GridLayout;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Tells whether a service answers: a tcp or udp connect to host and port.
 */
public class VerifyServiceFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	JTextField hostField = new JTextField(15);
	JTextField portField = new JTextField(15);
	JComboBox<String> protocolBox = new JComboBox<String>(new String[] { "tcp", "udp" });
	JLabel statusLabel = new JLabel(" ");

	public VerifyServiceFrame() {
		super("Verify Service");
		JButton verifyButton = new JButton("Verify");
		verifyButton.addActionListener(e -> verify());
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
		panel.add(new JLabel("Host:"));
		panel.add(hostField);
		panel.add(new JLabel("Port:"));
		panel.add(portField);
		panel.add(new JLabel("Protocol:"));
		panel.add(protocolBox);
		panel.add(verifyButton);
		panel.add(statusLabel);
		setContentPane(panel);
		pack();
	}

	void verify() {
		try {
			String host = hostField.getText().trim();
			// A non-numeric port throws NumberFormatException here, which is reported the same way
			// as an unreachable service.
			int port = Integer.parseInt(portField.getText().trim());
			if ("udp".equals(protocolBox.getSelectedItem())) {
				DatagramSocket socket = new DatagramSocket();
				// Connecting a DatagramSocket sends no packet; it only resolves the host and fixes
				// the remote address. An unresolvable host is therefore the usual failure on this
				// branch.
				socket.connect(InetAddress.getByName(host), port);
				socket.close();
			} else {
				Socket socket = new Socket();
				// Waits at most 15000 ms for the TCP handshake; a timeout surfaces as an
				// IOException and lands in the catch.
				socket.connect(new InetSocketAddress(host, port), 15000);
				socket.close();
			}
			// Reached only when the chosen connect returned without throwing.
			statusLabel.setText("Service responding");
		} catch (IOException | NumberFormatException e) {
			statusLabel.setText("Service not responding");
		}
	}
}
