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

	public static final String PARAM_LTPA_TOKEN = "ltpaToken";
	public static final String PARAM_WS_URL = "wsUrl";
	public static final String PARAM_REST_URL = "restUrl";
	public static final String PARAM_CUSTOMER_ID = "customerID";
	public static final String PARAM_LICENSE = "license";
	
	private JPopupMenu optionsPopupMenu = null;
	private JMenuItem jMenuItem = null;
	private JLabel menuLabel = null;
	private JMenuItem jMenuItem1 = null;
	private JMenuItem jMenuItem2 = null;
	private JPanel jContentPane2 = null;
	private JFrame authenticatedFrame = null;
	private JScrollPane jScrollPane = null;
	private JList authenticatedList = null;
	private SmallWelviBexAppletThread bgthread;
	private JMenuItem jMenuItem3 = null;
	private JPanel jPanel = null;
	private JLabel serviceStatusLabel = null;
	private JLabel securityStatusLabel = null;
	private WelviBexListCellRenderer WelviBexListCellRenderer = null;
	private boolean termsAccepted = false;
	private JPanel jContentPane = null;
	private JFrame servicesFrame = null;
	private JScrollPane jScrollPane1 = null;
	private JMenuItem jMenuItem4 = null;
	private ServicesListCellRenderer servicesListCellRenderer = null;
	private JMenuItem jMenuItem5 = null;
	private JPopupMenu authPopupMenu = null;
	private JMenuItem jMenuItem6 = null;
	private JMenuItem jMenuItem7 = null;
	protected AuthManager manager = new AuthManager();
	private JMenuItem jMenuItem8 = null;
	private JMenuItem jMenuItem9 = null;
	private JTable servicesTable = null;
	private ServicesTableModel servicesTableModel = null;
	private JPanel jPanel1 = null;
	private JButton jButton = null;
	private java.util.Properties config;
	private Vector services;
	private RootType restConfig;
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
			if(!this.termsAccepted()) {
				destroy();
				return;
			}
			ResourceManager.setCodeBase("jar:"+this.getCodeBase().toString()+"sigjavagbauth.jar!");
			Props.setPropertiesGroup(new Properties[] { new DefaultProperties() });
			this.setContentPane(getJPanel());
			this.setBounds(0,0,70,23);
			this.restConfig = this.RESTLoadConfig();
			bgthread = new SmallWelviBexAppletThread(this);
		} catch(Exception e) {
			e.printStackTrace();
			// Without a config the applet stays stopped, with its icons off; Reload tries again.
			destroy();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RootType RESTLoadConfig() throws Exception {
		String ltpaToken = this.getParameter(PARAM_LTPA_TOKEN);
		String restLocation = this.getParameter(PARAM_REST_URL);
		
		System.out.println("REST URL: " + restLocation);
		System.out.println("Ltpa Token: " + (ltpaToken == null ? "none" : "<hidden>"));
		
		if(ltpaToken != null && !ltpaToken.startsWith("LtpaToken=")) {
			ltpaToken = "LtpaToken=" + ltpaToken;
		}
		
    	RootType root = WelviBexRESTConfigLoader.getRESTConfig(restLocation, ltpaToken);
    	System.out.println("Logged in as " + root.getUsername());
    	
    	return root;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Vector RESTLoadServiceList() {
		Vector<String[]> list = new Vector<String[]>();
		
		if (restConfig.getGbauthappletconfig() == null) {
			return list;
		}
		if (restConfig.getGbauthappletconfig().getServices() == null) {
			return list;
		}
		
		List services = restConfig.getGbauthappletconfig().getServices().getService();
		for(int i = 0 ; i < services.size() ; i++) {
            ServiceType service = (ServiceType) services.get(i);
            String host     = service.getHost();
            if(host == null) continue;
            String ip       = service.getIp();
            String desc     = service.getDescription();
            int port        = service.getPort();
            
            if((host == null)&(ip == null)|(port == 0)) continue;
            try {
                String[] sservice = new String[6];
                sservice[0] = null; // Status (On/Off) - retrieved later
                sservice[1] = host; // Host
                sservice[2] = ""+port; // Port
                sservice[3] = ip;   // Ip
                try {
                    sservice[4] = InetAddress.getByName(host).
                    getHostAddress(); // Retrieved ip
                } catch (UnknownHostException ue) {
                    sservice[4] = null;
                }
                sservice[5] = desc; // Description
                list.add(sservice);
            } catch (NumberFormatException e) {}
        }
		setServiceStatus(1);
		this.services = list;
		this.getServicesTableModel().setDataVector(this.services);
		
        return list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Vector RESTLoadFwList() {
		Vector<AuthInfo> list = new Vector<AuthInfo>();
		
		if (restConfig.getGbauthappletconfig() == null) {
			System.out.println("Null applet config");
			return list;
		}
		if (restConfig.getGbauthappletconfig().getFirewalls() == null) {
			System.out.println("Null firewall list");
			return list;
		}
		
		List firewalls = restConfig.getGbauthappletconfig().getFirewalls().getFirewall();
		for(int i = 0 ; i < firewalls.size() ; i++) {
			FirewallType firewall = (FirewallType)firewalls.get(i);
            String host = firewall.getHost();
            if(host == null) continue;
            int port    = firewall.getPort();
            String id       = firewall.getId();
            String pw       = firewall.getPassword();
            
            if((port == 0)|(id == null)|(pw == null)) continue;
            try {
                AuthInfo info = new AuthInfo(id, pw, host, port);
                System.out.println(info.getUserName());
                list.add(info);
            } catch (NumberFormatException e) {}
        }
		setAuthStatus(1);
		this.getAuthenticatedList().setListData(list);
		
        return list;
	}
	
	private void reInit() {
		stop();
		destroy();
		manager = new AuthManager();
		try {
			restConfig = RESTLoadConfig();
		} catch (Exception e) {
			e.printStackTrace();
			// Stays stopped, its icons off, rather than restart with the old config.
			return;
		}
		bgthread = new SmallWelviBexAppletThread(this);
		start();
	}

	private boolean termsAccepted() {
		if (termsAccepted)
			return true;
		if (getParameter(PARAM_LICENSE)==null) {
			termsAccepted = true;
			return true;
		}
		TermsDialog terms = new TermsDialog(null, "Terms", true, getParameter(PARAM_LICENSE));
		terms.setAlwaysOnTop(true);
		terms.setVisible(true);
		if (terms.selection==1) {
			termsAccepted = true;
		}else{
			termsAccepted = false;
		}
		return termsAccepted;
	}

	public synchronized void destroy() {
		stop();
		System.out.println("SmallWelviBexApplet: stopping.");
		if(bgthread != null) bgthread.shutdown();
		if(manager != null) manager.shutdown();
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
		if (optionsPopupMenu == null) {
			optionsPopupMenu = new JPopupMenu();
			optionsPopupMenu.setBackground(Color.white);
			optionsPopupMenu.add(getJMenuItem());
			optionsPopupMenu.add(getJMenuItem2());
			optionsPopupMenu.add(getJMenuItem1());
			optionsPopupMenu.add(getJMenuItem4());
			optionsPopupMenu.addSeparator();
			optionsPopupMenu.add(getJMenuItem3());
			optionsPopupMenu.add(getJMenuItem8());
			optionsPopupMenu.addSeparator();
			optionsPopupMenu.add(getJMenuItem5());
			optionsPopupMenu.addSeparator();
			optionsPopupMenu.add(getJMenuItem9());
		}
		return optionsPopupMenu;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuItem() {
		if (jMenuItem == null) {
			jMenuItem = new JMenuItem();
			jMenuItem.setText("Verify Service ..");
			jMenuItem.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jMenuItem.setBackground(java.awt.Color.white);
			jMenuItem.addActionListener(new java.awt.event.ActionListener() {
		            public void actionPerformed(java.awt.event.ActionEvent e) {
		            	VerifyServiceFrame vff = new VerifyServiceFrame();
		            	vff.setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		            	vff.setVisible(true);
		            }
			});
		}
		return jMenuItem;
	}

	/**
	 * This method initializes jMenuItem1	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem1() {
		if (jMenuItem1 == null) {
			jMenuItem1 = new JMenuItem();
			jMenuItem1.setText("Auth to another fw..");
			jMenuItem1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jMenuItem1.setBackground(java.awt.Color.white);
			jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	WelviBexFrame gbf = new WelviBexFrame(manager);
		        	gbf.setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		        	gbf.setVisible(true);
		        }
			});
		}
		return jMenuItem1;
	}

	/**
	 * This method initializes jMenuItem2	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem2() {
		if (jMenuItem2 == null) {
			jMenuItem2 = new JMenuItem();
			jMenuItem2.setText("Authenticated fw list..");
			jMenuItem2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jMenuItem2.setBackground(java.awt.Color.white);
			jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	getAuthenticatedFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		        	loadAuthList();
		        	getAuthenticatedFrame().setVisible(true);
		        }
			});
		}
		return jMenuItem2;
	}

	/**
	 * This method initializes jContentPane2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane2() {
		if (jContentPane2 == null) {
			jContentPane2 = new JPanel();
			jContentPane2.setLayout(new CardLayout());
			jContentPane2.add(getJScrollPane(), getJScrollPane().getName());
		}
		return jContentPane2;
	}

	/**
	 * This method initializes authenticatedFrame	
	 * 	
	 * @return javax.swing.JFrame	
	 */
	private JFrame getAuthenticatedFrame() {
		if (authenticatedFrame == null) {
			authenticatedFrame = new JFrame();
			authenticatedFrame.setContentPane(getJContentPane2());
			authenticatedFrame.setTitle("Authenticated Firewalls");
			authenticatedFrame.setBounds(0,0,260,166);
		}
		return authenticatedFrame;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setName("jScrollPane");
			jScrollPane.setViewportView(getAuthenticatedList());
			jScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
		return jScrollPane;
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
		            	  if(getAuthenticatedList().getSelectedValue() == null) return;
		            	  getAuthPopupMenu().show(e.getComponent(), 20, getAuthenticatedList().getSelectedIndex()*21+18);
		              }
			});
		}
		return authenticatedList;
	}

	/**
	 * This method initializes jMenuItem3	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem3() {
		if (jMenuItem3 == null) {
			jMenuItem3 = new JMenuItem();
			jMenuItem3.setText("Reload");
			jMenuItem3.setBackground(java.awt.Color.white);
			jMenuItem3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
		              public void actionPerformed(java.awt.event.ActionEvent e) {
		            	  SmallWelviBexApplet.this.destroy();
		            	  SmallWelviBexApplet.this.reInit();
		              }
		        });
		}
		return jMenuItem3;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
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
			menuLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resources/right-arrow.gif")));
			menuLabel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					getOptionsPopupMenu().show(e.getComponent(), 10, 10);
				}
			});
			securityStatusLabel = new JLabel();
			serviceStatusLabel = new JLabel();
			GridLayout gridLayout1 = new GridLayout();
			
			jPanel = new JPanel();
			jPanel.setLayout(gridLayout1);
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
			jPanel.setBackground(java.awt.Color.white);
			jPanel.setPreferredSize(new java.awt.Dimension(63, 21));
			jPanel.add(securityStatusLabel, null);
			jPanel.add(serviceStatusLabel, null);
			jPanel.add(menuLabel, null);
			serviceStatusLabel.addMouseListener(new java.awt.event.MouseAdapter() {   
		              public void mouseClicked(java.awt.event.MouseEvent e) {    
				              	  if(e.getClickCount()>1) {
				            		  getServicesFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
				            		  _loadServicesList();
				            		  getServicesFrame().setVisible(true);
				            	  }
		              }
		        });
			securityStatusLabel.addMouseListener(new java.awt.event.MouseAdapter() {   
		              public void mouseClicked(java.awt.event.MouseEvent e) {    
		            	  if(e.getClickCount()>1) {
		            		  getAuthenticatedFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		            		  loadAuthList();
		            		  getAuthenticatedFrame().setVisible(true);
		            	  }
		              }
		        });
		}
		return jPanel;
	}

	/**
	 * This method initializes WelviBexListCellRenderer	
	 * 	
	 * @return welvibex.ui.WelviBexListCellRenderer	
	 */
	private WelviBexListCellRenderer getWelviBexListCellRenderer() {
		if (WelviBexListCellRenderer == null) {
			WelviBexListCellRenderer = new WelviBexListCellRenderer();
		}
		return WelviBexListCellRenderer;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBackground(java.awt.Color.white);
			jContentPane.add(getJScrollPane1(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanel1(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes servicesFrame	
	 * 	
	 * @return javax.swing.JFrame	
	 */
	private JFrame getServicesFrame() {
		if (servicesFrame == null) {
			servicesFrame = new JFrame();
			servicesFrame.setContentPane(getJContentPane());
			servicesFrame.setTitle("Services");
			servicesFrame.setBounds(0,0,588,166);
			servicesFrame.setBackground(java.awt.Color.white);
		}
		return servicesFrame;
	}

	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollPane1.setViewportView(getServicesTable());
			jScrollPane1.setBackground(java.awt.Color.white);
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes jMenuItem4	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem4() {
		if (jMenuItem4 == null) {
			jMenuItem4 = new JMenuItem();
			jMenuItem4.setText("Services list..");
			jMenuItem4.setBackground(java.awt.Color.white);
			jMenuItem4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	getServicesFrame().setLocation(menuLabel.getLocationOnScreen().x+70, menuLabel.getLocationOnScreen().y);
		        	_loadServicesList();
		        	getServicesFrame().setVisible(true);
		        }
			});
		}
		return jMenuItem4;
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
	 * This method initializes jMenuItem5	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem5() {
		if (jMenuItem5 == null) {
			jMenuItem5 = new JMenuItem();
			jMenuItem5.setText("Cancel");
			jMenuItem5.setBackground(java.awt.Color.white);
			jMenuItem5.addActionListener(new java.awt.event.ActionListener() {
		              public void actionPerformed(java.awt.event.ActionEvent e) {
		            	  getOptionsPopupMenu().setVisible(false);
		              }
			});
		}
		return jMenuItem5;
	}

	/**
	 * This method initializes authPopupMenu	
	 * 	
	 * @return javax.swing.JPopupMenu	
	 */
	private JPopupMenu getAuthPopupMenu() {
		if (authPopupMenu == null) {
			authPopupMenu = new JPopupMenu();
			authPopupMenu.add(getJMenuItem7());
			authPopupMenu.add(getJMenuItem6());
		}
		return authPopupMenu;
	}

	/**
	 * This method initializes jMenuItem6	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem6() {
		if (jMenuItem6 == null) {
			jMenuItem6 = new JMenuItem();
			jMenuItem6.setText("Disconnect");
			jMenuItem6.setBackground(java.awt.Color.white);
			jMenuItem6.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jMenuItem6.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	Object o = getAuthenticatedList().getSelectedValue();
		        	if(o != null && o instanceof AuthInfo) {
		        		manager.unAuth((AuthInfo) o);
		        		loadAuthList();
		        	}
		        }
		    });
		}
		return jMenuItem6;
	}

	/**
	 * This method initializes jMenuItem7	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem7() {
		if (jMenuItem7 == null) {
			jMenuItem7 = new JMenuItem();
			jMenuItem7.setText("Cancel");
			jMenuItem7.setBackground(java.awt.Color.white);
			jMenuItem7.addActionListener(new java.awt.event.ActionListener() {
		              public void actionPerformed(java.awt.event.ActionEvent e) {
		            	  getAuthPopupMenu().setVisible(false);
		              }
			});
		}
		return jMenuItem7;
	}

	/**
	 * This method initializes jMenuItem8	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem8() {
		if (jMenuItem8 == null) {
			jMenuItem8 = new JMenuItem();
			jMenuItem8.setText("Stop");
			jMenuItem8.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jMenuItem8.setBackground(java.awt.Color.white);
			jMenuItem8.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	SmallWelviBexApplet.this.destroy();
		        }
		    });
		}
		return jMenuItem8;
	}

	/**
	 * This method initializes jMenuItem9	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem9() {
		if (jMenuItem9 == null) {
			jMenuItem9 = new JMenuItem();
			jMenuItem9.setText("About");
			jMenuItem9.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jMenuItem9.setBackground(java.awt.Color.white);
			jMenuItem9.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		        	JOptionPane.showMessageDialog(jPanel, Props.getString("app.info.about"), "About Java WelviBex", JOptionPane.INFORMATION_MESSAGE);
		        }
		    });
		}
		return jMenuItem9;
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
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));
			jPanel1.setPreferredSize(new java.awt.Dimension(34,20));
			jPanel1.add(getJButton(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setPreferredSize(new java.awt.Dimension(34,20));
			jButton.setText("Copy To Clipboard");
			jButton.addActionListener(new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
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
		return jButton;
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
	
	private void loadAuthList() {
		Enumeration list = manager.list();
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Vector<AuthInfo> v = new Vector();
		while(list.hasMoreElements()) {
			v.add((AuthInfo)list.nextElement());
		}
		getAuthenticatedList().setListData(v);
	}

	private void _loadServicesList() {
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

	protected Vector loadServiceList() {
		return RESTLoadServiceList();
	}

	protected Vector loadFwList() {
		return RESTLoadFwList();
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Vector wsLoadServiceList() {
		Vector<String[]> list = new Vector<String[]>();
		for(int i=0;i<256;i++) {
        	String host = config.getProperty("s_"+i+"_host");
            if(host == null) break;
            String ip       = config.getProperty("s_"+i+"_ip");
            String desc     = config.getProperty("s_"+i+"_desc");
            String port     = config.getProperty("s_"+i+"_port");

            if((host == null)&(ip == null)|(port == null)) continue;
        	try {
        	String[] service = new String[6];
        	service[0] = null; // Status (On/Off) - retrieved later
        	service[1] = host; // Host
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
		for(int i=0;i<256;i++) {
        	String host = config.getProperty("fw_"+i+"_host");
            if(host == null) break;
            String port     = config.getProperty("fw_"+i+"_port");
            String id       = config.getProperty("fw_"+i+"_id");
            String pw       = config.getProperty("fw_"+i+"_pw");

            if((port == null)|(id == null)|(pw == null)) continue;
        	try {
        	AuthInfo info = new AuthInfo(id, pw, host, Integer.parseInt(port));
        	list.add(info);
        	}catch(NumberFormatException e) {}
        }
		setAuthStatus(1);
		getAuthenticatedList().setListData(list);
		return list;
	}

	protected int connectToAll(java.util.Vector list) {
		int ret = 0;
		if(list.size()==0) return 0;
		boolean some_connected = false;
		for(java.util.Enumeration en = list.elements();en.hasMoreElements();) {
			int _ret = manager.auth((AuthInfo)en.nextElement(), true);
			if(_ret != 0) {
				if(some_connected)
					ret = 2;
				else ret = -1;
			}else {
				some_connected = true;
				if(ret != 0)
					ret = 2;
			}
		}
		return ret;
	}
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
		Enumeration connections = manager.list();
		while(connections.hasMoreElements()) {
			AuthInfo fw = (AuthInfo) connections.nextElement();
			if(fw.getHost().equalsIgnoreCase(host)) return true;
		}
		return false;
	}
	
	public boolean jsIsServiceResponding(String ip, String port) {
		if(services == null) return false;
		for(Object o : services) {
			String[] service = (String[]) o;
			if(ip.equals(service[3]) && port.equals(service[2])) return "true".equals(service[0]);
		}
		return false;
	}
	
	public int jsGetServiceStatus() {
		return serviceStatus;
	}

	public int jsGetAuthStatus() {
		return authStatus;
	}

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
			if((""+port).equals(service[2]) && (host.equalsIgnoreCase(service[1]) || host.equals(service[3]))) listed = true;
		}
		if(!listed) return false;
		try {
		if(protocol.equalsIgnoreCase("udp")) {
			try (DatagramSocket socket = new DatagramSocket()) {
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
			Socket socket = new Socket(host, port);
			socket.close();
		}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void jsRestart() {
		reInit();
	}
}
