package com.sshtools.terminal.emulation;

public interface VDUCharacterCanvas<I> {

    /**
     * Fill in a rectangle using the current color.
     *
     * @param x X coordinate.
     * @param y Y coordinate.
     * @param w Width.
     * @param h Height.
     */

    public void fillRect(int x, int y, int w, int h);

    /**
     * Draw an image to the canvas.
     *
     * @param img Image to be drawn.
     * @param x X coordinate.
     * @param y Y coordinate.
     * @param w Width (scale the image to this width).
     * @param h Height (scale the image to this height).
     */

    public void drawImage(I img, int x, int y, int w, int h);

    /**
     * Draw an image to the canvas.
     *
     * @param img Image to be drawn.
     * @param x1 X coordinate.
     * @param y1 Y coordinate.
     * @param w1 Width (scale the image to this width).
     * @param h1 Height (scale the image to this height).
     * @param x2 X coordinate.
     * @param y2 Y coordinate.
     * @param w2 Width (scale the image to this width).
     * @param h2 Height (scale the image to this height).
     */

    public void drawImage(I img, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2);

}
