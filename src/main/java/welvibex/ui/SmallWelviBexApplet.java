/*
 * Runs a small applet strip of three cells: a padlock for firewall authentication, a server icon
 * for service status, and an arrow that opens the options menu. The strip is driven by a RootType
 * configuration fetched over REST with an LTPA token taken from the applet parameters. init asks
 * for licence acceptance, builds the strip, loads the config and hands the applet to a
 * SmallWelviBexAppletThread. The list loaders turn the config into firewall AuthInfo entries and
 * six-column service rows; the services table, the clipboard button and the JavaScript methods all
 * read those rows through the services field. Authentications go through one AuthManager, which is
 * replaced on each restart, and the status setters map integer states to icons and colours that
 * the js getters report back.
 */
package welvibex.ui;

import com.Elbero.util.Props;

import welvibex.rest.WelviBexRESTConfigLoader;
import welvibex.rest.data.FirewallType;
import welvibex.rest.data.RootType;
import welvibex.rest.data.ServiceType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SmallWelviBexApplet extends JApplet {
	private static final long serialVersionUID = -9057554995807291214L;

	/**
	 * Applet parameter names; the token and REST URL are read by RESTLoadConfig and the licence
	 * text by termsAccepted.
	 */
	public static final String PARAM_LTPA_TOKEN = "ltpaToken";
	public static final String PARAM_WS_URL = "wsUrl";
	public static final String PARAM_REST_URL = "restUrl";
	public static final String PARAM_CUSTOMER_ID = "customerID";
	public static final String PARAM_LICENSE = "license";
	
	private JPopupMenu optionsPopupMenu = null;
	private JMenuItem verifyServiceMenuItem = null;
	private JLabel menuLabel = null;
	private JMenuItem otherFirewallMenuItem = null;
	private JMenuItem authenticatedListMenuItem = null;
	private JPanel authenticatedContentPane = null;
	private JFrame authenticatedFrame = null;
	private JScrollPane authenticatedScrollPane = null;
	private JList authenticatedList = null;
	/**
	 * Background worker built with this applet. destroy shuts it down and each successful reInit
	 * replaces it, so it is null if init stopped before building it.
	 */
	private SmallWelviBexAppletThread bgthread;
	private JMenuItem reloadMenuItem = null;
	private JPanel statusPanel = null;
	private JLabel serviceStatusLabel = null;
	private JLabel securityStatusLabel = null;
	private WelviBexListCellRenderer welviBexListCellRenderer = null;
	/**
	 * Caches an accepted licence so the dialog is not shown again; a refusal is not cached, so the
	 * next call asks again.
	 */
	private boolean termsAccepted = false;
	private JPanel servicesContentPane = null;
	private JFrame servicesFrame = null;
	private JScrollPane servicesScrollPane = null;
	private JMenuItem servicesListMenuItem = null;
	private ServicesListCellRenderer servicesListCellRenderer = null;
	private JMenuItem optionsCancelMenuItem = null;
	private JPopupMenu authPopupMenu = null;
	private JMenuItem disconnectMenuItem = null;
	private JMenuItem authCancelMenuItem = null;
	/**
	 * Holds the live firewall authentications; destroy shuts it down and reInit swaps in a fresh
	 * instance, so code must not keep references to an old one.
	 */
	protected AuthManager manager = new AuthManager();
	private JMenuItem stopMenuItem = null;
	private JMenuItem aboutMenuItem = null;
	private JTable servicesTable = null;
	private ServicesTableModel servicesTableModel = null;
	private JPanel servicesButtonPanel = null;
	private JButton copyButton = null;
	/**
	 * Key/value source for the ws loaders, which read numbered keys such as s_3_host or fw_0_port
	 * from it.
	 */
	private java.util.Properties config;
	/**
	 * Rows of String[6]: status, host, port, expected ip, looked-up ip, description; shared by the
	 * table, the copy button and the js service checks.
	 */
	private Vector services;
	private RootType restConfig;
	/**
	 * Last state given to setServiceStatus, returned unchanged by jsGetServiceStatus; authStatus
	 * mirrors setAuthStatus the same way.
	 */
	private int serviceStatus;
	private int authStatus;

	/**
	 * This method initializes
	 * 
	 */
	public SmallWelviBexApplet() {
		super();
	}

	public void start() {
		super.start();
	}

	/**
	 * This method initializes this
	 */
	public synchronized void init() {
		try {
			// The licence check comes first, so a refusal leaves no strip, config or thread
			// behind.
			if(!this.termsAccepted()) {
				destroy();
				return;
			}
			// Points ResourceManager at the signed jar inside the applet codebase, in the
			// jar:<codebase>sigjavagbauth.jar! URL form.
			ResourceManager.setCodeBase("jar:"+this.getCodeBase().toString()+"sigjavagbauth.jar!");
			Props.setPropertiesGroup(new Properties[] { new DefaultProperties() });
			// The panel must exist before any status setter runs, because the setters dereference
			// its labels.
			this.setContentPane(getStatusPanel());
			// 70 by 23 pixels fits the three cells; the popup frames are later placed 70 pixels
			// right of the menu label.
			this.setBounds(0,0,70,23);
			this.restConfig = this.RESTLoadConfig();
			// The thread is built only after restConfig is set, since the REST list loaders read
			// restConfig without a null check.
			bgthread = new SmallWelviBexAppletThread(this);
		} catch(Exception e) {
			e.printStackTrace();
			// Without a config the applet stays stopped, with its icons off; Reload tries again.
			destroy();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RootType RESTLoadConfig() throws Exception {
		// Both values may be null when the page omits the parameter; a null token is passed to the
		// loader unchanged.
		String ltpaToken = this.getParameter(PARAM_LTPA_TOKEN);
		String restLocation = this.getParameter(PARAM_REST_URL);
		
		System.out.println("REST URL: " + restLocation);
		// Only whether a token exists is logged, never its value.
		System.out.println("Ltpa Token: " + (ltpaToken == null ? "none" : "<hidden>"));
		
		// Normalises a bare token to cookie form, e.g. "abc" becomes "LtpaToken=abc", while
		// "LtpaToken=abc" is left as is.
		if(ltpaToken != null && !ltpaToken.startsWith("LtpaToken=")) {
			ltpaToken = "LtpaToken=" + ltpaToken;
		}
		
    	RootType root = WelviBexRESTConfigLoader.getRESTConfig(restLocation, ltpaToken);
    	// Any exception here, including from the loader, propagates to init or reInit, which then
    	// stop without starting a thread.
    	System.out.println("Logged in as " + root.getUsername());
    	
    	return root;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Vector RESTLoadServiceList() {
		Vector<String[]> list = new Vector<String[]>();
		
		// Needs restConfig from a successful RESTLoadConfig. These early returns give an empty
		// list but leave the services field, the table and the service status untouched.
		if (restConfig.getGbauthappletconfig() == null) {
			return list;
		}
		if (restConfig.getGbauthappletconfig().getServices() == null) {
			return list;
		}
		
		List<ServiceType> services = restConfig.getGbauthappletconfig().getServices().getService();
		for(int i = 0 ; i < services.size() ; i++) {
            ServiceType service = services.get(i);
            String host     = service.getHost();
            // Since host is non-null past this point, the next test skips only entries whose port
            // is 0.
            if(host == null) continue;
            String ip       = service.getIp();
            String desc     = service.getDescription();
            int port        = service.getPort();
            
            if((host == null)&(ip == null)|(port == 0)) continue;
            try {
                String[] sservice = new String[6];
                // Slot 0 starts null; jsIsServiceResponding treats only the string "true" there as
                // up.
                sservice[0] = null; // Status (On/Off) - retrieved later
                sservice[1] = host; // Host
                sservice[2] = ""+port; // Port
                sservice[3] = ip;   // Ip
                try {
                    // Resolves the host now so the table can show the looked-up address next to
                    // the expected one; this name lookup can block, and a failed lookup leaves the
                    // cell null.
                    sservice[4] = InetAddress.getByName(host).
                    getHostAddress(); // Retrieved ip
                } catch (UnknownHostException ue) {
                    sservice[4] = null;
                }
                sservice[5] = desc; // Description
                list.add(sservice);
            } catch (NumberFormatException e) {}
        }
		// State 1 shows the server_a icon on red until another state is set.
		setServiceStatus(1);
		this.services = list;
		// Replaces the table data and the shared services field together, so the table, the copy
		// button and the js checks see the same rows.
		this.getServicesTableModel().setDataVector(this.services);
		
        return list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Vector RESTLoadFwList() {
		Vector<AuthInfo> list = new Vector<AuthInfo>();
		
		// As with services, a missing section returns an empty list and leaves the auth status and
		// list display as they were.
		if (restConfig.getGbauthappletconfig() == null) {
			System.out.println("Null applet config");
			return list;
		}
		if (restConfig.getGbauthappletconfig().getFirewalls() == null) {
			System.out.println("Null firewall list");
			return list;
		}
		
		List<FirewallType> firewalls = restConfig.getGbauthappletconfig().getFirewalls().getFirewall();
		for(int i = 0 ; i < firewalls.size() ; i++) {
			FirewallType firewall = firewalls.get(i);
            String host = firewall.getHost();
            if(host == null) continue;
            int port    = firewall.getPort();
            String id       = firewall.getId();
            String pw       = firewall.getPassword();
            
            // Entries without a port, id or password are dropped, since AuthInfo needs all four
            // values to authenticate.
            if((port == 0)|(id == null)|(pw == null)) continue;
            try {
                AuthInfo info = new AuthInfo(id, pw, host, port);
                System.out.println(info.getUserName());
                list.add(info);
            } catch (NumberFormatException e) {}
        }
		// State 1 shows padlock_a on red. The list now shows the configured firewalls until
		// loadAuthList replaces it with the manager's current authentications.
		setAuthStatus(1);
		this.getAuthenticatedList().setListData(list);
		
        return list;
	}
	
	/**
	 * Restarts in place: tears down the thread and manager, then rebuilds them with a freshly
	 * fetched config.
	 */
	private void reInit() {
		stop();
		destroy();
		// The old manager was shut down by destroy, so a new one is needed before any further
		// authentication.
		manager = new AuthManager();
		try {
			restConfig = RESTLoadConfig();
		} catch (Exception e) {
			// On failure restConfig keeps its previous value and bgthread still refers to the
			// stopped thread; the status icons stay off.
			e.printStackTrace();
			// Stays stopped, its icons off, rather than restart with the old config.
			return;
		}
		// Built after restConfig is replaced, so the new thread works from the new config.
		bgthread = new SmallWelviBexAppletThread(this);
		start();
	}

	private boolean termsAccepted() {
		if (termsAccepted)
			return true;
		// Without a licence parameter there is nothing to accept, and no dialog is shown.
		if (getParameter(PARAM_LICENSE)==null) {
			termsAccepted = true;
			return true;
		}
		// The dialog is modal, so this call blocks until the user closes it.
		TermsDialog terms = new TermsDialog(null, "Terms", true, getParameter(PARAM_LICENSE));
		terms.setAlwaysOnTop(true);
		terms.setVisible(true);
		// Only selection 1 counts as acceptance; closing the dialog any other way refuses.
		if (terms.selection==1) {
			termsAccepted = true;
		}else{
			termsAccepted = false;
		}
		return termsAccepted;
	}

	/**
	 * Shares the applet lock with init, so a teardown cannot interleave with a setup.
	 */
	public synchronized void destroy() {
		stop();
		System.out.println("SmallWelviBexApplet: stopping.");
		// Each step is null-guarded because destroy can run before init has built the thread.
		if(bgthread != null) bgthread.shutdown();
		if(manager != null) manager.shutdown();
		// The status setters dereference both labels, which getStatusPanel creates together; this
		// guard skips the reset when the panel was never built.
		if(securityStatusLabel != null) {
			setAuthStatus(-1);
			setServiceStatus(-1);
		}
	}

	public void stop() {
		super.stop();
	}
	

	/**
	 * This method initializes optionsPopupMenu
	 * 
	 * @return javax.swing.JPopupMenu
	 */
	private JPopupMenu getOptionsPopupMenu() {
		// Built once and reused; the separators group the views, the lifecycle items, Cancel and
		// About.
		if (optionsPopupMenu == null) {
			optionsPopupMenu = new JPopupMenu();
			optionsPopupMenu.setBackground(Color.white);
			optionsPopupMenu.add(getVerifyServiceMenuItem());
			optionsPopupMenu.add(getAuthenticatedListMenuItem());
			optionsPopupMenu.add(getOtherFirewallMenuItem());
			optionsPopupMenu.add(getServicesListMenuItem());
			optionsPopupMenu.addSeparator();
			optionsPopupMenu.add(getReloadMenuItem());
			optionsPopupMenu.add(getStopMenuItem());
			optionsPopupMenu.addSeparator();
			optionsPopupMenu.add(getOptionsCancelMenuItem());
			optionsPopupMenu.addSeparator();
			optionsPopupMenu.add(getAboutMenuItem());
		}
		return optionsPopupMenu;
	}

	/**
	 * This method initializes verifyServiceMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getVerifyServiceMenuItem() {
		if (verifyServiceMenuItem == null) {
			verifyServiceMenuItem = new JMenuItem();
			verifyServiceMenuItem.setText("Verify Service ..");
			verifyServiceMenuItem.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			verifyServiceMenuItem.setBackground(java.awt.Color.white);
			verifyServiceMenuItem.addActionListener(new java.awt.event.ActionListener() {
		            public void actionPerformed(java.awt.event.ActionEvent e) {
		            	VerifyServiceFrame vff = new VerifyServiceFrame();
		            	// Opens the frame 70 pixels right of the menu label's screen position,
		            	// matching the strip width set in init.
		            	vff.setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		            	vff.setVisible(true);
		            }
			});
		}
		return verifyServiceMenuItem;
	}

	/**
	 * This method initializes otherFirewallMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getOtherFirewallMenuItem() {
		if (otherFirewallMenuItem == null) {
			otherFirewallMenuItem = new JMenuItem();
			otherFirewallMenuItem.setText("Auth to another fw..");
			otherFirewallMenuItem.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			otherFirewallMenuItem.setBackground(java.awt.Color.white);
			otherFirewallMenuItem.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	WelviBexFrame gbf = new WelviBexFrame(manager);
		        	gbf.setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		        	gbf.setVisible(true);
		        }
			});
		}
		return otherFirewallMenuItem;
	}

	/**
	 * This method initializes authenticatedListMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getAuthenticatedListMenuItem() {
		if (authenticatedListMenuItem == null) {
			authenticatedListMenuItem = new JMenuItem();
			authenticatedListMenuItem.setText("Authenticated fw list..");
			authenticatedListMenuItem.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			authenticatedListMenuItem.setBackground(java.awt.Color.white);
			authenticatedListMenuItem.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	// Positions the frame first and refreshes the list before showing it, so it
		        	// opens with current data.
		        	getAuthenticatedFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		        	loadAuthList();
		        	getAuthenticatedFrame().setVisible(true);
		        }
			});
		}
		return authenticatedListMenuItem;
	}

	/**
	 * This method initializes authenticatedContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAuthenticatedContentPane() {
		if (authenticatedContentPane == null) {
			authenticatedContentPane = new JPanel();
			authenticatedContentPane.setLayout(new CardLayout());
			// A CardLayout with a single card, keyed by the scroll pane's name "jScrollPane".
			authenticatedContentPane.add(getAuthenticatedScrollPane(), getAuthenticatedScrollPane().getName());
		}
		return authenticatedContentPane;
	}

	/**
	 * This method initializes authenticatedFrame	
	 * 	
	 * @return javax.swing.JFrame	
	 */
	private JFrame getAuthenticatedFrame() {
		if (authenticatedFrame == null) {
			authenticatedFrame = new JFrame();
			authenticatedFrame.setContentPane(getAuthenticatedContentPane());
			authenticatedFrame.setTitle("Authenticated Firewalls");
			authenticatedFrame.setBounds(0,0,260,166);
		}
		return authenticatedFrame;
	}

	/**
	 * This method initializes authenticatedScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getAuthenticatedScrollPane() {
		if (authenticatedScrollPane == null) {
			authenticatedScrollPane = new JScrollPane();
			authenticatedScrollPane.setName("jScrollPane");
			authenticatedScrollPane.setViewportView(getAuthenticatedList());
			authenticatedScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
		return authenticatedScrollPane;
	}

	/**
	 * This method initializes authenticatedList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getAuthenticatedList() {
		if (authenticatedList == null) {
			authenticatedList = new JList();
			authenticatedList.setCellRenderer(getWelviBexListCellRenderer());
			authenticatedList.addMouseListener(new java.awt.event.MouseAdapter() {
		              public void mouseClicked(java.awt.event.MouseEvent e) {
		            	  // A click on empty space, with nothing selected, opens no menu.
		            	  if(getAuthenticatedList().getSelectedValue() == null) return;
		            	  // Places the popup beside the selected row, assuming rows of 21 pixels:
		            	  // index 2 gives 2*21+18 = 60.
		            	  getAuthPopupMenu().show(e.getComponent(), 20, getAuthenticatedList().getSelectedIndex()*21+18);
		              }
			});
		}
		return authenticatedList;
	}

	/**
	 * This method initializes reloadMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getReloadMenuItem() {
		if (reloadMenuItem == null) {
			reloadMenuItem = new JMenuItem();
			reloadMenuItem.setText("Reload");
			reloadMenuItem.setBackground(java.awt.Color.white);
			reloadMenuItem.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			reloadMenuItem.addActionListener(new java.awt.event.ActionListener() {
		              public void actionPerformed(java.awt.event.ActionEvent e) {
		            	  // Full teardown followed by reInit, which reloads the config and builds
		            	  // a new manager and thread.
		            	  SmallWelviBexApplet.this.destroy();
		            	  SmallWelviBexApplet.this.reInit();
		              }
		        });
		}
		return reloadMenuItem;
	}

	/**
	 * This method initializes statusPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getStatusPanel() {
		if (statusPanel == null) {
			this.menuLabel = new JLabel();
			menuLabel.setText("");
			menuLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			menuLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			menuLabel.setAlignmentY(0);
			menuLabel.setMaximumSize(new java.awt.Dimension(47, 23));
			menuLabel.setMinimumSize(new java.awt.Dimension(47, 23));
			menuLabel.setPreferredSize(new java.awt.Dimension(21, 21));
			menuLabel.setName("menuLabel");
			menuLabel.setBackground(java.awt.Color.white);
			// The arrow label is the only way into the options menu.
			menuLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/right-arrow.gif")));
			menuLabel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					getOptionsPopupMenu().show(e.getComponent(), 10, 10);
				}
			});
			securityStatusLabel = new JLabel();
			serviceStatusLabel = new JLabel();
			GridLayout gridLayout1 = new GridLayout();
			
			statusPanel = new JPanel();
			statusPanel.setLayout(gridLayout1);
			// One row of three equal cells, filled in add order: padlock, server, arrow.
			gridLayout1.setRows(1);
			gridLayout1.setColumns(3);
			serviceStatusLabel.setText("");
			serviceStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/server_off.gif")));
			serviceStatusLabel.setBackground(java.awt.Color.white);
			serviceStatusLabel.setPreferredSize(new java.awt.Dimension(21, 21));
			serviceStatusLabel.setOpaque(true);
			securityStatusLabel.setText("");
			securityStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/padlock_off.gif")));
			securityStatusLabel.setBackground(java.awt.Color.white);
			securityStatusLabel.setOpaque(true);
			statusPanel.setBackground(java.awt.Color.white);
			statusPanel.setPreferredSize(new java.awt.Dimension(63, 21));
			statusPanel.add(securityStatusLabel, null);
			statusPanel.add(serviceStatusLabel, null);
			statusPanel.add(menuLabel, null);
			serviceStatusLabel.addMouseListener(new java.awt.event.MouseAdapter() {   
		              public void mouseClicked(java.awt.event.MouseEvent e) {    
				              	  // Only a double click opens the services window; single clicks
				              	  // are ignored.
				              	  if(e.getClickCount()>1) {
				            		  getServicesFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
				            		  loadServicesTable();
				            		  getServicesFrame().setVisible(true);
				            	  }
		              }
		        });
			securityStatusLabel.addMouseListener(new java.awt.event.MouseAdapter() {   
		              public void mouseClicked(java.awt.event.MouseEvent e) {    
		            	  // A double click on the padlock opens the same view as the
		            	  // "Authenticated fw list.." menu item.
		            	  if(e.getClickCount()>1) {
		            		  getAuthenticatedFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		            		  loadAuthList();
		            		  getAuthenticatedFrame().setVisible(true);
		            	  }
		              }
		        });
		}
		return statusPanel;
	}

	/**
	 * This method initializes welviBexListCellRenderer	
	 * 	
	 * @return welvibex.ui.WelviBexListCellRenderer	
	 */
	private WelviBexListCellRenderer getWelviBexListCellRenderer() {
		if (welviBexListCellRenderer == null) {
			welviBexListCellRenderer = new WelviBexListCellRenderer();
		}
		return welviBexListCellRenderer;
	}

	/**
	 * This method initializes servicesContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getServicesContentPane() {
		if (servicesContentPane == null) {
			servicesContentPane = new JPanel();
			servicesContentPane.setLayout(new BorderLayout());
			servicesContentPane.setBackground(java.awt.Color.white);
			servicesContentPane.add(getServicesScrollPane(), java.awt.BorderLayout.CENTER);
			servicesContentPane.add(getServicesButtonPanel(), java.awt.BorderLayout.SOUTH);
		}
		return servicesContentPane;
	}

	/**
	 * This method initializes servicesFrame	
	 * 	
	 * @return javax.swing.JFrame	
	 */
	private JFrame getServicesFrame() {
		if (servicesFrame == null) {
			servicesFrame = new JFrame();
			servicesFrame.setContentPane(getServicesContentPane());
			servicesFrame.setTitle("Services");
			// Wider than the firewall frame so the six service columns fit.
			servicesFrame.setBounds(0,0,588,166);
			servicesFrame.setBackground(java.awt.Color.white);
		}
		return servicesFrame;
	}

	/**
	 * This method initializes servicesScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getServicesScrollPane() {
		if (servicesScrollPane == null) {
			servicesScrollPane = new JScrollPane();
			servicesScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			servicesScrollPane.setViewportView(getServicesTable());
			servicesScrollPane.setBackground(java.awt.Color.white);
		}
		return servicesScrollPane;
	}

	/**
	 * This method initializes servicesListMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getServicesListMenuItem() {
		if (servicesListMenuItem == null) {
			servicesListMenuItem = new JMenuItem();
			servicesListMenuItem.setText("Services list..");
			servicesListMenuItem.setBackground(java.awt.Color.white);
			servicesListMenuItem.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			servicesListMenuItem.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	getServicesFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		        	loadServicesTable();
		        	getServicesFrame().setVisible(true);
		        }
			});
		}
		return servicesListMenuItem;
	}

	/**
	 * This method initializes servicesListCellRenderer	
	 * 	
	 * @return welvibex.ui.ServicesListCellRenderer	
	 */
	private ServicesListCellRenderer getServicesListCellRenderer() {
		if (servicesListCellRenderer == null) {
			servicesListCellRenderer = new ServicesListCellRenderer();
		}
		return servicesListCellRenderer;
	}

	/**
	 * This method initializes optionsCancelMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getOptionsCancelMenuItem() {
		if (optionsCancelMenuItem == null) {
			optionsCancelMenuItem = new JMenuItem();
			optionsCancelMenuItem.setText("Cancel");
			optionsCancelMenuItem.setBackground(java.awt.Color.white);
			optionsCancelMenuItem.addActionListener(new java.awt.event.ActionListener() {
		              public void actionPerformed(java.awt.event.ActionEvent e) {
		            	  // Only hides the menu; no state changes.
		            	  getOptionsPopupMenu().setVisible(false);
		              }
			});
		}
		return optionsCancelMenuItem;
	}

	/**
	 * This method initializes authPopupMenu	
	 * 	
	 * @return javax.swing.JPopupMenu	
	 */
	private JPopupMenu getAuthPopupMenu() {
		if (authPopupMenu == null) {
			authPopupMenu = new JPopupMenu();
			authPopupMenu.add(getAuthCancelMenuItem());
			authPopupMenu.add(getDisconnectMenuItem());
		}
		return authPopupMenu;
	}

	/**
	 * This method initializes disconnectMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getDisconnectMenuItem() {
		if (disconnectMenuItem == null) {
			disconnectMenuItem = new JMenuItem();
			disconnectMenuItem.setText("Disconnect");
			disconnectMenuItem.setBackground(java.awt.Color.white);
			disconnectMenuItem.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			disconnectMenuItem.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	// Acts on the row last clicked in the list, then rereads the list from the
		        	// manager so the removed entry disappears.
		        	Object o = getAuthenticatedList().getSelectedValue();
		        	if(o != null && o instanceof AuthInfo) {
		        		manager.unAuth((AuthInfo) o);
		        		loadAuthList();
		        	}
		        }
		    });
		}
		return disconnectMenuItem;
	}

	/**
	 * This method initializes authCancelMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getAuthCancelMenuItem() {
		if (authCancelMenuItem == null) {
			authCancelMenuItem = new JMenuItem();
			authCancelMenuItem.setText("Cancel");
			authCancelMenuItem.setBackground(java.awt.Color.white);
			authCancelMenuItem.addActionListener(new java.awt.event.ActionListener() {
		              public void actionPerformed(java.awt.event.ActionEvent e) {
		            	  getAuthPopupMenu().setVisible(false);
		              }
			});
		}
		return authCancelMenuItem;
	}

	/**
	 * This method initializes stopMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getStopMenuItem() {
		if (stopMenuItem == null) {
			stopMenuItem = new JMenuItem();
			stopMenuItem.setText("Stop");
			stopMenuItem.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			stopMenuItem.setBackground(java.awt.Color.white);
			stopMenuItem.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	// Stops everything and turns the icons off; Reload is the way back.
		        	SmallWelviBexApplet.this.destroy();
		        }
		    });
		}
		return stopMenuItem;
	}

	/**
	 * This method initializes aboutMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getAboutMenuItem() {
		if (aboutMenuItem == null) {
			aboutMenuItem = new JMenuItem();
			aboutMenuItem.setText("About");
			aboutMenuItem.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			aboutMenuItem.setBackground(java.awt.Color.white);
			aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	// The text comes from the properties group set in init through
		        	// DefaultProperties.
		        	JOptionPane.showMessageDialog(statusPanel, Props.getString("app.info.about"), "About Java WelviBex", JOptionPane.INFORMATION_MESSAGE);
		        }
		    });
		}
		return aboutMenuItem;
	}

	/**
	 * This method initializes servicesTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getServicesTable() {
		if (servicesTable == null) {
			servicesTable = new JTable();
			servicesTable.setModel(getServicesTableModel());
			servicesTable.setShowHorizontalLines(true);
			servicesTable.setShowVerticalLines(false);
			servicesTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			// Disabled, with no row selection, so the table is display-only.
			servicesTable.setRowSelectionAllowed(false);
			servicesTable.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			servicesTable.setEnabled(false);
		}
		return servicesTable;
	}

	/**
	 * This method initializes servicesTableModel	
	 * 	
	 * @return welvibex.ui.ServicesTableModel	
	 */
	private ServicesTableModel getServicesTableModel() {
		if (servicesTableModel == null) {
			servicesTableModel = new ServicesTableModel();
		}
		return servicesTableModel;
	}

	/**
	 * This method initializes servicesButtonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getServicesButtonPanel() {
		if (servicesButtonPanel == null) {
			servicesButtonPanel = new JPanel();
			servicesButtonPanel.setLayout(new BoxLayout(servicesButtonPanel, javax.swing.BoxLayout.Y_AXIS));
			servicesButtonPanel.setPreferredSize(new java.awt.Dimension(34,20));
			servicesButtonPanel.add(getCopyButton(), null);
		}
		return servicesButtonPanel;
	}

	/**
	 * This method initializes copyButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCopyButton() {
		if (copyButton == null) {
			copyButton = new JButton();
			copyButton.setPreferredSize(new java.awt.Dimension(34,20));
			copyButton.setText("Copy To Clipboard");
			copyButton.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	// Builds a tab-separated copy of the services rows under a header line. A null
		        	// cell prints as "null", and with no services loaded only an empty string is
		        	// copied.
		        	StringBuffer sb = new StringBuffer();
					if(services != null) {
						sb.append("STATE\tHOST\tPORT\tEXPECTED IP\tLOOKUP IP\tDESCRIPTION\n");
						for(int i=0;i<services.size();i++) {
							String[] data = (String[]) services.elementAt(i);
							sb.append(data[0]+"\t"+data[1]+"\t"+data[2]+"\t"+data[3]+"\t"+data[4]+"\t"+data[5]+"\n");
						}
					}
		        	StringSelection str = new StringSelection(sb.toString());
		        	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(str, null);
		        }
		    });
		}
		return copyButton;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
	}
	
	@SuppressWarnings("rawtypes")
	private boolean hasItem(Object o, Object item) {
		if(o instanceof JComboBox) {
			JComboBox cb = (JComboBox)o;
			for(int i=0; i<cb.getItemCount(); i++) {
				if(cb.getItemAt(i).equals(item)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Shows what the manager currently holds, which can differ from the configured firewalls that
	 * RESTLoadFwList put in the list.
	 */
	private void loadAuthList() {
		Enumeration<AuthInfo> list = manager.list();
		Vector<AuthInfo> v = new Vector<AuthInfo>();
		while(list.hasMoreElements()) {
			v.add(list.nextElement());
		}
		getAuthenticatedList().setListData(v);
	}

	private void loadServicesTable() {
		// Reapplies the data and the column setup on each open: a 20-pixel status column with its
		// own renderer, a 40-pixel port column and 21-pixel rows.
		getServicesTableModel().setDataVector(this.services);
		getServicesTable().getColumnModel().getColumn(0).setCellRenderer(new ServiceStatusCellRenderer());
		getServicesTable().getColumnModel().getColumn(0).setMaxWidth(20);
		getServicesTable().setRowHeight(21);
		
		getServicesTable().getColumnModel().getColumn(1).sizeWidthToFit();
		getServicesTable().getColumnModel().getColumn(1).setCellRenderer(new ServiceInfoCellRenderer());
		getServicesTable().getColumnModel().getColumn(2).setMaxWidth(40);
		getServicesTable().getColumnModel().getColumn(2).setCellRenderer(new ServiceInfoCellRenderer());
		getServicesTable().getColumnModel().getColumn(3).sizeWidthToFit();
		getServicesTable().getColumnModel().getColumn(3).setCellRenderer(new ServiceInfoCellRenderer());
		getServicesTable().getColumnModel().getColumn(4).sizeWidthToFit();
		getServicesTable().getColumnModel().getColumn(4).setCellRenderer(new ServiceInfoCellRenderer());
		getServicesTable().getColumnModel().getColumn(5).sizeWidthToFit();
		getServicesTable().getColumnModel().getColumn(5).setCellRenderer(new ServiceInfoCellRenderer());
	}

	/**
	 * Both list loaders delegate to the REST variants; the ws variants are separate methods.
	 */
	protected Vector loadServiceList() {
		return RESTLoadServiceList();
	}

	protected Vector loadFwList() {
		return RESTLoadFwList();
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Vector wsLoadServiceList() {
		Vector<String[]> list = new Vector<String[]>();
		// Reads numbered entries s_0 up to s_255 and stops at the first missing host, so a gap
		// ends the list.
		for(int i=0;i<256;i++) {
        	String host = config.getProperty("s_"+i+"_host");
            if(host == null) break;
            String ip       = config.getProperty("s_"+i+"_ip");
            String desc     = config.getProperty("s_"+i+"_desc");
            String port     = config.getProperty("s_"+i+"_port");

            // With host known non-null here, this skips only entries that have no port.
            if((host == null)&(ip == null)|(port == null)) continue;
        	try {
        	String[] service = new String[6];
        	service[0] = null; // Status (On/Off) - retrieved later
        	service[1] = host; // Host
        	// Parsing normalises the port, so "080" is stored as "80"; a non-numeric port throws
        	// and the row is dropped by the catch below.
        	service[2] = ""+Integer.parseInt(port); // Port
        	service[3] = ip;   // Ip
				try {
					service[4] = InetAddress.getByName(host).getHostAddress(); // Retrieved ip
				} catch (UnknownHostException e) {
					service[4] = null;
				}
        	service[5] = desc; // Description
        	list.add(service);
        	}catch(NumberFormatException e) {}
        }
		setServiceStatus(1);
		services = list;
		getServicesTableModel().setDataVector(list);
		return list;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Vector wsLoadFwList() {
		Vector<AuthInfo> list = new Vector<AuthInfo>();
		// Same numbering as the service keys: fw_0 to fw_255, stopping at the first missing host.
		for(int i=0;i<256;i++) {
        	String host = config.getProperty("fw_"+i+"_host");
            if(host == null) break;
            String port     = config.getProperty("fw_"+i+"_port");
            String id       = config.getProperty("fw_"+i+"_id");
            String pw       = config.getProperty("fw_"+i+"_pw");

            if((port == null)|(id == null)|(pw == null)) continue;
        	try {
        	// A non-numeric port makes parseInt throw, and that firewall is skipped.
        	AuthInfo info = new AuthInfo(id, pw, host, Integer.parseInt(port));
        	list.add(info);
        	}catch(NumberFormatException e) {}
        }
		setAuthStatus(1);
		getAuthenticatedList().setListData(list);
		return list;
	}

	/**
	 * Authenticates each entry and folds the results into one code: 0 if every auth returned 0, -1
	 * if none did, 2 if mixed. For example, [fail, ok] goes -1 then 2, and [ok, fail] goes 0 then
	 * 2. An empty list gives 0. These are the same values setAuthStatus draws.
	 */
	protected int connectToAll(java.util.Vector list) {
		int ret = 0;
		if(list.size()==0) return 0;
		boolean someConnected = false;
		for(java.util.Enumeration en = list.elements();en.hasMoreElements();) {
			int result = manager.auth((AuthInfo)en.nextElement(), true);
			if(result != 0) {
				if(someConnected)
					ret = 2;
				else ret = -1;
			}else {
				someConnected = true;
				if(ret != 0)
					ret = 2;
			}
		}
		return ret;
	}
	/**
	 * Maps the state to the server icon: -1 off on red, 0 on green, 1 the "a" icon on red after a
	 * list load, 2 on yellow, and any other value off on red.
	 */
	protected void setServiceStatus(int state) {
		this.serviceStatus = state;
		switch(state) {
			case -1:
				serviceStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/server_off.gif")));
				serviceStatusLabel.setBackground(java.awt.Color.red);
				break;
			case 0:
				serviceStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/server_on.gif")));
				serviceStatusLabel.setBackground(java.awt.Color.green);
				break;
			case 1:
				serviceStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/server_a.gif")));
				serviceStatusLabel.setBackground(java.awt.Color.red);
				break;
			case 2:
				serviceStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/server_on.gif")));
				serviceStatusLabel.setBackground(java.awt.Color.yellow);
				break;
			default:
				serviceStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/server_off.gif")));
				serviceStatusLabel.setBackground(java.awt.Color.red);
				break;
		}
	}
	
	/**
	 * Same mapping as setServiceStatus, using the padlock icons on the security label.
	 */
	protected void setAuthStatus(int state) {
		this.authStatus = state;
		switch(state) {
			case -1:
				securityStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/padlock_off.gif")));
				securityStatusLabel.setBackground(java.awt.Color.red);
				break;
			case 0:
				securityStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/padlock_on.gif")));
				securityStatusLabel.setBackground(java.awt.Color.green);
				break;
			case 1:
				securityStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/padlock_a.gif")));
				securityStatusLabel.setBackground(java.awt.Color.red);
				break;
			case 2:
				securityStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/padlock_on.gif")));
				securityStatusLabel.setBackground(java.awt.Color.yellow);
				break;
			default:
				securityStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/padlock_off.gif")));
				securityStatusLabel.setBackground(java.awt.Color.red);
				break;
		}
	}	
	
	/*
	 * JAVASCRIPT INTERFACE
	 *  
	 */
	public boolean jsIsFirewallAuthenticated(String host) {
		// True if any current authentication has this host, compared ignoring case.
		Enumeration<AuthInfo> connections = manager.list();
		while(connections.hasMoreElements()) {
			AuthInfo fw = connections.nextElement();
			if(fw.getHost().equalsIgnoreCase(host)) return true;
		}
		return false;
	}
	
	/**
	 * Matches on expected ip and the port as a string, so "080" never matches "80". The first
	 * matching row decides, and it is true only if its status cell holds "true".
	 */
	public boolean jsIsServiceResponding(String ip, String port) {
		if(services == null) return false;
		for(Object o : services) {
			String[] service = (String[]) o;
			if(ip.equals(service[3]) && port.equals(service[2])) return "true".equals(service[0]);
		}
		return false;
	}
	
	/**
	 * Returns the raw state last passed to the setter, including -1 after destroy.
	 */
	public int jsGetServiceStatus() {
		return serviceStatus;
	}

	public int jsGetAuthStatus() {
		return authStatus;
	}

	/**
	 * Uses the one-argument auth overload and returns its code unchanged, where connectToAll
	 * passes true as a second argument.
	 */
	public int jsAuthFirewall(String host, int port, String user, String password) {
		AuthInfo auth = new AuthInfo(user, password, host, port);
		return manager.auth(auth);
	}

	public boolean jsCheckService(String host, int port, String protocol) {
		// Only a service that the config lists is checked.
		if(services == null) return false;
		boolean listed = false;
		for(Object o : services) {
			String[] service = (String[]) o;
			// A row matches on port plus either its host name, ignoring case, or its expected ip
			// exactly.
			if((""+port).equals(service[2]) && (host.equalsIgnoreCase(service[1]) || host.equals(service[3]))) listed = true;
		}
		if(!listed) return false;
		try {
		if(protocol.equalsIgnoreCase("udp")) {
			try (DatagramSocket socket = new DatagramSocket()) {
				// A connected datagram socket lets an ICMP refusal surface as an IOException on
				// receive, which the outer catch turns into false.
				socket.connect(InetAddress.getByName(host), port);
				// A closed port answers the datagram with a refusal; silence counts as responding.
				socket.setSoTimeout(2000);
				socket.send(new DatagramPacket(new byte[1], 1));
				try {
					socket.receive(new DatagramPacket(new byte[1], 1));
				} catch (SocketTimeoutException e) {
				}
			}
		}else {
			// For any protocol other than udp, a completed TCP connect counts as responding; the
			// socket is closed at once.
			Socket socket = new Socket(host, port);
			socket.close();
		}
			// Reached after a UDP timeout or reply, or after a TCP connect. An unknown host, a
			// refusal or any other IOException returns false below.
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Lets page script trigger the same rebuild as reInit, without the extra destroy the Reload
	 * item does first.
	 */
	public void jsRestart() {
		reInit();
	}
}
