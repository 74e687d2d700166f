package com.telvevel.commsetup.viewutils;

import javax.swing.JCheckBox;

import res.Res;

/**
 * Stylized checkbox (subclasses CheckBox)
 * This file is a small class that sets up a CheckBox with 
 * custom icons.
 */
@SuppressWarnings("serial")
public class CustomCheckbox extends JCheckBox {
	/**
	 * Every icon state is replaced, including rollover while selected, so no look-and-feel
	 * checkbox icon shows through.
	 */
	public CustomCheckbox(String string) {
		super(string);
		setIcon(Res.getInstance().chkboxUnchecked);
		setSelectedIcon(Res.getInstance().chkboxChecked);
		setPressedIcon(Res.getInstance().chkboxPressed);
		setRolloverIcon(Res.getInstance().chkboxHover);
		setRolloverSelectedIcon(Res.getInstance().chkboxCheckedHover);
	}
}
