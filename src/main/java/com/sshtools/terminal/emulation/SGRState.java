package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.decoder.DecoderState;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the current graphic rendition: attribute bits, foreground, background and underline
 * colours, and the G0-G3 character set mapping with left and right selection and a one-character
 * shift.
 */
public class SGRState {

	public static Logger LOG = LoggerFactory.getLogger(SGRState.class);

	public enum ResetType {
		CHARSET, ATTRIBUTES, ALL
	};

	/* Terminal character attributes */
	private int attributes;
	/**
	 * Holds a palette index, a 256-colour index or a VDUColor.toInt value, depending on which
	 * COLOR_FG bits are set.
	 */
	private int rgbForeground;
	private int rgbBackground;
	private int rgbUnderline;

	/** Whether any charsets other than US-ASCII are being used */
	private boolean charsets = false;
	/** Codeset G0-3 active in left */
	private int gl;
	/** Codeset G0-3 active in right */
	private int gr;
	/** Special GL for a single character */
	private int glOnce = -1;
	/** Saved state */
	private SGRState saved;
	/** Character set for G0-3 */
	private char[] gx;

	public static final char DEFAULT_G0 = 'B';
	public static final char DEFAULT_G1 = '0';
	public static final char DEFAULT_G2 = '<';
	public static final char DEFAULT_G3 = 'A';
	private static final char DEFAULT_GL = 0;
	private static final char DEFAULT_GR = 2;

	public static final int NORMAL = 0x00;
	public static final int BOLD = 0x01;
	public static final int UNDERLINE = 0x02;
	public static final int INVERT = 0x04;
	public static final int LOW = 0x08;
	public static final int COLOR_BG = 0x10;
	public static final int COLOR_FG = 0x20;
	public static final int COLOR_BG_256 = 0x40;
	public static final int COLOR_FG_256 = 0x80;
	/**
	 * RGB mode means both colour bits are set together. Clearing COLOR_FG_RGB, as parameter 39
	 * does, therefore also drops the plain and 256-colour flags.
	 */
	public static final int COLOR_FG_RGB = COLOR_FG | COLOR_FG_256;
	public static final int COLOR_BG_RGB = COLOR_BG | COLOR_BG_256;
	public static final int PROTECTED = 0x100;
	public static final int GUARDED = 0x200;
	public static final int BLINK = 0x400;
	public static final int CONCEAL = 0x800;
	public static final int ITALIC = 0x1000;
	public static final int STRIKTHROUGH = 0x2000;
	public static final int DOUBLE_UNDERLINE = 0x4000;
	public static final int CURLY_UNDERLINE = 0x8000;
	public static final int COLOR_UL_256 = 0x10000;
	public static final int COLOR_UL_RGB = 0x20000;
	public static final int DOTTED_UNDERLINE = 0x40000;
	public static final int DASHED_UNDERLINE = 0x80000;

	private static final SGRState DEFAULT = new SGRState();

	/**
	 * Every call returns this one shared instance, so any change made through it is seen by all
	 * callers.
	 */
	public static SGRState none() {
		return DEFAULT;
	}

	/**
	 * Applies each SGR parameter in order. It returns false at the first unknown parameter, and
	 * the effects of earlier parameters in the same sequence stay applied. Colour selectors other
	 * than 5 or 2 throw UnsupportedOperationException.
	 */
	public boolean parseSGR(DecoderState dstate) {
		int[] state = dstate.intVariablesArray();
		// An empty parameter list behaves like a lone 0.
		if (state.length == 0 || state[0] == 0)
			reset(ResetType.ATTRIBUTES);
		for (var i = 0; i < state.length; i++) {
			switch (state[i]) {
			case 0: // Reset character rendition
				if (state.length > 0)
					reset(ResetType.ATTRIBUTES);
				break;
			case 1: // Bold
				set(BOLD);
				break;
			case 2: // Low luminance
				set(LOW);
				break;
			case 3: // Italic on
				set(ITALIC);
				break;
			case 4: // Underline
				// With no sub-parameters this is a plain underline. Values 1-5 pick the style; any
				// other value, 0 included, clears every underline style and the RGB underline
				// flag.
				var subs = dstate.intVariablesArray(i);
				if (subs.length == 0)
					set(UNDERLINE);
				else {
					switch (subs[0]) {
					case 1:
						set(UNDERLINE);
						break;
					case 2:
						set(DOUBLE_UNDERLINE);
						break;
					case 3:
						set(CURLY_UNDERLINE);
						break;
					case 4:
						set(DOTTED_UNDERLINE);
						break;
					case 5:
						set(DASHED_UNDERLINE);
						break;
					default:
						clear(UNDERLINE | DOUBLE_UNDERLINE | CURLY_UNDERLINE | DOTTED_UNDERLINE | DASHED_UNDERLINE
								| COLOR_UL_RGB);
						break;
					}
				}
				break;
			case 21: // Underline double
				set(DOUBLE_UNDERLINE);
				break;
			case 22: // Normal - neither bold nor faint
				clear(BOLD | LOW);
				break;
			case 23: // Italic off
				clear(ITALIC);
				break;
			case 24: // Underline off
				clear(UNDERLINE | DOUBLE_UNDERLINE | CURLY_UNDERLINE | DOTTED_UNDERLINE | DASHED_UNDERLINE
						| COLOR_UL_RGB);
				break;
			case 5: // Blink on
			case 6:
				set(BLINK);
				break;
			case 25: // Blink off
				clear(BLINK);
				break;
			case 7: // Inverse
				set(INVERT);
				break;
			case 27: // Inverse off
				clear(INVERT);
				break;
			case 8: // Conceal
				set(CONCEAL);
				break;
			case 28: // Conceal off
				clear(CONCEAL);
				break;
			case 9: // Crossed-out characters
				set(STRIKTHROUGH);
				break;
			case 10: // G0
				gl(0).charsets(true);
				break;
			case 11: // G1
			case 12: // G1
				gl(1).charsets(true);
				break;
			case 29: // Crossed-out characters off
				clear(STRIKTHROUGH);
				break;
			case 30: // Set foreground colour
			case 31: // Set foreground colour
			case 32: // Set foreground colour
			case 33: // Set foreground colour
			case 34: // Set foreground colour
			case 35: // Set foreground colour
			case 36: // Set foreground colour
			case 37: // Set foreground colour
				set(COLOR_FG);
				clear(COLOR_FG_256);
				// Example: 31 - 30 = 1, palette entry 1.
				rgbForeground(state[i] - 30);
				break;
			case 38: // Set foreground colour
				// A 38 with nothing after it throws rather than being ignored.
				if (i < state.length - 1) {
					i++;
					var coltype = state[i];
					switch (coltype) {
					case 5:
						clear(COLOR_FG);
						set(COLOR_FG_256);
						// If the index after 5 is missing, state[++i] throws
						// ArrayIndexOutOfBoundsException.
						rgbForeground(state[++i]);
						break;
					case 2:
						set(COLOR_FG_RGB);
						// Direct colour takes the next three parameters as r, g and b, which are
						// then skipped so they are not parsed again as SGR codes.
						rgbForeground(decodeDirectColor(state, i));
						i += 3;
						break;
					default:
						throw new UnsupportedOperationException("ESC [ 38 ; " + state[i] + " ; " + coltype);
					}
				} else {
					throw new UnsupportedOperationException("ESC [ 38 ; " + state[i]);
				}
				break;
			case 39: // Default foreground colour
				clear(COLOR_FG_RGB);
				break;
			case 40: // Set background colour
			case 41: // Set background colour
			case 42: // Set background colour
			case 43: // Set background colour
			case 44: // Set background colour
			case 45: // Set background colour
			case 46: // Set background colour
			case 47: // Set background colour
				set(COLOR_BG);
				clear(COLOR_BG_256);
				rgbBackground(state[i] - 40);
				break;
			case 48: // Set background colour
				if (i < state.length - 1) {
					i++;
					var coltype = state[i];
					switch (coltype) {
					case 5:
						clear(COLOR_BG);
						set(COLOR_BG_256);
						rgbBackground(state[++i]);
						break;
					case 2:
						set(COLOR_BG_RGB);
						rgbBackground(decodeDirectColor(state, i));
						i += 3;
						break;
					default:
						throw new UnsupportedOperationException("ESC [ 48 ; " + state[i] + " ; " + coltype);
					}
				} else {
					throw new UnsupportedOperationException("ESC [ 48 ; " + state[i]);
				}
				break;
			case 49: // Default background colour
				clear(COLOR_BG_RGB);
				break;
			case 58: // Set underline colour
				if (i < state.length - 1) {
					i++;
					var coltype = state[i];
					switch (coltype) {
					case 5:
						clear(COLOR_UL_RGB);
						set(COLOR_UL_256);
						rgbUnderline(state[++i]);
						break;
					case 2:
						set(COLOR_UL_RGB);
						clear(COLOR_UL_256);
						rgbUnderline(decodeDirectColor(state, i));
						i += 3;
						break;
					default:
						throw new UnsupportedOperationException("ESC [ 58 ; " + state[i] + " ; " + coltype);
					}
				} else {
					throw new UnsupportedOperationException("ESC [ 58 ; " + state[i]);
				}
				break;
			case 59: // Default underline
				clear(COLOR_UL_256 | COLOR_UL_RGB);
				rgbUnderline(0);
				break;
			case 90: // Set foreground colour
			case 91: // Set foreground colour
			case 92: // Set foreground colour
			case 93: // Set foreground colour
			case 94: // Set foreground colour
			case 95: // Set foreground colour
			case 96: // Set foreground colour
			case 97: // Set foreground colour
				set(COLOR_FG);
				clear(COLOR_FG_256);
				// Example: 91 - 82 = 9, so 90-97 map to palette entries 8-15.
				rgbForeground(state[i] - 82); // 8-15
				break;
			case 100: // Set background colour
			case 101: // Set background colour
			case 102: // Set background colour
			case 103: // Set background colour
			case 104: // Set background colour
			case 105: // Set background colour
			case 106: // Set background colour
			case 107: // Set background colour
				set(COLOR_BG);
				clear(COLOR_BG_256);
				// Example: 101 - 92 = 9, so 100-107 map to palette entries 8-15.
				rgbBackground(state[i] - 92); // 8-15
				break;
			default:
				return false;
			}
		}
		return true;
	}

	public SGRState() {
		reset(ResetType.ALL);
	}

	public SGRState(SGRState copy) {
		reset(ResetType.ALL);
		set(copy);
	}

	@Override
	public SGRState clone() {
		return new SGRState(this);
	}

	public SGRState set(SGRState other) {
		attributes = other.attributes;
		rgbBackground = other.rgbBackground;
		rgbUnderline = other.rgbUnderline;
		rgbForeground = other.rgbForeground;
		gl = other.gl;
		gr = other.gr;
		charsets = other.charsets;
		glOnce = other.glOnce;
		// Cloning the array keeps the two states from sharing one gx, so later gx(idx, val) calls
		// stay separate.
		gx = other.gx.clone();
		return this;
	}

	public int attributes() {
		return attributes;
	}

	public SGRState attributes(int attributes) {
		this.attributes = attributes;
		return this;
	}

	/**
	 * Only one level is kept. A second save before restore throws.
	 */
	public SGRState save() {
		if (saved != null)
			throw new IllegalStateException("Already saved.");
		saved = new SGRState(this);
		return this;
	}

	/**
	 * Restoring consumes the saved copy, so a later save is allowed again.
	 */
	public SGRState restore() {
		if (saved == null)
			throw new IllegalStateException("Not saved.");
		this.attributes = saved.attributes;
		this.rgbForeground = saved.rgbForeground;
		this.rgbBackground = saved.rgbBackground;
		this.rgbUnderline = saved.rgbUnderline;
		this.charsets = saved.charsets;
		this.gl = saved.gl;
		this.gr = saved.gr;
		this.gx = saved.gx;
		this.glOnce = saved.glOnce;
		saved = null;
		return this;
	}

	public int rgbForeground() {
		return rgbForeground;
	}

	public SGRState and(int... bits) {
		for (var b : bits)
			attributes &= b;
		return this;
	}

	public SGRState set(int... bits) {
		for (var b : bits)
			attributes |= b;
		return this;
	}

	public SGRState clear(int... bits) {
		for (var b : bits)
			attributes &= ~b;
		return this;
	}

	public SGRState rgbForeground(int rgbForeground) {
		this.rgbForeground = rgbForeground;
		return this;
	}

	public int rgbBackground() {
		return rgbBackground;
	}

	public SGRState rgbBackground(int rgbBackground) {
		this.rgbBackground = rgbBackground;
		return this;
	}

	public int rgbUnderline() {
		return rgbUnderline;
	}

	public SGRState rgbUnderline(int rgbUnderline) {
		this.rgbUnderline = rgbUnderline;
		return this;
	}

	/**
	 * A value set through glOnce applies to one call only. The finally clears it after the return
	 * value is taken, e.g. glOnce 2 returns 2 once and later calls return gl.
	 */
	public int popGl() {
		if (glOnce >= 0) {
			try {
				return glOnce;
			} finally {
				glOnce = -1;
			}
		} else
			return gl;
	}

	public int gl() {
		return gl;
	}

	public SGRState gl(int gl) {
		this.gl = gl;
		return this;
	}

	public int glOnce() {
		return glOnce;
	}

	public SGRState glOnce(int glOnce) {
		this.glOnce = glOnce;
		return this;
	}

	public int gr() {
		return gr;
	}

	/**
	 * Returns the live array, so writes to it change this state.
	 */
	public char[] gx() {
		return gx;
	}

	public char gx(int idx) {
		return gx[idx];
	}

	public SGRState gx(int idx, char val) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("Assigning '%s', to GX %d", String.valueOf(val), idx));
		}
		gx[idx] = val;
		return this;
	}

	public SGRState gr(int gr) {
		this.gr = gr;
		return this;
	}

	public boolean charsets() {
		return charsets;
	}

	public SGRState charsets(boolean charsets) {
		this.charsets = charsets;
		return this;
	}

	public void reset(ResetType type) {
		switch (type) {
		case ATTRIBUTES:
			resetAttributes();
			break;
		case CHARSET:
			resetCharset();
			break;
		// ALL lands here and resets both attributes and character sets.
		default:
			resetAttributes();
			resetCharset();
			break;
		}
	}

	@Override
	public String toString() {
		return "SGRState [attributes=" + attributes + ", rgbUnderline=" + rgbUnderline + ", rgbForeground="
				+ rgbForeground + ", rgbBackground=" + rgbBackground + ", charsets=" + charsets + ", gl=" + gl + ", gr="
				+ gr + ", glOnce=" + glOnce + ", gx=" + Arrays.toString(gx) + "]";
	}

	public void resetCharset() {
		this.gl = DEFAULT_GL;
		this.gr = DEFAULT_GR;
		this.charsets = false;
		this.gx = new char[] { DEFAULT_G0, DEFAULT_G1, DEFAULT_G2, DEFAULT_G3 };
	}

	public void resetAttributes() {
		this.attributes = 0;
		this.rgbBackground = 0;
		this.rgbUnderline = 0;
		this.rgbForeground = 0;
	}

	/**
	 * Needs three parameters after i, otherwise the index goes past the end and throws.
	 */
	private static int decodeDirectColor(int[] state, int i) {
		var r = state[i + 1];
		var g = state[i + 2];
		var b = state[i + 3];
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("Decoding color: %d,%d,%d", r, g, b));
		return VDUColor.toInt(r, g, b);
	}
}
