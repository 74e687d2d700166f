/*
 * Shows a vertical list of rows in a scroll pane with no horizontal scrolling, filled from an
 * Adapter subclass. The adapter creates ViewHolder components on demand and caches them by
 * position. ListView.revalidate gets the count from the adapter, creates any missing holders,
 * binds each one, trims extra holders and re-adds their views above a filler panel. setAdapter
 * must be called before notifyDataSetChanged, which schedules that rebuild on the Swing event
 * thread.
 */
package com.telvevel.viewutils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ListView extends JScrollPane {

	public static abstract class ViewHolder {
		public final Component view;
		
		public ViewHolder(Component view) {
			this.view = view;
		}
	}
	
	public static abstract class Adapter<T extends ViewHolder> {
		ListView lv;
		private final List<T> viewHolders = new ArrayList<T>();
		
		public T getViewHolder(int i) {
			if (viewHolders.size() > i)
				return viewHolders.get(i);
			return null;
		}
		
		/**
		 * A holder is created only when the cache has none for pos, so existing holders are reused
		 * and keep the view type they were created with.
		 */
		private void addViewHolder(int pos) {
			if (viewHolders.size() <= pos)
				viewHolders.add(onCreateViewHolder(getViewType(pos)));
		}
		
		private void bindViewHolder(int position) {
			onBindViewHolder(getViewHolder(position), position);
		}
		
		private void setListView(ListView lv) {
			this.lv = lv;
		}
		
		public abstract int getCount();
		
		public abstract T onCreateViewHolder(int viewType);
		
		public abstract void onBindViewHolder(T holder, int position);
		
		public void removeItem(int index) {
			viewHolders.remove(index);
		}
		
		/**
		 * Reorders only the cached holders, so the next rebuild binds position index-1 to the
		 * moved holder; for example, the holder at index 2 moves to slot 1.
		 */
		public void moveItemUp(int index) {
			if (index > 0) {
				T t = viewHolders.remove(index);
				viewHolders.add(index - 1, t);
			}
		}
		
		public void moveItemDown(int index) {
			if (index < getCount() - 1) {
				T t = viewHolders.remove(index);
				viewHolders.add(index + 1, t);
			}
		}
		
		public int getViewType(int position) {
			return 0;
		}
		
		public void notifyDataSetChanged() {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					lv.revalidate();					
				}
			});
		}
	}
	
	private Adapter<? extends ViewHolder> adapter;

	private final JPanel panel;
	
	private final GridBagConstraints ic;
	
	public ListView() {
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        getVerticalScrollBar().setUnitIncrement(16);
        panel = new JPanel(new GridBagLayout());
        setViewportView(panel);
        
        // Filler panel that stays last and takes up the remaining space
        GridBagConstraints gbc_innerListPanel = new GridBagConstraints();
        gbc_innerListPanel.weighty = 1;
        gbc_innerListPanel.weightx = 1;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, and weighty 1 lets this filler take up
        // the spare height, which keeps the rows packed at the top.
        gbc_innerListPanel.gridwidth = 0;
        panel.add(new JPanel(), gbc_innerListPanel);
        
        ic = new GridBagConstraints();
		ic.gridwidth = GridBagConstraints.REMAINDER;
		ic.weightx = 1;
	}
	
	public void setAdapter(Adapter<? extends ViewHolder> adapter) {
		this.adapter = adapter;
		this.adapter.setListView(this);
	}
	
	public Adapter<? extends ViewHolder> getAdapter() {
		return adapter;
	}
	
	@Override
	public void revalidate() {
		// Calls made before setAdapter skip the rebuild and only revalidate the scroll pane.
		if (adapter != null) {
			// Remove all rows, keeping only the filler panel
			while (panel.getComponentCount() > 1) panel.remove(0);
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.addViewHolder(i);
				adapter.bindViewHolder(i);
			}
			// Drops holders past the new count from the tail; for example, a count that goes from
			// 5 to 3 removes holders 4 and then 3.
			while (adapter.viewHolders.size() > adapter.getCount()) {
				adapter.viewHolders.remove(adapter.viewHolders.size()-1);
			}
			// Inserting at index 0 from the last row to the first leaves the rows in position
			// order ahead of the filler.
			for (int i = adapter.getCount() - 1; i >= 0; i--) {
				panel.add(adapter.getViewHolder(i).view, ic, 0);
			}
			panel.repaint();
		}
		super.revalidate();
	}
}
