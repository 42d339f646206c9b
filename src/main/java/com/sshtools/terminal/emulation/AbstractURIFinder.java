package com.sshtools.terminal.emulation;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the searching for and clicking on URIs when the mouse moves over the
 * component.
 * <p>
 * When a matching URI is found, the current cursor is changed to a hand cursor
 * by calling the {@link #showLinkCursor()} method, and the
 * {@link URIHandler#entered(URI)} is called. When the cursor moves off the URI
 * the normal cursor is returned (by calling the
 * {@link #returnToNormalCursor()} method) and the
 * {@link URIHandler#exited(URI)} method is called.
 * <p>
 * In order to implement this class correctly, you must call the
 * {@link #mouseMovedOverComponent(int, int)} and
 * {@link #mouseEnteredComponent(int, int)} with the current cursor coordinates,
 * typically from the underlying toolkits associated functions.
 * <p>
 * You must also implement {@link #showLinkCursor()} and
 * {@link #returnToNormalCursor()} in order to change the underlying toolkits
 * cursor
 */
public abstract class AbstractURIFinder implements TerminalBufferListener {

	static public Log log = LogFactory.getLog(AbstractURIFinder.class);
	
	protected VDUBuffer<? extends VDUDisplay<?>> emulation;
	
	protected int delay = 300;

	private int x;
	private int y;
	
	private java.net.URI uri;
	private int scolLast;
	private int srowLast;
	private int ecolLast;
	private int erowLast;
	
	/**
	 * The original attributes of the highlighted cells, in row-major order. clearUri restores them
	 * in the same order.
	 */
	private List<Integer> lastBuf = new ArrayList<Integer>();
	
	private URIHandler clickHandler;

	/**
	 * True while foundUri alters the buffer, so the characterBufferChanged events it causes itself
	 * do not clear the new highlight.
	 */
	private boolean adjusting = false;

	public AbstractURIFinder(VDUBuffer<? extends VDUDisplay<?>> emulation, URIHandler uriHandler) {
		this.emulation = emulation;
		this.clickHandler = uriHandler;
		emulation.addTerminalBufferListener(this);
	}
	
	public void dispose() {
		emulation.removeTerminalBufferListener(this);
	}

	/**
	 * Called by implementations when the mouse pointer moves over the terminal
	 * component.
	 * 
	 * @param mx
	 * @param my
	 */
	protected void mouseMovedOverComponent(int mx, int my) {
		this.x = mx;
		this.y = my;
	}

	/**
	 * Uses the last stored pointer position. Negative coordinates mean the pointer has left, and
	 * the method then returns without clearing anything. All buffer access happens under the
	 * buffer lock.
	 */
	protected void checkForUri() {
		synchronized (emulation.getBufferLock()) {
			if (x < 0) {
				return;
			}
			if (y < 0) {
				return;
			}
			int row = emulation.getDisplay().getRowForY(y);
			int col = emulation.getDisplay().getColumnForX(x);
			char[][] charArray = emulation.getCharacterBuffer();
			if (row >= 0 && row < emulation.getBufferSize()) {
				if (col >= 0 && col < emulation.getWidth()) {
					var textBefore = new StringBuilder();
					int scol = col;
					int srow = row;
					char[] buf = charArray[srow];
					// Scans backward from the pointer cell, stepping by character width and
					// wrapping to the end of the previous row. The text counts as a URI only if
					// this part, which includes the pointer cell, contains "://".
					while (isUriChar(buf[scol]) && srow >= 0) {
						textBefore.insert(0, buf[scol]);
						scol -= emulation.getDisplay().getCharacterColumns(buf[scol]);
						if (scol < 0) {
							if (--srow >= 0) {
								buf = charArray[srow];
							}
							scol = emulation.getColumns() - 1;
						}
					}
					String textBeforeStr = textBefore.toString();
					if (textBeforeStr.indexOf("://") != -1) {
						// Scans forward from the next column, wrapping onto following rows. It
						// stops at the first non-URI character or at the end of the buffer.
						int ecol = col + 1;
						int erow = row;
						buf = charArray[erow];
						/* Collect the rest of the URI, wrapping onto following rows */
						while (true) {
							if (ecol >= buf.length) {
								ecol = 0;
								if (++erow >= emulation.getBufferSize()) {
									break;
								}
								buf = charArray[erow];
							}
							if (!isUriChar(buf[ecol])) {
								break;
							}
							textBefore.append(buf[ecol]);
							ecol += emulation.getDisplay().getCharacterColumns(buf[ecol]);
						}
						try {
							// scol+1 is used because the backward scan stops one cell before the
							// first URI character. Text that is not valid URI syntax falls through
							// to clearUri().
							foundUri(srow, scol + 1, erow, ecol, new java.net.URI(textBefore.toString()));
							return;
						} catch (URISyntaxException e) {
						}
					}
				}
			}

			clearUri();
		}
	}

	private void clearUri() {

		if (uri != null) {
			// Restores attributes over exactly the range saved in foundUri. That is why the range
			// fields are reset only after this loop.
			Iterator<Integer> it = lastBuf.iterator();
			synchronized (emulation.getBufferLock()) {
				for (int row = srowLast; row <= erowLast; row++) {
					for (int col = row == srowLast ? scolLast : 0; col < (row == erowLast ? ecolLast
							: emulation.getWidth()); col++) {
						emulation.charAttributes[row][col] = it.next();
					}
				}
				// markLine takes rows relative to the window base, while the stored rows are
				// absolute.
				emulation.markLine(srowLast - emulation.getWindowBase(),
						(erowLast - emulation.getWindowBase()) + 1);
			}
			emulation.getDisplay().redraw();
			srowLast = 0;
			scolLast = 0;
			ecolLast = 0;
			erowLast = 0;
			returnToNormalCursor();
			clickHandler.exited(uri);
			lastBuf.clear();
			uri = null;
		}
	}

	/**
	 * Called so that the implementation can return the cursor to the normal (ie. an
	 * I-beam). This method is always called when a valid URI is no longer under
	 * the cursor.
	 */
	protected abstract void returnToNormalCursor();

	/**
	 * Called so that the implementation can change the cursor to a link hand.
	 * This method is always called when a valid URI is found under the mouse
	 * cursor.
	 */
	protected abstract void showLinkCursor();

	private boolean isUriChar(char c) {
		return Character.isDigit(c) || Character.isLetter(c) || "#%;/?:~@&=+$,.-".indexOf(c) != -1;
	}

	private void foundUri(int srow, int scol, int erow, int ecol, java.net.URI uri) {
		// Acts only when the URI or its span has changed, so repeated checks over the same link do
		// not highlight it again.
		if (!Objects.equals(this.uri, uri) || srow != srowLast || scol != scolLast || erow != erowLast
				|| ecol != ecolLast) {
			
			adjusting = true;
			try {
				// Tests the parameter, not the field. The previous highlight is restored before
				// new attributes are saved, so lastBuf never holds already-highlighted values.
				if (uri != null) {
					clearUri();
				}
				
				/* New URI found ? */
				this.uri = uri;
				srowLast = srow;
				scolLast = scol;
				erowLast = erow;
				ecolLast = ecol;
				lastBuf.clear();
				showLinkCursor();
				
				/* Highlight the new URI */
				synchronized (emulation.getBufferLock()) {
					for (int row = srow; row <= erow; row++)
						for (int col = row == srow ? scol : 0; col < (row == erow ? ecol
								: emulation.getWidth()); col++) {
							lastBuf.add(emulation.charAttributes[row][col]);
							// Sets attribute bit 2 on each cell of the link, after its original
							// value is saved.
							emulation.charAttributes[row][col] |= 2;
						}
					emulation.markLine(srow - emulation.getWindowBase(),
							(erow - emulation.getWindowBase()) + 1);
					emulation.getDisplay().redraw();
	
				}
				clickHandler.entered(uri);
			} finally {
				adjusting = false;
			}
		}

	}

	/**
	 * Called by implementations when a mouse button is clicked (released).
	 * <p>
	 * If a valid URI is currently under the mouse cursor, a call will be made
	 * to the registered {@link URIHandler#clicked(URI, int)} method. If no URI is
	 * under the cursor at the time of this call, this method does nothing.
	 * 
	 * @param button
	 * 
	 * @see {@link URIHandler#clicked(URI, int)}
	 */
	protected boolean linkClicked(int button) {
		if (uri != null) {
			try {
				clickHandler.clicked(uri, button);
				return true;
			} catch (Exception e) {
				log.error("Failed to handle URI click.", e);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Called by implementations when a mouse button is pressed.
	 * <p>
	 * If a valid URI is currently under the mouse cursor, a call will be made
	 * to the registered {@link URIHandler#pressed(URI, int)} method. If no URI is
	 * under the cursor at the time of this call, this method does nothing.
	 * 
	 * @param button
	 * 
	 * @see {@link URIHandler#pressed(URI, int)}
	 */
	protected boolean linkPressed(int button) {
		if (uri != null) {
			clickHandler.pressed(uri, button);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called by implementations when a mouse button is released.
	 * <p>
	 * If a valid URI is currently under the mouse cursor, a call will be made
	 * to the registered {@link URIHandler#released(URI, int)} method. If no URI is
	 * under the cursor at the time of this call, this method does nothing.
	 * 
	 * @param button
	 * 
	 * @see {@link URIHandler#released(URI, int)}
	 */
	protected boolean linkReleased(int button) {
		if (uri != null) {
			clickHandler.released(uri, button);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must be called by implementations when the cursor enters the component. This
	 * method must be used in conjunction with the
	 * {@link #mouseMovedOverComponent(int, int)} method in order trigger the
	 * important clearing of the URI currently under the mouse cursor and the
	 * re-acquisition of the new position and any URI under the mouse pointer.
	 */
	protected void mouseEnteredComponent(int mx, int my) {
		this.x = mx;
		this.y = my;
		clearUri();
	}

	/**
	 * Must be called by implementations when the cursor leaves the component. This
	 * method must be used in order trigger the important clearing of the URI
	 * currently under the mouse cursor
	 */
	public void mouseLeftComponent() {
		// Negative coordinates make checkForUri return early. Any highlight stays until the
		// pointer re-enters or the buffer changes.
		x = -1;
		y = -1;
	}

	@Override
	public void characterBufferChanged() {
		// Ignores changes caused by this finder's own highlighting.
		if(!adjusting) {
			clearUri();
		}
	}

	@Override
	public void screenResize(int columns, int lines, boolean locallyChanged) {
	}

	@Override
	public void windowBaseChanged(int windowBase) {
	}

}
