/*
 * Holds the configuration listeners and the row-blanking loop the buffer classes use to clear.
 * doClear blanks a rectangle row by row through get(). It writes spaces into each character
 * buffer, can also reset attributes and colours, and commits each row. fireBufferDataChange passes
 * every change to all registered listeners.
 */
package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.SGRState;

import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseBufferData implements BufferData {

	public static Logger log = LoggerFactory.getLogger(BaseBufferData.class);

	private List<ConfigurationListener> configurationListeners = new ArrayList<>();

	protected final static CharBuffer EMPTY_CHARS = CharBuffer.allocate(0);
	protected final static IntBuffer EMPTY_ATTRS = IntBuffer.allocate(0);

	@Override
	public final void addConfigurationListener(ConfigurationListener listener) {
		configurationListeners.add(listener);
	}

	@Override
	public final void removeConfigurationListener(ConfigurationListener listener) {
		configurationListeners.remove(listener);
	}

	protected void doClear(int startRow, int startColumn, int columns, boolean affectsAttributes,
			Optional<SGRState> initAttr, int clearEnd) {
		// clearEnd is exclusive, and each row is brought into the used range before it is fetched.
		for (var r = startRow; r < clearEnd; r++) {
			increaseLimitTo(r);

			var buf = get(r);
			var chars = buf.getCharacters();

			// Both ends are code-point offsets, so a column holding a surrogate pair is blanked as
			// two chars. For example, columns 3..5 of plain text replace chars 3..5.
			var charOffset = Character.offsetByCodePoints(chars, 0, startColumn);
			var endOffset = Character.offsetByCodePoints(chars, 0, startColumn + columns);
			var replaceLen = endOffset - charOffset;

			chars.put(charOffset, getBlankLine(), 0, replaceLen);
			if (affectsAttributes) {
				var foreground = buf.getRGBForeground();
				var background = buf.getRGBBackground();
				var underline = buf.getRGBUnderline();
				var attrs = buf.getAttributes();
				// Without initAttr, the defaults are written from startColumn to the end of the
				// buffer, not just columns wide. With initAttr, exactly columns entries take the
				// SGR values.
				if (initAttr.isEmpty()) {
					attrs.put(startColumn, getDefaultAttributes(), 0, attrs.remaining() - startColumn);
					foreground.put(startColumn, getDefaultAttributes(), 0, foreground.remaining() - startColumn);
					background.put(startColumn, getDefaultAttributes(), 0, background.remaining() - startColumn);
					underline.put(startColumn, getDefaultAttributes(), 0, underline.remaining() - startColumn);
				} else {
					var sgr = initAttr.get();
					for (int q = 0; q < columns; q++) {
						attrs.put(q + startColumn, sgr.attributes());
						foreground.put(q + startColumn, sgr.rgbForeground());
						background.put(q + startColumn, sgr.rgbBackground());
						underline.put(q + startColumn, sgr.rgbUnderline());
					}
				}
			}

			buf.commit();
		}
	}

	protected final void fireBufferDataChange(ConfigurationChange... changes) {
		// Walks the list backwards, so the listener added last hears first, and a listener may
		// remove itself during the callback without causing the others to be skipped.
		for (var i = configurationListeners.size() - 1; i >= 0; i--) {
			configurationListeners.get(i).configurationChanged(this, changes);
		}
	}
}
