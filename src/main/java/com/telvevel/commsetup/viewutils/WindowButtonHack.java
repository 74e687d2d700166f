package com.telvevel.commsetup.viewutils;

import javax.swing.JButton;

import res.Res;

/**
 * Custom buttons for the program window
 */
@SuppressWarnings("serial")
public class WindowButtonHack extends JButton {
	
	/**
	 * Button type: close.
	 */
	public static final int TYPE_CLOSE = 0;
	/**
	 * Button type: minimize.
	 */
	public static final int TYPE_MINIMIZE = 1;

	/**
	 * Constructor
	 * @param string The label
	 * @param type The button type. Currently recognized are Close (type value 0) and Minimize (type value 1).
	 * Any other value is ignored!
	 */
	public WindowButtonHack(String string, int type) {
		super(string);
		// The border and focus ring are removed so only the icon images show.
		setBorder(null);
		setFocusPainted(false);
		// Any other type leaves the look-and-feel defaults in place. No error is raised.
		if(type == TYPE_CLOSE)
			setCloseIcons();
		else if(type == TYPE_MINIMIZE)
			setMinimizeIcons();
			
	}
	
	/**
	 * Sets the 'X'-specific icons
	 */
	private void setCloseIcons() {
		setIcon(Res.getInstance().windowCloseNeutral);
		// The selected states reuse the neutral and hover images, so a selected button looks the
		// same as an unselected one.
		setSelectedIcon(Res.getInstance().windowCloseNeutral);
		setPressedIcon(Res.getInstance().windowClosePressed);
		setRolloverIcon(Res.getInstance().windowCloseHover);
		setRolloverSelectedIcon(Res.getInstance().windowCloseHover);
	}
	
	/**
	 * Sets the 'minimize'-specific icons
	 */
	private void setMinimizeIcons() {
		setIcon(Res.getInstance().windowMinimizeNeutral);
		setSelectedIcon(Res.getInstance().windowMinimizeNeutral);
		setPressedIcon(Res.getInstance().windowMinimizePressed);
		setRolloverIcon(Res.getInstance().windowMinimizeHover);
		setRolloverSelectedIcon(Res.getInstance().windowMinimizeHover);
	}
}
