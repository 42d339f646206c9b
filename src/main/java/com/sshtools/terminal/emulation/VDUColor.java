package com.sshtools.terminal.emulation;

/**
 * A generic colour class.
 */
public class VDUColor {
    // ------------------------------------------------------------------------
    // Static variables.
    // ------------------------------------------------------------------------
    public final static VDUColor LIGHT_GRAY = new VDUColor(0xc0, 0xc0, 0xc0);
    public final static VDUColor WHITE = new VDUColor(255, 255, 255);
    public final static VDUColor BLACK = new VDUColor(0, 0, 0);
    public final static VDUColor RED = new VDUColor(255, 0, 0);
    public final static VDUColor GREEN = new VDUColor(0, 255, 0);
    public final static VDUColor BLUE = new VDUColor(0, 0, 255);
    public final static VDUColor YELLOW = new VDUColor(255, 255, 0);
    public final static VDUColor MAGENTA = new VDUColor(255, 0, 255);
    public final static VDUColor CYAN = new VDUColor(0, 255, 255);

    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------
    private int red;
    private int green;
    private int blue;

    // ------------------------------------------------------------------------
    // Constructors.
    // ------------------------------------------------------------------------

    /**
     * Creates a VDUColor object with the specified red, green, and blue values in
     * the range (0 - 255).
     * 
     * @param red   the red component.
     * @param green the green component.
     * @param blue  the blue component.
     */
    public VDUColor(int red, int green, int blue) {
        // Components are stored as given, with no check against the 0-255 range.
        this.red = red;
        this.blue = blue;
        this.green = green;
    }

    /**
     * Creates a VDUColor object with the values from the specified colour string
     * 
     * @param hexString the colour string
     */
    public VDUColor(String hexString) {
        // Without a default, an unparsable string throws IllegalArgumentException.
        this(hexString, (VDUColor) null);
    }

    /**
     * Creates a VDUColor object with the values from the specified colour string
     * 
     * @param hexString the colour string
     * @param defaultColor the default colour
     */
    public VDUColor(String hexString, VDUColor defaultColor) {
        try {
            stringColor(hexString);
        } catch (IllegalArgumentException iae) {
            // A null default rethrows the parse error. Otherwise the default's three components
            // are copied.
            if (defaultColor == null)
                throw iae;
            red = defaultColor.getRed();
            green = defaultColor.getGreen();
            blue = defaultColor.getBlue();
        }
    }

    /**
     * Creates a VDUColor object with the values from the specified colour string
     * 
     * @param hexString the colour string
     * @param defaultHexString the default colour string
     */
    public VDUColor(String hexString, String defaultHexString) {
        try {
            stringColor(hexString);
        } catch (IllegalArgumentException iae) {
            if (defaultHexString == null)
                throw iae;
            // If the default string also fails to parse, its IllegalArgumentException propagates.
            stringColor(defaultHexString);
        }
    }

    // ------------------------------------------------------------------------
    // Public methods.
    // ------------------------------------------------------------------------

    /**
     * Parses a colour string as {@link #VDUColor(String)} does, e.g. <code>#ff8000</code>.
     * 
     * @param hexString the colour string
     * @return colour
     * @throws IllegalArgumentException if the string is not a colour
     */
    public static VDUColor fromString(String hexString) {
        return new VDUColor(hexString);
    }

    /**
     * Creates a colour from a value packed by {@link #toInt(int, int, int)}.
     * 
     * @param rgb packed colour
     * @return colour
     */
    public static VDUColor fromInt(int rgb) {
        return new VDUColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
    }

    /**
     * Packs the three 0-255 components into one int, red in bits 16-23, green in 8-15 and blue
     * in 0-7.
     * 
     * @param r red
     * @param g green
     * @param b blue
     * @return packed colour
     */
    public static int toInt(int r, int g, int b) {
        return ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }

    /**
     * Creates a colour from red, green and blue intensities in percent (0-100), as sixel colour
     * introducers give them. Values outside the range are clamped.
     * 
     * @param r red percentage
     * @param g green percentage
     * @param b blue percentage
     * @return colour
     */
    public static VDUColor fromRGBIntensities(int r, int g, int b) {
        return new VDUColor(percent(r), percent(g), percent(b));
    }

    /**
     * Creates a colour from the hue (0-360 degrees), lightness (0-100%) and saturation (0-100%)
     * of a sixel HLS colour introducer. As on DEC terminals, hue 0 is blue, 120 red and 240
     * green.
     * 
     * @param h hue in degrees
     * @param l lightness percentage
     * @param s saturation percentage
     * @return colour
     */
    public static VDUColor fromHSLIntensity(int h, int l, int s) {
        var hue = (((h + 240) % 360) + 360) % 360 / 360f;
        var lig = Math.max(0, Math.min(100, l)) / 100f;
        var sat = Math.max(0, Math.min(100, s)) / 100f;
        if (sat == 0) {
            var v = Math.round(lig * 255);
            return new VDUColor(v, v, v);
        }
        var q = lig < 0.5f ? lig * (1 + sat) : lig + sat - lig * sat;
        var p = 2 * lig - q;
        return new VDUColor(Math.round(hueToRGB(p, q, hue + 1f / 3f) * 255), Math.round(hueToRGB(p, q, hue) * 255),
                Math.round(hueToRGB(p, q, hue - 1f / 3f) * 255));
    }

    /**
     * @return red, green, blue and an opaque alpha of 255 as four bytes
     */
    public byte[] toRGBABytes() {
        return new byte[] { (byte) red, (byte) green, (byte) blue, (byte) 0xff };
    }

    /**
     * @return as {@link #toHTMLColor()} with an opaque alpha appended, e.g. "#ff8000ff"
     */
    public String toRGBAHTMLColor() {
        return toHTMLColor() + "ff";
    }

    /**
     * Returns the darker version of this colour
     * 
     * @return the darker version of this colour
     */
    public VDUColor darken() {
        // Scales each component by 0.7 and truncates, so 200 becomes 140. Negative components
        // clamp to 0.
        int r = (int) Math.max(((float) red * 0.7), 0);
        int g = (int) Math.max(((float) green * 0.7), 0);
        int b = (int) Math.max(((float) blue * 0.7), 0);
        return new VDUColor(r, g, b);
    }

    /**
     * @return the brighter version of this colour
     */
    public VDUColor brighter() {
        // Scales by 1.428, roughly the inverse of darken, truncating and capping at 255: 140 gives
        // 199 and 200 gives 255.
        int r = (int) Math.min(((float) red * 1.428), 255);
        int g = (int) Math.min(((float) green * 1.428), 255);
        int b = (int) Math.min(((float) blue * 1.428), 255);
        return new VDUColor(r, g, b);
    }

    /**
     * Sets this colours to the specified string
     * 
     * @param hexString string
     */
    private void stringColor(String hexString) {
        try {
            // Accepts "rrggbb" with or without a leading '#'. Only the first six hex digits are
            // read, so "#ff8000aa" parses as ff8000. Any failure, including null or fewer than six
            // digits, becomes IllegalArgumentException.
            if (hexString.startsWith("#"))
                hexString = hexString.substring(1);
            red = Integer.decode("0x" + hexString.substring(0, 2)).intValue();
            green = Integer.decode("0x" + hexString.substring(2, 4)).intValue();
            blue = Integer.decode("0x" + hexString.substring(4, 6)).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException("Incorrect color string format.");
        }
    }

    /**
     * @return the red value.
     */
    public int getRed() {
        return red;
    }

    /**
     * @return the green value.
     */
    public int getGreen() {
        return green;
    }

    /**
     * @return the blue value.
     */
    public int getBlue() {
        return blue;
    }

    @Override
    public int hashCode() {
        // Hashes the hex string, which agrees with equals because both depend only on the three
        // components.
        return toHTMLColor().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VDUColor))
            return false;
        VDUColor c = (VDUColor) obj;
        return c.red == red && c.green == green && c.blue == blue;
    }

    /**
     * @return string representation of hexadecimal colour.
     */
    public String toHTMLColor() {
        // Lower-case hex with two digits per component, so (255, 128, 0) gives "#ff8000".
        return "#" + pad(Integer.toHexString(red)) + pad(Integer.toHexString(green)) + pad(Integer.toHexString(blue));
    }

    private static int percent(int v) {
        return Math.round(Math.max(0, Math.min(100, v)) * 255f / 100f);
    }

    private static float hueToRGB(float p, float q, float t) {
        if (t < 0)
            t += 1;
        if (t > 1)
            t -= 1;
        if (t < 1f / 6f)
            return p + (q - p) * 6 * t;
        if (t < 1f / 2f)
            return q;
        if (t < 2f / 3f)
            return p + (q - p) * (2f / 3f - t) * 6;
        return p;
    }

    /**
     * Pads given string to two characters in length.
     * 
     * @param s The colour component string.
     * @return two character string.
     */
    static String pad(String s) {
        if (s.length() == 1)
            return "0" + s;
        else
            return s;
    }
}
