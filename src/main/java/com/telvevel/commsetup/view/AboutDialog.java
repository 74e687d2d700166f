/*
 * Shows a fixed-size, modal, undecorated About window laid out with SpringLayout. It holds a
 * title, a thin red strip, two text lines with a label at the right, a clickable logo and web
 * address, a second strip, and an OK button. Clicking either the logo or the address label opens
 * the same web page in the system browser through websiteNavigator. The OK button and the custom
 * close button both end in one listener that hides and disposes the dialog, and main opens the
 * dialog on its own with a fixed look and feel.
 */
package com.telvevel.commsetup.view;

import com.telvevel.commsetup.viewutils.WindowButtonHack;
import com.telvevel.viewutils.ImagePanel;
import com.telvevel.viewutils.WindowMouseHandler;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

import res.Res;

public class AboutDialog extends JDialog {
	/**
	 * Standalone entry point; because the dialog is modal, setVisible(true) blocks until it is
	 * closed.
	 */
	public static void main(String[] args){
		try{
			// Needs the Windows classic look and feel class; where that class is missing, the
			// exception is printed and the default look and feel stays in use.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
			
		} catch(Exception e){
			e.printStackTrace();
		}
		
		AboutDialog d = new AboutDialog();
		d.setVisible(true);
	}
	
	/**
	 * Gets mouse and motion events from the content pane; as a field initializer it is assigned
	 * before the constructor body runs.
	 */
	private WindowMouseHandler mouseHandler = new WindowMouseHandler();
	private final JButton btnOk;
	
	public AboutDialog(){
		// With no native title bar there is no system close control, so a close button is added
		// further down.
		setUndecorated(true);
		setResizable(false);
		setBounds(100, 100, 480, 240);
		setModal(true);
		setTitle("About");
		
		getContentPane().setBackground(Res.getInstance().greyDark2);
		
		SpringLayout springLayout = new SpringLayout();
		getContentPane().setLayout(springLayout);
		getContentPane().addMouseListener(mouseHandler);
		getContentPane().addMouseMotionListener(mouseHandler);
		
		//title
		JLabel lblAbout = new JLabel("About");
		springLayout.putConstraint(SpringLayout.NORTH, lblAbout, 6, SpringLayout.NORTH, getContentPane());
		springLayout.putConstraint(SpringLayout.WEST, lblAbout, 10, SpringLayout.WEST, getContentPane());
		lblAbout.setFont(Res.getInstance().fjallaOne.deriveFont(24f));
		lblAbout.setForeground(Res.getInstance().red);
		getContentPane().add(lblAbout);
		
		//top divider
		JPanel panel = new JPanel();
		// North 6 and south 7 below the title give a 1-pixel strip, and the west and east edges
		// pinned at 0 stretch it across the full width.
		springLayout.putConstraint(SpringLayout.SOUTH, panel, 7, SpringLayout.SOUTH, lblAbout);
		panel.setBackground(Res.getInstance().red);
		springLayout.putConstraint(SpringLayout.NORTH, panel, 6, SpringLayout.SOUTH, lblAbout);
		springLayout.putConstraint(SpringLayout.WEST, panel, 0, SpringLayout.WEST, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, panel, 0, SpringLayout.EAST, getContentPane());
		getContentPane().add(panel);
		
		//about text
		JLabel aboutText = new JLabel("NWI Wireless Communication Setup Utility");
		springLayout.putConstraint(SpringLayout.NORTH, aboutText, 16, SpringLayout.SOUTH, panel);
		aboutText.setFont(Res.getInstance().roboto.deriveFont(14f));
		aboutText.setForeground(Res.getInstance().whiteText);
		springLayout.putConstraint(SpringLayout.WEST, aboutText, 0, SpringLayout.WEST, lblAbout);
		getContentPane().add(aboutText);
		
		//about text 2
		JLabel aboutText2 = new JLabel("\u00A9 Northwind Weighing Instruments 2017");
		springLayout.putConstraint(SpringLayout.NORTH, aboutText2, 0, SpringLayout.SOUTH, aboutText);
		aboutText2.setFont(Res.getInstance().roboto.deriveFont(14f));
		aboutText2.setForeground(Res.getInstance().whiteText);
		springLayout.putConstraint(SpringLayout.WEST, aboutText2, 0, SpringLayout.WEST, lblAbout);
		getContentPane().add(aboutText2);
		
		//version
		JLabel lblVersion = new JLabel("v1.0");
		lblVersion.setFont(Res.getInstance().roboto.deriveFont(16f));
		// The top is aligned with the first text line and the bottom with the second, so the label
		// spans both lines, 10 pixels in from the right edge.
		springLayout.putConstraint(SpringLayout.SOUTH, lblVersion, 0, SpringLayout.SOUTH, aboutText2);
		lblVersion.setForeground(Res.getInstance().whiteText);
		springLayout.putConstraint(SpringLayout.NORTH, lblVersion, 0, SpringLayout.NORTH, aboutText);
		springLayout.putConstraint(SpringLayout.EAST, lblVersion, -10, SpringLayout.EAST, getContentPane());
		getContentPane().add(lblVersion);
		
		//logo
		ImagePanel logoImage = new ImagePanel(Res.getInstance().riceLakeLogo, Res.getInstance().greyDark2);
		
		// websiteNavigator is declared after the constructor, but as a field initializer it is
		// assigned before this body runs, so it is not null here.
		logoImage.addMouseListener(websiteNavigator);
		
		// The logo box is 44 pixels tall (from 20 to 64 below the second text line) and 170 wide
		// from the title's left edge.
		springLayout.putConstraint(SpringLayout.NORTH, logoImage, 20, SpringLayout.SOUTH, aboutText2);
		springLayout.putConstraint(SpringLayout.WEST, logoImage, 0, SpringLayout.WEST, lblAbout);
		springLayout.putConstraint(SpringLayout.SOUTH, logoImage, 64, SpringLayout.SOUTH, aboutText2);
		springLayout.putConstraint(SpringLayout.EAST, logoImage, 170, SpringLayout.WEST, lblAbout);
		getContentPane().add(logoImage);
		
		JLabel lblWebsite = new JLabel("www.northwind-weighing.example/wireless");
		lblWebsite.setFont(Res.getInstance().roboto.deriveFont(16f));
		lblWebsite.setForeground(Res.getInstance().whiteText);
		springLayout.putConstraint(SpringLayout.NORTH, lblWebsite, 6, SpringLayout.SOUTH, logoImage);
		springLayout.putConstraint(SpringLayout.WEST, lblWebsite, 0, SpringLayout.WEST, lblAbout);
		getContentPane().add(lblWebsite);
		
		lblWebsite.addMouseListener(websiteNavigator);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBackground(Res.getInstance().red);
		springLayout.putConstraint(SpringLayout.NORTH, panel_2, 8, SpringLayout.SOUTH, lblWebsite);
		springLayout.putConstraint(SpringLayout.WEST, panel_2, 0, SpringLayout.WEST, getContentPane());
		// Same 1-pixel strip pattern as the top divider, placed 8 to 9 pixels below the address.
		springLayout.putConstraint(SpringLayout.SOUTH, panel_2, 9, SpringLayout.SOUTH, lblWebsite);
		springLayout.putConstraint(SpringLayout.EAST, panel_2, 0, SpringLayout.EAST, getContentPane());
		getContentPane().add(panel_2);
		
		//ok button
		btnOk = new JButton("OK");
		// The button is 28 pixels tall and sits 10 from the bottom. Its east edge follows the
		// version label, which is 10 from the right, so with its west edge at 70 it is 60 wide.
		springLayout.putConstraint(SpringLayout.NORTH, btnOk, -38, SpringLayout.SOUTH, getContentPane());
		springLayout.putConstraint(SpringLayout.SOUTH, btnOk, -10, SpringLayout.SOUTH, getContentPane());
		btnOk.setFocusPainted(false);
		btnOk.setBorder(null);
		springLayout.putConstraint(SpringLayout.WEST, btnOk, -70, SpringLayout.EAST, getContentPane());
		btnOk.setFont(Res.getInstance().archivo.deriveFont(11f));
		btnOk.setBackground(Res.getInstance().greyLight3);
		springLayout.putConstraint(SpringLayout.EAST, btnOk, 0, SpringLayout.EAST, lblVersion);
		getContentPane().add(btnOk);
		
		//window close button
		WindowButtonHack windowClose = new WindowButtonHack("", WindowButtonHack.TYPE_CLOSE);
		windowClose.setBackground(Res.getInstance().greyDark2);
		springLayout.putConstraint(SpringLayout.NORTH, windowClose, 0, SpringLayout.NORTH, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, windowClose, 0, SpringLayout.EAST, getContentPane());
		getContentPane().add(windowClose);
		
		btnOk.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				AboutDialog.this.setVisible(false);
				AboutDialog.this.dispose();
			}
		});
		
		windowClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		    	// Sends the close button through OK, so both share one hide-and-dispose path.
		    	btnOk.doClick();
		    }
		});
	}
	
	private MouseListener websiteNavigator = new MouseListener() {
		// Only clicks act. A failure, such as a desktop without browse support, is printed and the
		// dialog stays open.
		public void mouseClicked(MouseEvent e) {
			try {
				URL url = new URL("http://www.northwind-weighing.example/wireless");
				URI uri = url.toURI();
				Desktop.getDesktop().browse(uri);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
	};
}
