package com.telvevel.viewutils;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Lets the user move an undecorated window by dragging the component it listens to.
 */
public class WindowMouseHandler extends MouseAdapter {
	
	/**
	 * Where the drag started, in the component's coordinates.
	 */
	private Point pressedAt;
	
	@Override
	public void mousePressed(MouseEvent e) {
		pressedAt = e.getPoint();
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		Window window = SwingUtilities.getWindowAncestor(e.getComponent());
		if (window == null || pressedAt == null)
			return;
		
		Point location = window.getLocation();
		window.setLocation(location.x + e.getX() - pressedAt.x, location.y + e.getY() - pressedAt.y);
	}
}
