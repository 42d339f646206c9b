/*
 * Stores every row in one ByteBuffer supplied by the subclass, at a fixed byte stride per row
 * taken from the maximum width, so row n starts at n × bytesPerRow(). get slices one row out of
 * that buffer, and the subclass wraps the slice as LineData. Character and attribute edits go
 * through that view and end with commit(). copy moves whole blocks of rows with a single bulk put
 * after clamping them to the region and raising the limit. A width change replaces the shared
 * empty row and pads the rows in use out to the new width.
 */
package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.SGRState;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.text.MessageFormat;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractByteBufferData extends AbstractBufferData {
	
	private static Logger log = LoggerFactory.getLogger(AbstractByteBufferData.class);
	
	/**
	 * Built for the current width and replaced in onWidthChange.
	 */
	private ByteBufferRow emptyRow;

	protected AbstractByteBufferData() {
		emptyRow = new FixedByteBufferRow(this);
	}
	
	@Override
	public LineData emptyRow() {
		return emptyRow;
	}

	@Override
	protected final void resizeBuffer(int was, int size) {
		onResizeBuffer(was, size);
	}

	protected abstract void onResizeBuffer(int was, int size);

	@Override
	public LineData get(int row) {
		// Bad indexes are rejected before increaseLimitTo can extend the limit to them.
		checkRow(row);
		increaseLimitTo(row);
		try {
			var buffer = getBuffer(row);
			return createLineData(row, buffer);
		} catch (IndexOutOfBoundsException iobe) {
			throw new IllegalArgumentException(MessageFormat.format("Row {0} is beyond size of {1}", row, getSize()),
					iobe);
		}
	}

	protected abstract LineData createLineData(int row, ByteBuffer buffer);

	@Override
	public void deleteCharacters(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {

		if(log.isDebugEnabled()) {
			log.debug(String.format("Deleting %d characters on row %d from column %d. Affects attributes: %s, Attributes: %s",
				len, row, col, affectAttributes, attr, null));
		}
		
		increaseLimitTo(row);

		var buf = get(row);
		var chars = buf.getCharacters();

		// Move the characters left by len
		var off = Character.offsetByCodePoints(chars, 0, col);
		var width = getWidth();
		var srcOffset = Character.offsetByCodePoints(chars, off, len);
		var rowEndOffset = Character.offsetByCodePoints(chars, 0, width);

		// Offsets are in code points, so a surrogate-pair column spans two chars. For example, col
		// 2, len 3 and width 10 in plain text give off 2, srcOffset 5 and rowEndOffset 10, so
		// chars 5..9 move onto 2..6 and chars 7..9 are blanked.
		var charscount = rowEndOffset - srcOffset;
		var colEndOffset = off + charscount;

		chars.put(off, chars, srcOffset, charscount);
		chars.put(colEndOffset, getBlankLine(), 0, rowEndOffset - colEndOffset);

		if (affectAttributes) {
			var defattrs = getDefaultAttributes();
			var attrcount = col + len;
			var attrlen = width - attrcount;

			var attrs = buf.getAttributes();
			var attrscount = attrs.limit() - col - len;
			// Attribute and colour buffers are indexed by column, not by char offset, and each
			// shifts left by len.
			attrs.put(col, attrs, col + len, attrscount);

			var fg = buf.getRGBForeground();
			var fgcount = fg.limit() - col - len;
			fg.put(col, fg, col + len, fgcount);

			var bg = buf.getRGBBackground();
			var bgcount = fg.limit() - col - len;
			bg.put(col, bg, col + len, bgcount);

			var ul = buf.getRGBUnderline();
			var ulcount = ul.limit() - col - len;
			ul.put(col, ul, col + len, ulcount);

			// Columns from col + len to the row end take the given SGR values, or the zero
			// defaults when none is given.
			if (attr.isPresent()) {
				var aa = attr.get();
				var aval = aa.attributes();
				var fgval = aa.rgbForeground();
				var bgval = aa.rgbBackground();
				var ulval = aa.rgbUnderline();
				// TODO can do better than this?
				for (int i = attrcount; i < width; i++) {
					attrs.put(i, aval);
					fg.put(i, fgval);
					bg.put(i, bgval);
					ul.put(i, ulval);
				}

			} else {
				fg.put(attrcount, defattrs, 0, attrlen);
				bg.put(attrcount, defattrs, 0, attrlen);
				ul.put(attrcount, defattrs, 0, attrlen);
				attrs.put(attrcount, defattrs, 0, attrlen);
			}
		}
		// Ends the edit through the LineData view, as every row-changing method here does.
		buf.commit();
	}

	@Override
	public void insertSpaces(int row, int col, int len, boolean affectAttributes, Optional<SGRState> attr) {
		increaseLimitTo(row);

		var buf = get(row);
		var chars = buf.getCharacters();
		var str = chars.toString();

		// Move the characters right by len
		var off = str.offsetByCodePoints(0, col);
		// Moves chars right by len, so the last len chars fall off the end, and the gap at off is
		// then filled from the blank line.
		chars.put(off + len, chars, off, chars.limit() - off - len);
		chars.put(off, getBlankLine(), 0, len);

		if (affectAttributes) {
			var attrs = buf.getAttributes();
			// Each attribute and colour buffer shifts right by len in the same way, and the gap
			// takes the default zeros.
			attrs.put(col + len, attrs, col, attrs.limit() - col - len);
			attrs.put(col, getDefaultAttributes(), 0, len);

			var fg = buf.getRGBForeground();
			fg.put(col + len, fg, col, fg.limit() - col - len);
			fg.put(col, getDefaultAttributes(), 0, len);

			var bg = buf.getRGBBackground();
			bg.put(col + len, bg, col, bg.limit() - col - len);
			bg.put(col, getDefaultAttributes(), 0, len);

			var ul = buf.getRGBUnderline();
			ul.put(col + len, ul, col, ul.limit() - col - len);
			ul.put(col, getDefaultAttributes(), 0, len);
		}
		buf.commit();
	}

	@Override
	public int copy(int src, int dest, int len, final int start, final int end) {
		// Returns the number of rows actually copied, which is 0 when nothing moves.
		if (src == dest)
			return 0;

		/* Use user space addresses */
		var diff = src - dest;
		// If the source starts before the region, both ends move forward by the same amount so the
		// offset between them is kept. For example, src 5, dest 3 and start 5 become src 7 and
		// dest 5.
		if (src < start + diff) {
			var destDiff = start + diff - src;
			dest += destDiff;
			src = start + diff;
		}
		// If the block is too big, truncate it
		if (src + len > end)
			len = end - src;

		if (dest < start)
			dest = start;
		// If the block is too big, truncate it
		if (dest + len > end)
			len = end - dest;

		// Increase size, up to the maximum size if appropriate
		var sl = checkLengthLimit(src, len);
		var dl = checkLengthLimit(dest, len);
		// Both ends are trimmed against the maximum size and may raise the limit; the smaller
		// count is the one copied.
		var rows = Math.min(sl, dl);

		if (rows < 1)
			return 0;

		var buf = getBuffer();
		var destOffset = rowToOffset(dest);
		var srcOffset = rowToOffset(src);
		var srcEndOffset = rowToOffset(src + rows);
		// One bulk put on the shared backing buffer moves the bytes of all the rows at once.
		buf.put(destOffset, buf, srcOffset, srcEndOffset - srcOffset);
		return rows;
	}

	private int rowToOffset(int row) {
		// The stride uses the maximum width rather than the current one, so a width change does
		// not move rows within the buffer.
		return bytesPerRow() * row;
	}

	@Override
	protected void onWidthChange(int oldWidth, int newWidth) {
		/* Instance must be re-created on resize so it is the correct underlying 
		 * size. If the size of the source is smaller, and there is more data  
		 * to copy, there is an exception
		 */
		emptyRow = new FixedByteBufferRow(this);
		
		// Only growth pads. Rows in use whose limit is below the new width get columns
		// oldWidth..newWidth-1 cleared.
		if(newWidth > oldWidth) {
			/* Need to make sure lines are long enough. This is because 
			 * String.getChars() used to update the character buffers calls
			 * offsetByCodePoints() an that counts a SPACE as one code point even
			 * on lines where the character wasn't explicitly set.
			 */
			for (int i = 0; i < getLimit(); i++) {
				var r = get(i);
				if(r.getLimit() < newWidth) {
					clear(i, 1, oldWidth, newWidth - oldWidth);
				}
				
			}
		}
		
		
	}

	protected int bytesPerRow() {
		return ByteBufferRow.Part.bytes(getMaximumWidth());
	}

	protected void checkRow(int row) {
		// When this returns -1, only negative rows are rejected.
		var max = getDefaultMaximumSize();
		if (row < 0)
			throw new IllegalArgumentException(
					String.format("Invalid row index %d in the current max buffer size %d (current %d)", row, max,
							getSize()));
		if (max != -1 && row >= max)
			throw new IllegalArgumentException(
					String.format("Row %d is greater than the current max buffer size %d (current %d)", row, max,
							getSize()));
	}

	protected void checkRows(int row, int l) {
		checkRow(row);
		// Checks the first and last row of a block of l rows.
		checkRow(row + l - 1);
	}

	protected abstract ByteBuffer getBuffer();

	private ByteBuffer getBuffer(int row) {
		// A view onto one row's bytes that shares its content with the backing buffer.
		return getBuffer().slice(rowToOffset(row), bytesPerRow());
	}

	private int checkLengthLimit(int row, int len) {
		// No cap (-1) becomes Integer.MAX_VALUE, so the trim never applies. For example, cap 100,
		// row 95 and len 10 give 5 and raise the limit to 100 if it is lower.
		var max = getMaximumSize(-1) == -1 ? Integer.MAX_VALUE : getMaximumSize(-1);
		var end = row + len;
		if (max != -1 && end > max) {
			len -= end - max;
			if (len < 1)
				return 0;
			end = max;
		}

		// Raising the limit through setLimit clears the newly used rows and may grow the size.
		if (end > getLimit())
			setLimit(end);

		return len;
	}

}
