package com.sshtools.terminal.emulation.events;

/**
 * <p>
 * The <CODE>ViewportListener</CODE> interface should be implemented by
 * classes which need to be notified when the input buffer changes.
 * </p>
 */
public interface ViewportListener {
    /**
     * The character buffer has been changed.
     */
    void characterBufferChanged();

    /**
     * The scroll position of the character buffer has been changed.
     * @param windowBase current window base
     */
    void windowBaseChanged(int windowBase);

    /**
     * The screen has been resized
     * @param columns columns
     * @param rows rows
     * @param forceResize force resize
     */
    void screenResize(int columns, int rows, boolean forceResize);
}
