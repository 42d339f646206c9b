package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.fonts.SoftFont;

public class TerminalUtil {
    /**
     * Counts how many columns from bufferColumn can be drawn as one run. The run ends at
     * streamBufferWidth, an attribute change, a soft-font character, the cursor cell, or a
     * crossing of minCharValue in either direction.
     */
    public static int getRunWidth(SoftFont softFont, VDUDisplay<? extends Terminal> display, int streamBufferWidth,
            int[][] charAttributes, char[][] charArray, int bufferLine, int bufferColumn, int currAttr,
            int selectStartColumn, int selectEndColumn, boolean inSelectionLine, boolean inSelectionRange, int cursorX,
            int cursorY, int minCharValue) {
        int previousCharWidth = 1;
        int charactersToPrint = 0;

        while (true) {
        	int aheadBufferColumn = bufferColumn + charactersToPrint;
        	if (aheadBufferColumn >= streamBufferWidth) {
        		break;
        	}
        	try {
	        	if(charAttributes[bufferLine][aheadBufferColumn] != currAttr) {
	        		break;
	        	}
        	}
        	catch (ArrayIndexOutOfBoundsException aiioobe) {
    			System.err.println("charAttributes[" + bufferLine + "].length is " + charAttributes[bufferLine].length + " vs " + streamBufferWidth + " and " + aheadBufferColumn); 
    			aiioobe.printStackTrace();
    		}
        	// A cursor of -1 in either coordinate never ends a run. Inside the selection the run
        	// ends past selectEndColumn, and outside it the run ends on reaching the selected
        	// columns, so highlighted cells and plain cells are drawn as separate runs.
        	if((softFont != null && softFont.inSoftFont(charArray[bufferLine][aheadBufferColumn])) || 
        			(cursorY != -1 && cursorX != -1 && bufferLine == cursorY && aheadBufferColumn == cursorX)  || 
        			((charArray[bufferLine][aheadBufferColumn] < minCharValue) && (charArray[bufferLine][bufferColumn] >= minCharValue)) ||
        			((charArray[bufferLine][aheadBufferColumn] >= minCharValue) && (charArray[bufferLine][bufferColumn] < minCharValue)) ||
        			((inSelectionLine) && ((inSelectionRange && aheadBufferColumn > selectEndColumn) || 
        					(!inSelectionRange && aheadBufferColumn >= selectStartColumn && aheadBufferColumn <= selectEndColumn)))) {
        		break;
        	}
            int thisCharWidth = display.getCharacterColumns(charArray[bufferLine][aheadBufferColumn]);
            
            /* If the width of the next character to be printed doesn't match the
             * width of the previous character, then we have to print what we've got
             * and start again.
             */
            
            if (previousCharWidth != thisCharWidth) {
            	// A character that starts the run is drawn alone.
            	if (charactersToPrint == 0)
            		charactersToPrint += thisCharWidth;
            	break;
            }
            previousCharWidth = thisCharWidth;
            // Characters below 0x20 take the width of a space.
            if(charArray[bufferLine][bufferColumn + charactersToPrint] < 0x20) {
            	thisCharWidth = display.getCharacterColumns(' ');
            }
            /* Ok, so the current character is going to be printed, so increment
             * to the next one.
             */
            charactersToPrint += thisCharWidth;
        }
        /* Always print at least one character.
         */
        charactersToPrint = Math.max(1, charactersToPrint);
        return charactersToPrint;
    }
	/**
	 * Replaces NUL characters with spaces in place and returns the same array.
	 */
	public static final char[] fillWithSpaces(char[] arr) {
		for (int i = 0; i < arr.length; i++)
			if (arr[i] == 0)
				arr[i] = ' ';
		return arr;
	}

}
