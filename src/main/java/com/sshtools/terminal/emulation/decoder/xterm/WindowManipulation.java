/*
 * Carries out xterm window operations (CSI Ps ; ... t) through the display's window manager, and
 * writes replies for the report requests. The parameter list is read as a run of operations. An
 * operation that takes arguments reads them with ++i, so the loop moves on to the parameter after
 * its last argument. With no window manager the sequence is logged and dropped; either way the
 * result is HANDLED.
 */
package com.sshtools.terminal.emulation.decoder.xterm;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowManipulation extends AbstractDecoder {

	public static Logger LOG = LoggerFactory.getLogger(WindowManipulation.class);

	public WindowManipulation() {
		super(TState.CSI, 't');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> screen, DecoderState state, Decoder.Key key) {
		var handler = screen.getDisplay().getWindowManager();
		if (handler == null)
			LOG.warn("Received window management sequence, but not window handler set on terminal display.");
		else {
			// One try covers the whole walk, so a failing handler call or a missing argument logs
			// a warning and abandons the rest of the sequence, which is still reported as handled.
			try {
				// Example: for 3;10;20;5, i=0 reads 3 and moves to 10,20, leaving i at 2; the loop
				// step then reads 5 at i=3 and raises the window.
				for (int i = 0; i <= state.counter(); i++) {
					int val = state.get(i);
					switch (val) {
					case 1:
						handler.deiconify();
						break;
					case 2:
						handler.iconify();
						break;
					case 3:
						handler.move(state.get(++i), state.get(++i));
						break;
					case 4:
						// The host sends height then width
						var height = state.get(++i);
						// resize takes width first, so the height read before is passed second;
						// case 8 swaps rows and columns the same way.
						handler.resize(state.get(++i), height);
						break;
					case 5:
						handler.raise();
						break;
					case 6:
						handler.lower();
						break;
					case 7:
						handler.refresh();
						break;
					case 8:
						// The host sends rows then columns
						var rows = state.get(++i);
						handler.resizeText(state.get(++i), rows);
						break;
					case 9:
						// The second parameter chooses restore or which maximize flags to pass;
						// other values are consumed and do nothing.
						switch (state.get(++i)) {
						case 0:
							handler.restore();
							break;
						case 1:
							handler.maximize(true, true);
							break;
						case 2:
							handler.maximize(false, true);
							break;
						case 3:
							handler.maximize(true, false);
							break;
						}
						break;
					case 10:
						switch (state.get(++i)) {
						case 0:
							handler.setFullScreen(false);
							break;
						case 1:
							handler.setFullScreen(true);
							break;
						case 2:
							handler.setFullScreen(!handler.isFullScreen());
							break;
						case 3:
							handler.maximize(true, false);
							break;
						}
						break;
					case 11:
						if (handler.isIconified())
							screen.reply().csi().num(2).ch('t').write();
						else
							screen.reply().csi().num(1).ch('t').write();
						break;
					case 13:
						screen.reply().csi().num(3).sep().num(handler.getWindowPosition()[0]).sep()
								.num(handler.getWindowPosition()[1]).ch('t').write();
						break;
					case 14:
						int[] ws = handler.getWindowSize();
						// Index 1 of the size array is sent before index 0, the same order the
						// screen and text size reports below use.
						screen.reply().csi().num(4).sep().num(ws[1]).sep().num(ws[0]).ch('t').write();
						break;
					case 15:
						int[] ss = handler.getScreenSizePixel();
						screen.reply().csi().num(5).sep().num(ss[1]).sep().num(ss[0]).ch('t').write();
						break;
					case 16:
						screen.reply().csi().num(6).sep().num(screen.getDisplay().getCharacterHeight()).sep()
								.num(screen.getDisplay().getCharacterWidth()).ch('t').write();
						break;
					case 18:
						int[] ts = handler.getTextSize();
						screen.reply().csi().num(8).sep().num(ts[1]).sep().num(ts[0]).ch('t').write();
						break;
					case 19:
						// With a status line, the columns are the wider of the two and the rows
						// are added together. For an 80x24 text area and an 80x1 status line the
						// reply is CSI 9;25;80 t.
						int[] sts = handler.getTextSize();
						var status = screen.getStatusLineDisplay();
						if (status != null)
							sts = new int[] { Math.max(sts[0], status.getViewport().getColumns()),
									sts[1] + status.getViewport().getRows() };
						screen.reply().csi().num(9).sep().num(sts[1]).sep().num(sts[0]).ch('t').write();
						break;
					case 20:
						screen.reply().esc().ch(']').ch('L').str(reportable(handler.getWindowIcon())).st().write();
						break;
					case 21:
						screen.reply().esc().ch(']').ch('l').str(reportable(handler.getWindowTitle())).st().write();
						break;
					case 22:
						switch (state.get(++i)) {
						case 0:
							screen.getIcons().add(handler.getWindowIcon());
							screen.getTitles().add(handler.getWindowTitle());
							break;
						case 1:
							screen.getIcons().add(handler.getWindowIcon());
							break;
						case 2:
							screen.getTitles().add(handler.getWindowTitle());
							break;
						}
						// Each list is trimmed by removing index 0 until at most 50 entries
						// remain.
						while (screen.getIcons().size() > 50)
							screen.getIcons().remove(0);
						while (screen.getTitles().size() > 50)
							screen.getTitles().remove(0);
						break;
					case 23:
						switch (state.get(++i)) {
						case 0:
							// A pop only happens when the list is not empty, so an unmatched
							// restore leaves the icon and title unchanged.
							if (!screen.getIcons().isEmpty())
								handler.setWindowIcon(screen.getIcons().pop());
							if (!screen.getTitles().isEmpty())
								screen.setWindowTitle(screen.getTitles().pop());
							break;
						case 1:
							if (!screen.getIcons().isEmpty())
								handler.setWindowIcon(screen.getIcons().pop());
							break;
						case 2:
							if (!screen.getTitles().isEmpty())
								screen.setWindowTitle(screen.getTitles().pop());
							break;
						}
						break;
					case 24:
					case 25:
					case 36:
					case 41:
					case 42:
					case 48:
					case 52:
					case 53:
					case 72:
					case 144:
						// The value itself becomes the new row count and the current page width is
						// kept, so 36 resizes to 36 rows.
						screen.setScreenSize(screen.getPage().data().getWidth(), state.get(i), true);
						break;
					}
				}
			} catch (Exception e) {
				LOG.warn("Window operation failed.", e);
			}
		}
		return DecodeResult.HANDLED;
	}

	/**
	 * Removes every ISO control character so that none appears inside the reply; null is returned
	 * as null.
	 */
	private static String reportable(String text) {
		if (text == null)
			return null;
		var b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isISOControl(c))
				b.append(c);
		}
		return b.toString();
	}

}
