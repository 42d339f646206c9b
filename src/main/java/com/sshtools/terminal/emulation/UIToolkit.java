/*
 * Adapts a UI library to the terminal: running work on its thread, reading the clipboard, loading
 * fonts and measuring them, and converting native font type F and colour type C to and from
 * FontSpec and VDUColor.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.emulator.PointerShape;
import com.sshtools.terminal.emulation.fonts.FontSpec;

import java.io.IOException;

public interface UIToolkit<F, C> {

    /**
     * On the toolkit thread, r runs inline before this method returns. From any other thread, it
     * is handed to runOnToolkitThread.
     */
    default void maybeRunOnToolkitThread(Runnable r) {
        if (isOnToolkitThread())
            r.run();
        else
            runOnToolkitThread(r);
    }

    void runOnToolkitThread(Runnable r);

    boolean isOnToolkitThread();

    String getClipboardContent();

    F loadFont(String resource, String file, int size) throws IOException;

    F getFont(String spec, int fontSize);

    boolean canDisplay(int codePoint, F font);

    FontSpec[] getFonts();
    
    VDUColor nativeColorToLocalColor(C nativeColor);
    
    C localColorToNativeColor(VDUColor localColor);
    
    FontSpec nativeFontToLocalFont(F nativeFont);
    
    F localFontToNativeFont(FontSpec localFont);

	F derive(F font, int style, int weight);

	String getDefaultFontName();

	boolean canDisplay(F font, int character);

	int getCharacterPoints(F font, int character);

	int charWidth(F font);

	int charHeight(F font);

	int charDescent(F font);

	int stringWidth(F font, String str);

	boolean isPointerShapeSupported(PointerShape shape);
    
}
