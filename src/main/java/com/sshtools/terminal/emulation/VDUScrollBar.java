package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.events.ScrollListener;

/**
 * C is the toolkit's native widget type, so one abstraction can wrap each UI toolkit's scroll bar.
 */
public interface VDUScrollBar<C> {

	public C getNativeComponent();

	public void addScrollListener(ScrollListener listener);
	
	public void removeScrollListener(ScrollListener listener);

	/**
	 * Gets the current value of the scroll bar
	 * @return the current value of the scrollbar
	 */
	public int getValue();

	/**
	 * Gets the maximum value for the scroll bar
	 * @return the maximum value for the scrollbar
	 */
	public int getMaximum();

	/**
	 * Gets the extent of tha scroll bar
	 * @return the extent of the scroll bar
	 */
	public int getExtent();

	/**
	 * Sets the current value for the scroll bar
	 * @param value the current value for the scrollbar
	 */
	public void setValue(int value);

	/**
	 * Sets all the values for the scroll bar
	 * @param value the current value for the scrollbar
	 * @param visible the size of the scrollbar thumb
	 * @param min the minimum value for the scroll bar
	 * @param max the maximum value for the scroll bar
	 */
	public void setValues(int value, int visible, int min, int max);

	/**
	 * Get the amount to increment scrollbar per unit - i.e. arrow click is based on this
	 * @return increment
	 */
	public int getUnitIncrement();
	

}
