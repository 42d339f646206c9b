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
