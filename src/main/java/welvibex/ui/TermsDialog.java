/*
 * Shows read-only, word-wrapped terms text with Accept and Decline buttons. Each button stores its
 * choice in selection and disposes the dialog.
 */
package welvibex.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the terms of use; selection is 1 after Accept and 0 after Decline or close.
 */
public class TermsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 unless Accept is pressed, so closing with the window control counts as a decline.
	 */
	public int selection = 0;

	public TermsDialog(Frame owner, String title, boolean modal, String terms) {
		// When modal is true, setVisible(true) blocks until dispose, after which the caller reads
		// selection.
		super(owner, title, modal);
		JTextArea text = new JTextArea(terms, 15, 50);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JButton accept = new JButton("Accept");
		accept.addActionListener(e -> close(1));
		JButton decline = new JButton("Decline");
		decline.addActionListener(e -> close(0));
		JPanel buttons = new JPanel();
		buttons.add(accept);
		buttons.add(decline);
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	private void close(int value) {
		selection = value;
		dispose();
	}
}
