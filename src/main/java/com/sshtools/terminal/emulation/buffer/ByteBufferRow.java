/*
 * Stores one terminal row in a single byte buffer laid out by Part: per-cell chars, attributes and
 * background, foreground and underline colours, followed by the row limit, a marker byte and a
 * line attribute byte. Typed views over each section are sliced on first use, cached, and reset to
 * position 0 on each get; the int views are sized for the allocated width but limited to the
 * buffer's current width. set and the three-argument setCharacters change the views and then call
 * commit, which raises the stored row limit to the cells the views cover. The limit, marker and
 * line attribute byte are read once and cached in fields, and their setters write through to the
 * buffer.
 */
package com.sshtools.terminal.emulation.buffer;

import com.sshtools.terminal.emulation.Buffers;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.IntBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses choose the allocated width, and every Part offset is computed from it.
 */
public abstract class ByteBufferRow implements LineData {

	public static Logger log = LoggerFactory.getLogger(ByteBufferRow.class);

	/**
	 * A cell's char slot holds two chars, room for a surrogate pair, so char counts are divided by
	 * this to give cells.
	 */
	public static final int CHARS_PER_CODEPOINT = 2;

	public static final int BYTES_PER_CODEPOINT = 4;

	/**
	 * Sections of the row buffer in declaration order; cell parts take size bytes per cell, the
	 * others take size bytes once. For width 80 the total is 5 × 320 + 4 + 1 + 1 = 1606 bytes.
	 */
	public enum Part {
		CHARACTERS(true, 4),
		ATTRIBUTES(true, 4),
		RGB_BACKGROUND(true, 4),
		RGB_FOREGROUND(true, 4),
		RGB_UNDERLINE(true, 4),
		LIMIT(false, 4),
		MARKER(false, 1),
		MASK(false, 1);
		
		private boolean cellAttr;
		private int size;
		
		public static int bytes(int width) {
			var i = 0;
			for(var p : values())
				i += p.sizeInBytes(width);
			return i;
		}
		
		Part(boolean cellAttr, int size) {
			this.cellAttr = cellAttr;
			this.size = size;
		}
		
		public int cellSize() {
			return this.size; 
		}
		
		/**
		 * Sums the sizes of the parts declared before this one, so reordering the constants moves
		 * the layout. For width 80, ATTRIBUTES starts at 320, LIMIT at 1600 and MASK at 1605.
		 */
		public int offset(int width) {
			var parts = values();
			var off = 0;
			for(var i = 0 ; i < parts.length && parts[i] != this; i++)	{
				off += parts[i].sizeInBytes(width);
			}
			return off;
		}
		
		public int sizeInBytes(int width) {
			if(cellAttr)
				return width * size;
			else
				return size;
		}
	}

	private IntBuffer attributes;

	private BufferData buffer;

	private CharBuffer characters;
	
	private final ByteBuffer data;

	/**
	 * Each flag is set once its value has been read from or written to the buffer, after which the
	 * cached field is used instead.
	 */
	private boolean haveLimit;
    private boolean haveMarker;
    private boolean haveMask;

	private int limit;

    private int row;

    private boolean marker;

    private byte mask;
	
    private IntBuffer rgbBackground;
	private IntBuffer rgbForeground;
	private IntBuffer rgbUnderline;
	
	/**
	 * The given buffer must hold at least byteSize() bytes laid out as Part describes.
	 */
	public ByteBufferRow(int row, BufferData buffer, ByteBuffer data) {
		this.row = row;
		this.data = data;
		this.buffer = buffer; 

	}

	public ByteBufferRow(BufferData buffer) {
		this.buffer = buffer; 
		// buffer is assigned first because byteSize() asks the subclass for the allocated width,
		// which may read it; data is a read-only view of the new allocation.
		data = Buffers.allocateDefault(byteSize()).asReadOnlyBuffer();
	}
	
	protected ByteBuffer getData() {
		return data;
	}

	@Override
	public final void setCharacters(int col, CharBuffer characters) {
		// The length defaults to the cells from col to the maximum width.
		setCharacters(col, getBufferData().getMaximumWidth() - col, characters);
	}

	@Override
	public final void setCharacters(int col, int len, CharBuffer characters) {

		final CharBuffer buf = getCharacters();

		/* First we must find where the characters should be stored. */
		final int startOffset = Character.offsetByCodePoints(buf, 0, col);

		// Number of code points in the incoming characters, at most the requested length. As a
		// char sequence the buffer is indexed from its position.
		final int incomingCodepoints = Math.min(len, Character.codePointCount(characters,
				0, characters.length()));

		// Number of chars to copy, bounded by the remaining input and the requested length.
		final int incomingLen = Character.offsetByCodePoints(characters, 0, incomingCodepoints);

		/* Find where the new content ends in the existing row. */
		final int endOffset = Character.offsetByCodePoints(buf, startOffset,
				incomingCodepoints);

		// The cells after the new content move by the chars it takes more (or less) than the
		// cells it replaces, as far as the view's limit.
		final int shiftAmount = startOffset + incomingLen - endOffset;
		// The shift is in chars. Example: replacing two BMP cells at column 3 with "a" plus a
		// surrogate pair gives startOffset 3, incomingLen 3, endOffset 5 and a shift of +1, so the
		// tail from char 5 moves to char 6 and its last char falls off at the limit.
		if (shiftAmount != 0) {
			buf.put(endOffset + shiftAmount, buf, endOffset, buf.limit() - endOffset - Math.max(shiftAmount, 0));
		}

		// Reads from the source's own position, matching how the counts above were taken.
		buf.put(startOffset, characters, characters.position(), incomingLen);
		
		commit();
	}

	@Override
	public final void set(int col, int cp, int attr, int fg, int bg, int ul) {

		final CharBuffer chars = getCharacters();
		// clear() widens the char view to its whole capacity, so the shift below reaches the end
		// of the allocated row rather than the visible width.
		chars.clear();

		// Cells are found by walking code points, so the cost grows with col.
		final int thisOffset = Character.offsetByCodePoints(chars, 0, col);
		final int thisCp = Character.codePointAt(chars, thisOffset);
		final int thisLen = Character.charCount(thisCp);
		final int newLen = Character.charCount(cp);

		// The change in chars the cell needs: +1 when a BMP char is replaced by a surrogate pair,
		// -1 the other way round. The rest of the char view, up to its limit, moves by that.
		final int diff = newLen - thisLen;
		// Shrinking moves the tail left by one char; growing moves it right and shortens the copy
		// by diff to stay inside the limit, dropping the last char.
		if(diff < 0) {
			chars.put(thisOffset + diff + thisLen, chars, thisOffset + thisLen, chars.limit() - thisOffset - thisLen);
		}
		else if(diff > 0) {
			chars.put(thisOffset + diff + thisLen, chars, thisOffset + thisLen, chars.limit() - thisOffset - thisLen - diff);
		}
		// Writes the new code point at the cell's start, then rewinds so later readers start at
		// char 0.
		chars.position(thisOffset);
		chars.put(Character.toChars(cp));
		chars.rewind();

		final IntBuffer attrs = getAttributes();
		// clear() lifts the limit to the allocated width for this absolute put.
		attrs.clear();
		attrs.put(col, attr);

		final IntBuffer bgs = getRGBBackground();
		bgs.put(col, bg);

		final IntBuffer fgs = getRGBForeground();
		fgs.clear();
		fgs.put(col, fg);

		final IntBuffer uls = getRGBUnderline();
		uls.clear();
		uls.put(col, ul);
		
		commit();
	}

	public final int byteSize() {
		return Part.bytes(getAllocatedWidth());
	}

	/**
	 * Every Part offset and view size depends on this, so it must agree with how the data buffer
	 * was laid out.
	 */
	public abstract int getAllocatedWidth();

	@Override
	public final IntBuffer getAttributes() {
		// The slice shares the row's bytes, so writes through the view change the row.
		if (attributes == null) {
			var maxWidth = getAllocatedWidth();
			attributes = data.slice(Part.ATTRIBUTES.offset(maxWidth), Part.ATTRIBUTES.sizeInBytes(maxWidth)).asIntBuffer();
		}
		// Callers see only the visible cells, while the view's capacity covers the allocated
		// width.
		attributes.limit(getBufferData().getWidth());
		attributes.position(0);
		return attributes;
	}

	@Override
	public final CharBuffer getCharacters() {
		if (characters == null) {

			final int maximumWidth = getAllocatedWidth();
			final int off = Part.CHARACTERS.offset(maximumWidth); 
			final int sz = Part.CHARACTERS.sizeInBytes(maximumWidth);
			characters = data.slice(off, sz).asCharBuffer();
		}

		// Blank-filling writes to the char view, so it is skipped when the buffer's default
		// attribute view is read-only.
		if (!this.buffer.getDefaultAttributes().isReadOnly()) {
			checkBufferLimit();
		}
		// Unlike the int views, the limit is left to checkBufferLimit, which sets it to the whole
		// allocated row in chars.
		characters.position(0);
		return characters;
	}

	@Override
    public final int getLimit() {
        // Reads the 4-byte int at the LIMIT offset once; later calls return the cached value until
        // setLimit changes it.
        if(!haveLimit) {
            final int offset = Part.LIMIT.offset(getAllocatedWidth());
            limit = data.getInt(offset);
            haveLimit = true;
        }
        return limit;
    }

	@Override
	public final byte getLineAttributes() {
        if (!haveMask) {
            mask = data.get(Part.MASK.offset(getAllocatedWidth()));
            haveMask = true;
        }
        return mask;
	}

	@Override
	public final IntBuffer getRGBBackground() {
		if (rgbBackground == null) {
			var maxWidth = getAllocatedWidth();
			rgbBackground = data.slice(Part.RGB_BACKGROUND.offset(maxWidth), Part.RGB_BACKGROUND.sizeInBytes(maxWidth)).asIntBuffer();
		}
		rgbBackground.position(0);
		rgbBackground.limit(getBufferData().getWidth());
		return rgbBackground;
	}

	@Override
	public final IntBuffer getRGBForeground() {
		if (rgbForeground == null) {
			var maxWidth = getAllocatedWidth();
			rgbForeground = data.slice(Part.RGB_FOREGROUND.offset(maxWidth), Part.RGB_FOREGROUND.sizeInBytes(maxWidth)).asIntBuffer();
		}
		rgbForeground.limit(getBufferData().getWidth());
		rgbForeground.position(0);
		return rgbForeground;
	}

	@Override
	public final IntBuffer getRGBUnderline() {
		if (rgbUnderline == null) {
			var maxWidth = getAllocatedWidth();
			rgbUnderline = data.slice(Part.RGB_UNDERLINE.offset(maxWidth), Part.RGB_UNDERLINE.sizeInBytes(maxWidth)).asIntBuffer();
		}
		rgbUnderline.limit(getBufferData().getWidth());
		rgbUnderline.position(0);
		return rgbUnderline;
	}

	@Override
	public final boolean mark() {
        if (!haveMarker) {
            // Any positive byte counts as marked; mark(boolean) writes 1 or 0.
            marker = data.get(Part.MARKER.offset(getAllocatedWidth())) > 0;
            haveMarker = true;
        }
		return marker;
	}

	@Override
	public final void setLineAttributes(byte mask) {
	    this.mask = mask;
	    // Written to both the cache and the buffer, so later reads skip the buffer.
	    this.data.put(Part.MASK.offset(getAllocatedWidth()), mask);
        haveMask = true;
	}

	@Override
	public final void mark(boolean marker) {
	    this.marker = marker;
	    this.data.put(Part.MARKER.offset(getAllocatedWidth()), marker ? (byte)1 : (byte)0);
	    haveMarker = true;
 	}

	public final void setLimit(int limit) {

	    // Compares with the cached field only, writing the buffer just when the value changes.
	    if(this.limit != limit) {

    		// The limit is in cells and may reach the allocated width, not only the visible width.
    		if (limit > getAllocatedWidth()) {
    			throw new IllegalArgumentException(
    					"New row limit would exceed the buffer width.");
    		}

    		if (log.isTraceEnabled()) {
    			log.trace(String.format("Setting buffer row limit to %d", limit));
    		}
    		this.limit = limit;
            // Writes through a 4-byte int view at the LIMIT offset, the same int getLimit reads.
            this.data.slice(Part.LIMIT.offset(getAllocatedWidth()), 4).asIntBuffer().put(limit);
	    }

		haveLimit = true;
	}

	/**
	 * Fills with blank-line chars the cells past the char view's current limit, then widens the
	 * limit to the whole allocated row. Example: allocated width 80 with a limit left at 80 chars
	 * gives was = 40, so chars 80 to 159 are copied from the blank line; a stored row limit of 0
	 * blanks the whole row. The blank line must hold at least maxBufferWidth × 2 chars, else put
	 * throws IndexOutOfBoundsException.
	 */
	private void checkBufferLimit() {
		int maxBufferWidth = getAllocatedWidth();
		
		if(getLimit() == 0) {
			characters.put(0, this.buffer.getBlankLine(), 0, maxBufferWidth * CHARS_PER_CODEPOINT);
		}
		else {
			var was = characters.limit() / CHARS_PER_CODEPOINT;
			if (was < maxBufferWidth || getLimit() == 0) {
				characters.put(was * CHARS_PER_CODEPOINT,
						this.buffer.getBlankLine(), 0,
						(maxBufferWidth - was) * CHARS_PER_CODEPOINT);
			}
		}
		characters.limit(maxBufferWidth * CHARS_PER_CODEPOINT);

	}

	/**
	 * The limit only ever grows here, and only up to the current width: views span more cells
	 * than are shown, and a limit past the width would stop a later widening from blanking the
	 * new columns.
	 */
	public final void increaseRowLimit(int to) {
		// Example: with width 80, a request of 120 becomes 80, and setLimit runs only if the
		// current limit is below 80.
		to = Math.min(to, getBufferData().getWidth());
		if (getLimit() < to)
			setLimit(to);
	}

	@Override
	public final BufferData getBufferData() {
		return buffer;
	}

	@Override
	public final int getAttribute(int col) {
		return getAttributes().get(col);
	}

	@Override
	public final int getCodepoint(int column) {
		var buf = getCharacters();
		// Walks column code points from the start, so a surrogate pair counts as one cell.
		var off = Character.offsetByCodePoints(buf, 0, column);
		return Character.codePointAt(buf, off);
	}

	@Override
	public final void commit() {
		// Only views already created are checked; each reports the cells its limit covers, the
		// char limit halved to cells, and increaseRowLimit caps them at the width.
		if (characters != null) {
			increaseRowLimit(characters.limit() / CHARS_PER_CODEPOINT);
		}

		if (attributes != null) {
			increaseRowLimit(attributes.limit());
		}

		if (rgbBackground != null) {
			increaseRowLimit(rgbBackground.limit());
		}

		if (rgbForeground != null) {
			increaseRowLimit(rgbForeground.limit());
		}

		if (rgbUnderline != null) {
			increaseRowLimit(rgbUnderline.limit());
		}

	}

	@Override
	public void copyFrom(LineData bufferRow) {

		// Source views come back at position 0 with width limits, and each copy below takes the
		// shorter of source and target lengths.
		final CharBuffer characters = bufferRow.getCharacters();
		final IntBuffer attributes = bufferRow.getAttributes();
		final byte lineAttributes = bufferRow.getLineAttributes();
		final IntBuffer background = bufferRow.getRGBBackground();
		final IntBuffer foreground = bufferRow.getRGBForeground();
		final IntBuffer underline = bufferRow.getRGBUnderline();

		final CharBuffer thisCharacters = getCharacters();
		final IntBuffer thisAttributes = getAttributes();
		final IntBuffer thisBackground = getRGBBackground();
		final IntBuffer thisForeground = getRGBForeground();
		final IntBuffer thisUnderline = getRGBUnderline();

		getCharacters().put(0, characters, 0,
				Math.min(characters.remaining(), thisCharacters.remaining()));
		getAttributes().put(0, attributes, 0,
				Math.min(attributes.remaining(), thisAttributes.remaining()));
		// Writes through to this row's buffer; the marker and row limit are not copied, and commit
		// is not called here.
		setLineAttributes(lineAttributes);
		getRGBBackground().put(0, background, 0,
				Math.min(background.remaining(), thisBackground.remaining()));
		getRGBForeground().put(0, foreground, 0,
				Math.min(foreground.remaining(), thisForeground.remaining()));
		getRGBUnderline().put(0, underline, 0,
				Math.min(underline.remaining(), thisUnderline.remaining()));
	}

	@Override
	public final String asString() {
		// The slice ends at the char offset of the width-th code point, so with width 80 and one
		// surrogate pair the string has 81 chars.
		CharBuffer slice = getCharacters().slice(0, Character.offsetByCodePoints(getCharacters(), 0, getBufferData().getWidth()));
		return slice.toString();
	}

    @Override
    public final int getRow() {
        return row;
    }

}
