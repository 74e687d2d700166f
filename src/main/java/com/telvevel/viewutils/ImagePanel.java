package com.telvevel.viewutils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel filled with a background colour that draws an image at its top left, or centred.
 */
@SuppressWarnings("serial")
public class ImagePanel extends JPanel {
	
	private final Image image;
	private boolean center;
	
	/**
	 * @param image The image to draw; null draws only the background.
	 * @param background The fill colour.
	 */
	public ImagePanel(Image image, Color background) {
		this.image = image;
		setBackground(background);
	}
	
	public void setCenter(boolean center) {
		this.center = center;
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null)
			return;
		
		int x = 0, y = 0;
		if (center) {
			x = (getWidth() - image.getWidth(this)) / 2;
			y = (getHeight() - image.getHeight(this)) / 2;
		}
		g.drawImage(image, x, y, this);
	}
}
