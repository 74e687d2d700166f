/*
 * Subscribes to the bus and appends each published String to the dialog's logDocument as one line.
 * clearLog empties that document.
 */
package com.telvevel.commsetup.logging;

import javax.swing.text.BadLocationException;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

public class LogPresenter {
	
	private final CommLogDialog view;
	
	public LogPresenter(CommLogDialog view, MBassador<String> commBus) {
		this.view = view;
		commBus.subscribe(this);
	}

	@Handler
	public void onCommReceived(String msg) {
		try {
			// Remove any newlines in the message.
			msg = msg.replace("\n", "");
			
			// End each message with a single newline.
			msg += "\n";
			
			// Inserting at getLength() appends, so "a\nb" is logged as "ab" followed by one
			// newline.
			view.logDocument.insertString(view.logDocument.getLength(), msg, null);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	public void clearLog() {
		try {
			view.logDocument.remove(0, view.logDocument.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
}
