/*
 * Holds a terminal's colour state and turns packed SGR attribute bits plus colour values into
 * concrete colours. The state is a 16-entry and a 256-entry palette loaded from bundled data
 * files, plus the default foreground, background, cursor, mouse, bold and invert colours. Each
 * instance keeps working palettes and a separate set of default palettes captured at construction,
 * which reset() clones back in. Most setters notify registered listeners with REFRESH or REPAINT
 * so views redraw. save() and restore() keep one snapshot of the whole state, and X11-style "rgb:"
 * strings are converted both ways for colour queries and settings.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.events.ColorChangeListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Colors {

	/**
	 * Loaded once at class initialisation, so a read failure surfaces as UncheckedIOException and
	 * the class fails to initialise. The code here only ever clones these two palettes.
	 */
	public final static Palette PAL256_DEFAULT = new Palette(Colors.class.getResource("palette-256.dat"));
	public final static Palette PAL16_DEFAULT = new Palette(Colors.class.getResource("palette-16.dat"));

	/**
	 * Wraps a fixed-size colour array. The array returned by getColors() is the live storage, so
	 * writes through it change the palette in place.
	 */
	public static class Palette implements Cloneable {

		private final VDUColor[] colors;

		/**
		 * The caller keeps ownership of the stream: it is read to the end but not closed here,
		 * unlike the URL constructor, which closes it.
		 */
		public Palette(InputStream in) {
			try {
				this.colors = load(in);
			} catch (IOException ioe) {
				throw new UncheckedIOException(ioe);
			}
		}

		public Palette(URL resource) {
			try (InputStream in = resource.openStream()) {
				this.colors = load(in);
			} catch (IOException ioe) {
				throw new UncheckedIOException(ioe);
			}
		}

		/**
		 * Copies the array so the clone can be edited independently, though the VDUColor
		 * references in it are shared.
		 */
		Palette(Palette palette) {
			this.colors = new VDUColor[palette.colors.length];
			System.arraycopy(palette.colors, 0, colors, 0, palette.colors.length);
		}

		/**
		 * Stores the given array directly with no size check, so later writes to that array show
		 * through.
		 */
		Palette(VDUColor[] colors) {
			this.colors = colors;
		}
		
		@Override
		public Palette clone() {
			return new Palette(this);
		}

		public VDUColor[] getColors() {
			return colors;
		}


		/**
		 * Each line is trimmed and parsed by VDUColor.fromString into one entry, in file order.
		 * The total must be exactly 16 or 256, so a 17-line file gets IllegalArgumentException.
		 * The reader is not closed, which leaves the stream to its owner.
		 */
		static VDUColor[] load(InputStream in) throws IOException {
			var r = new BufferedReader(new InputStreamReader(in));
			var i = 0;
			var line = "";
			var colors = new ArrayList<VDUColor>();

			while ((line = r.readLine()) != null) {
				line = line.trim();
				
				if (i < 256) {
					colors.add(VDUColor.fromString(line));
				}
			}
			
			if(colors.size() != 16 && colors.size() != 256)
				throw new IllegalArgumentException("Palette data must either have 16 elements or 256. This has " + colors.size() + ".");
			
			return colors.toArray(new VDUColor[0]);
		}
	}
	
	public enum Size {
		PAL16,
		PAL256
	}

	public static Logger log = LoggerFactory.getLogger(Colors.class);

	/**
	 * Indexes into the 16-colour palette that serve as defaults: entry 0 for the background and
	 * entry 7 for the foreground.
	 */
	private static final int COLOR_BG_STD = 0;

	private static final int COLOR_FG_STD = 7;
	/**
	 * Per-class clones of the defaults. New instances start from these entries, and their
	 * constructors then replace them.
	 */
	private static final Map<Size, Palette> PALETTES = new HashMap<>();
	static {
		PALETTES.put(Size.PAL256, PAL256_DEFAULT.clone());
		PALETTES.put(Size.PAL16, PAL16_DEFAULT.clone());
	}
	private boolean colorPrinting = false;
	/**
	 * A null cursor or mouse colour means the getter computes its default at read time.
	 */
	private VDUColor cursorBG = null;
	private VDUColor cursorFG = null;

	private VDUColor mouseBG = null;
	private VDUColor mouseFG = null;
	/**
	 * A null fg or bg means the default comes from the current PAL16 entries 7 and 0, so editing
	 * those entries changes the default too.
	 */
	private VDUColor bg = null;
	private VDUColor fg = null;

	private VDUColor bold = null;
	private VDUColor invert = null;
	private List<ColorChangeListener> listeners = new ArrayList<>();
	/**
	 * Single-level snapshot made by save() and consumed by restore(); it is null when nothing is
	 * saved.
	 */
	private Colors saved;
	/**
	 * Starts out referring to the shared PALETTES entries. Each constructor then replaces or
	 * rebuilds the map before use.
	 */
	private final Map<Size, Palette> palettes = new HashMap<>(PALETTES);
	/**
	 * Palettes captured at construction and used by doReset(). They are held as clones so that
	 * edits to the working palettes cannot alter them.
	 */
	private final Map<Size, Palette> defaultPalettes = new HashMap<>();

	/**
	 * Order matters: the defaults must be captured from the shared palettes before doReset() swaps
	 * in private clones. Reversed, doReset() would find no defaults and leave the palettes empty.
	 */
	public Colors() {
		copyDefaultPalettes();
		doReset();
	}

	/**
	 * The palette map refers to the same Palette objects as the source's. The defaults become
	 * clones of the source's current palettes, not of the built-in files. The saved snapshot and
	 * the listeners are not copied.
	 */
	public Colors(Colors colors) {
		palettes.clear();
		palettes.putAll(colors.palettes);
		this.colorPrinting = colors.colorPrinting;
		this.cursorBG = colors.cursorBG;
		this.cursorFG = colors.cursorFG;
		this.mouseBG = colors.mouseBG;
		this.mouseFG = colors.mouseFG;
		this.bg = colors.bg;
		this.fg = colors.fg;
		this.bold = colors.bold;
		this.invert = colors.invert;
		copyDefaultPalettes();
	}

	/**
	 * Rebuilds only the palettes from this instance's defaults. fg, bg, cursor, mouse, bold and
	 * invert keep their current values.
	 */
	public void reset() {
		doReset();
		fireColorsChange(ColorChangeListener.Type.REFRESH);
	}

	protected void doReset() {
		palettes.clear();
		for (var en : defaultPalettes.entrySet())
			palettes.put(en.getKey(), en.getValue().clone());

	}

	public void addListener(ColorChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ColorChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the live array, so callers can edit entries directly; edits made that way fire no
	 * event.
	 */
	public VDUColor[] getPalette(Size size) {
		return palettes.get(size).getColors();
	}

	/**
	 * Copies into the existing array in place, so arrays already handed out by getPalette see the
	 * new colours. A 16-entry array passed for PAL256 is rejected.
	 */
	public void setPalette(Size size, VDUColor[] palette) {
		var pal = getPalette(size);
		if (pal.length != palette.length)
			throw new IllegalArgumentException("Palette size does not match.");
		System.arraycopy(palette, 0, pal, 0, pal.length);
		fireColorsChange(ColorChangeListener.Type.REFRESH);
	}

	/**
	 * Cloning here keeps later in-place palette edits from reaching the defaults.
	 */
	private void copyDefaultPalettes() {
		for (var en : palettes.entrySet()) {
			defaultPalettes.put(en.getKey(), en.getValue().clone());
		}
	}

	public boolean isColorPrinting() {
		return colorPrinting;
	}

	public void setColorPrinting(boolean colorPrinting) {
		this.colorPrinting = colorPrinting;
		fireColorsChange(ColorChangeListener.Type.REPAINT);
	}

	/**
	 * A null argument is resolved now from PAL16, as the getters default: index 0 for the
	 * foreground, index 7 for the background. Later palette edits do not change it.
	 */
	public void setCursorColors(VDUColor fg, VDUColor bg) {
		if (fg == null)
			this.cursorFG = palettes.get(Size.PAL16).getColors()[COLOR_BG_STD];
		else
			this.cursorFG = fg;
		if (bg == null)
			this.cursorBG = palettes.get(Size.PAL16).getColors()[COLOR_FG_STD];
		else
			this.cursorBG = bg;
		fireColorsChange(ColorChangeListener.Type.REPAINT);
	}

	/**
	 * Defaults to PAL16 entry 7, read at call time, so by default the cursor background matches
	 * the standard foreground.
	 */
	public VDUColor getCursorBG() {
		return cursorBG == null ? palettes.get(Size.PAL16).getColors()[COLOR_FG_STD] : cursorBG;
	}

	public void setCursorBG(VDUColor bg) {
		cursorBG = bg;
		fireColorsChange(ColorChangeListener.Type.REPAINT);
	}

	/**
	 * Defaults to PAL16 entry 0, the standard background, which gives an inverted cursor by
	 * default.
	 */
	public VDUColor getCursorFG() {
		return cursorFG == null ? palettes.get(Size.PAL16).getColors()[COLOR_BG_STD] : cursorFG;
	}

	public void setCursorFG(VDUColor fg) {
		this.cursorFG = fg;
		fireColorsChange(ColorChangeListener.Type.REPAINT);
	}

	/**
	 * The default is computed with darken() on every call while no colour is stored.
	 */
	public VDUColor getMouseBG() {
		return mouseBG == null ? VDUColor.BLUE.darken() : mouseBG;
	}

	public void setMouseBG(VDUColor mouseBG) {
		this.mouseBG = mouseBG;
		fireColorsChange(ColorChangeListener.Type.REPAINT);
	}

	public VDUColor getMouseFG() {
		return mouseFG == null ? VDUColor.WHITE.darken() : mouseFG;
	}

	public void setMouseFG(VDUColor mouseFG) {
		this.mouseFG = mouseFG;
		fireColorsChange(ColorChangeListener.Type.REPAINT);
	}

	/**
	 * Fixed at 65536, whatever the palette size.
	 */
	public int getRegisters() {
		return 64 * 1024;
	}

	/**
	 * A null fg follows PAL16 entry 7 as it stands now, so setPalette or setPaletteColor on that
	 * entry also moves the default foreground.
	 */
	public VDUColor getFG() {
		return fg == null ? getPalette(Size.PAL16)[COLOR_FG_STD] : fg;
	}
	
	/**
	 * Returns the colour as an X11 string, such as rgb:ff/80/00.
	 */
	public String getFGColor() {
		return toXColor(getFG());
	}

	public String getBGColor() {
		return toXColor(getBG());
	}

	public void setBG(VDUColor bg) {
		this.bg = bg;
		fireColorsChange(ColorChangeListener.Type.REFRESH);
	}

	public void setFG(VDUColor fg) {
		this.fg = fg;
		fireColorsChange(ColorChangeListener.Type.REFRESH);
	}

	public VDUColor getBG() {
		return bg == null ? getPalette(Size.PAL16)[COLOR_BG_STD] : bg;
	}

	/**
	 * The bold and invert setters fire no change event, unlike the colour setters above.
	 */
	public void setBold(VDUColor bold) {
		this.bold = bold;
	}

	public void setInvert(VDUColor invert) {
		this.invert = invert;
	}

	public VDUColor getBold() {
		return bold;
	}

	public VDUColor getInvert() {
		return invert;
	}

	/**
	 * Walks the list from the end, so a listener that removes itself during the callback does not
	 * make another listener be skipped. The newest listener is notified first.
	 */
	void fireColorsChange(ColorChangeListener.Type type) {
		for (var i = listeners.size() - 1; i >= 0; i--)
			listeners.get(i).colorsChanged(type, this);
	}
	
	/**
	 * index must lie inside the palette; an out-of-range value throws
	 * ArrayIndexOutOfBoundsException from the array access.
	 */
	public String getPaletteColor(Size palette, int index) {
		return toXColor(getPalette(palette)[index]);
	}
	
	/**
	 * Writes into the live array, so any holder of getPalette's array sees the change. An
	 * unparseable string throws before anything is written.
	 */
	public void setPaletteColor(Size size, int index, String col) {
		getPalette(size) [index] = parseXColor(col);
		fireColorsChange(ColorChangeListener.Type.REFRESH);
	}
	
	/**
	 * Only one level is kept. A second save() before restore() throws. The palettes are copied,
	 * so later palette changes are undone by restore().
	 */
	public void save() {
		if (saved == null) {
			// new Colors() loads fresh palettes that are replaced below by clones of the current
			// ones. Its listener list stays empty, so the snapshot notifies no one.
			saved = new Colors();
			saved.colorPrinting = colorPrinting;
			saved.cursorBG = cursorBG;
			saved.cursorFG = cursorFG;
			saved.mouseBG = mouseBG;
			saved.mouseFG = mouseFG;
			saved.fg = fg;
			saved.bg = bg;
			saved.palettes.clear();
			palettes.forEach((size, palette) -> saved.palettes.put(size, palette.clone()));
			saved.bold = bold;
			saved.invert = invert;
		} else
			throw new IllegalStateException("Already saved.");
	}

	/**
	 * Takes over the snapshot's palette objects directly, then clears saved so save() can be
	 * called again. Listeners get a single REFRESH.
	 */
	public void restore() {
		if (saved == null)
			throw new IllegalStateException("Not saved.");
		colorPrinting = saved.colorPrinting;
		cursorBG = saved.cursorBG;
		cursorFG = saved.cursorFG;
		mouseBG = saved.mouseBG;
		mouseFG = saved.mouseFG;
		fg = saved.fg;
		bg = saved.bg;
		palettes.clear();
		palettes.putAll(saved.palettes);
		bold = saved.bold;
		invert = saved.invert;
		saved = null;
		fireColorsChange(ColorChangeListener.Type.REFRESH);
	}

	/**
	 * Replaces only PAL16, with black everywhere except white at entry 7, giving a white default
	 * foreground on a black default background. PAL256 and stored colours are untouched, and no
	 * event fires; reset() brings the default PAL16 back.
	 */
	public void mono() {
		palettes.put(Size.PAL16, new Palette(new VDUColor[] { VDUColor.BLACK, VDUColor.BLACK, VDUColor.BLACK,
				VDUColor.BLACK, VDUColor.BLACK, VDUColor.BLACK, VDUColor.BLACK, VDUColor.WHITE,

				VDUColor.BLACK, VDUColor.BLACK, VDUColor.BLACK, VDUColor.BLACK, VDUColor.BLACK, VDUColor.BLACK,
				VDUColor.BLACK, VDUColor.BLACK }));
	}
	
	/**
	 * A background counts as direct only when both the 256 bit and the base BG bit are set. The bg
	 * value is then a packed colour for VDUColor.fromInt instead of an index.
	 */
	public boolean isBGDirect(int currAttr) {
		return ( ( currAttr & SGRState.COLOR_BG_256 ) != 0 ) && ( ( currAttr & SGRState.COLOR_BG ) != 0 );  
	}
	
	/**
	 * Underline marks a direct colour with its own RGB bit alone.
	 */
	public boolean isULDirect(int currAttr) {
		return ( ( currAttr & SGRState.COLOR_UL_RGB ) != 0 );  
	}
	
	public boolean isFGDirect(int currAttr) {
		return ( ( currAttr & SGRState.COLOR_FG_256 ) != 0 ) && ( ( currAttr & SGRState.COLOR_FG ) != 0 );  
	}

	/**
	 * Example: with only COLOR_BG set and bg 3, the result is PAL16[3]. With COLOR_BG_256 set but
	 * not COLOR_BG, bg 200 reads PAL256[200]. An index past the palette end logs a warning and
	 * yields cyan instead of throwing.
	 */
	public VDUColor decodeBG(int currAttr, int bg) {
		// if there is no color, return the default
		if (currAttr == 0)
			return getBG();

		if( isBGDirect(currAttr) ) {
			return VDUColor.fromInt(bg);
		}
		else {
			// Lookup the colour in the palette if requested
			var paletteType = ( ( currAttr & SGRState.COLOR_BG_256 ) == 0 ) 
					&& ( ( currAttr & SGRState.COLOR_BG_RGB ) == 0 ) ? Size.PAL16 : Size.PAL256;
			var pal = getPalette(paletteType);
			if( bg >= pal.length ) {
				log.warn(String.format("Unknown background palette idx %d for palette %s", bg, paletteType));
				return VDUColor.CYAN;
			}
			return pal[bg];
		}
	}
	
	/**
	 * Decodes like decodeBG but with the underline bits. With no attributes it falls back to the
	 * default foreground.
	 */
	public VDUColor decodeUL(int currAttr, int ul) {
		// if there is no color, return the default
		if (currAttr == 0)
			return getFG();

		if( isULDirect(currAttr) ) {
			return VDUColor.fromInt(ul);
		}
		else {
			// Lookup the colour in the palette if requested
			var paletteType = ( ( currAttr & SGRState.COLOR_UL_256 ) == 0 ) 
					&& ( ( currAttr & SGRState.COLOR_UL_RGB ) == 0 ) ? Size.PAL16 : Size.PAL256;
			var pal = getPalette(paletteType);
			if( ul >= pal.length ) {
				log.warn(String.format("Unknown underline color palette idx %d for palette %s", ul, paletteType));
				return VDUColor.CYAN;
			}
			return pal[ul];
		}
	}

	public boolean decodeBlink(int currAttr) {
		return (currAttr & SGRState.BLINK) != 0;
	}
	
	public boolean decodeStrikethrough(int currAttr) {
		return (currAttr & SGRState.STRIKTHROUGH) != 0;
	}

	@Deprecated
	public boolean decodeUnderline(int currAttr) {
		return (currAttr & SGRState.UNDERLINE) != 0;
	}
	
	public boolean decodeBold(int currAttr) {
		return (currAttr & SGRState.BOLD) != 0;
	}

	public boolean decodeItalic(int currAttr) {
		return (currAttr & SGRState.ITALIC) != 0;
	}

	/**
	 * Mirrors decodeBG with the foreground bits. A bad index yields red, distinct from the cyan
	 * used for background and underline.
	 */
	public VDUColor decodeFG(int currAttr, int fg) {
		if (currAttr == 0)
			return getFG();

		if( isFGDirect(currAttr) ) {
			return VDUColor.fromInt(fg);
		}
		else {
			var paletteType = ( ( currAttr & SGRState.COLOR_FG_256 ) == 0 ) 
					&& ( ( currAttr & SGRState.COLOR_FG_RGB ) == 0 ) ? Size.PAL16 : Size.PAL256;
			var pal = getPalette(paletteType);
			if( fg >= pal.length ) {
				log.warn(String.format("Unknown foreground palette idx %d for palette %s", fg, paletteType));
				return VDUColor.RED;
			}
			return pal[fg];
		}
	}

	/**
	 * Each channel prints as at least two lowercase hex digits, so red 255, green 128, blue 0
	 * gives rgb:ff/80/00.
	 */
	static String toXColor(VDUColor c) {
		return String.format("rgb:%02x/%02x/%02x", c.getRed(), c.getGreen(), c.getBlue());
	}
	
	/**
	 * The prefix is matched ignoring case. rgb fields are hex integers; rgbi fields are floats
	 * scaled by 255 and truncated, so rgbi:1/0.5/0 gives 255, 127, 0. Missing trailing fields stay
	 * 0, and any other prefix throws UnsupportedOperationException.
	 */
	public static VDUColor parseXColor(String col) {
		var parts = col.split(":");
		if(parts.length > 0 && parts[0].equalsIgnoreCase("rgb") ) {
			int r = 0, g = 0, b = 0;
			parts = parts[1].split("/");
			if(parts.length > 0)
				r = Integer.parseInt(parts[0], 16);
			if(parts.length > 1)
				g = Integer.parseInt(parts[1], 16);
			if(parts.length > 2)
				b = Integer.parseInt(parts[2], 16);
			return new VDUColor(r, g, b);
		}
		else if(parts.length > 0 && parts[0].equalsIgnoreCase("rgbi") ) {
			int r = 0, g = 0, b = 0;
			parts = parts[1].split("/");
			if(parts.length > 0)
				r = (int) (Float.parseFloat(parts[0]) * 255f);
			if(parts.length > 1)
				g = (int) (Float.parseFloat(parts[1]) * 255f);
			if(parts.length > 2)
				b = (int) (Float.parseFloat(parts[2]) * 255f);
			return new VDUColor(r, g, b);
		}
		else
			throw new UnsupportedOperationException(String.format("Unparseable color string: '%s'", col));
	}
}
