package com.sshtools.terminal.emulation.decoder.vt320;

import com.sshtools.terminal.emulation.Buffers;
import com.sshtools.terminal.emulation.Colors;
import com.sshtools.terminal.emulation.Dim;
import com.sshtools.terminal.emulation.DynamicByteBuffer;
import com.sshtools.terminal.emulation.VDUColor;
import com.sshtools.terminal.emulation.Viewport;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.DefaultDecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.images.ImageType;
import com.sshtools.terminal.emulation.images.TransmissionMedia;
import com.sshtools.terminal.emulation.placements.Placement;
import com.sshtools.terminal.emulation.placements.PlacementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SIXEL extends AbstractDecoder {

	private static enum ParseState {
		NORMAL, REPEAT, COLOR, RASTER
	}

	private static final int MAX_DEFAULT_ROW_LENGTH = 1024;

	public static Logger LOG = LoggerFactory.getLogger(SIXEL.class);

	private final Map<Integer, VDUColor> globalColorMap = Collections.synchronizedMap(new HashMap<>());

	public SIXEL() {
		super(TState.DCS, 113);
	}

	static DynamicByteBuffer allocateImage(int w, int h, long maxBytes) {
		if (w < 0 || h < 0 || (long) w * h * 4 > maxBytes)
			throw new IllegalArgumentException("Invalid image size " + w + " x " + h);
		return new DynamicByteBuffer(Buffers.allocateDefault(Math.multiplyExact(Math.multiplyExact(h, w), 4)));
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		var aspect = new Dim(1, 1);
		var useCurrentBg = state.get(1, 2) != 1;
		var page = terminal.getPage();
		var display = terminal.getDisplay();
		var payload = state.payload();
		var col = 0;
		var parseState = ParseState.NORMAL;
		var repeat = 0;
		var colorMap = terminal.getModes().isPrivateColorRegisters() ?  new HashMap<Integer, VDUColor>() : globalColorMap;
		var color = terminal.getColors().getFG().toRGBABytes();
		var bgColor = terminal.getColors().getBG().toRGBABytes();
		var imageWidth = 0;
		var imageHeight = 0;
		var maxY = 0;
		var maxX = 0;

		var ds = new DefaultDecoderState();
		var payloadSize = payload.remaining();
		DynamicByteBuffer imageBuffer = null;
		var rowBuffersIndexes = new ArrayList<Integer>();
		var rowwidth = MAX_DEFAULT_ROW_LENGTH;
		try {

			while (payload.hasRemaining()) {
				var b = payload.get();
				var ch = Byte.toUnsignedInt(b);

				/* finalize the Sixel parser state machine */
				if (parseState == ParseState.REPEAT) {
					if (!ds.append(b)) {
						continue;
					} else {
						parseState = ParseState.NORMAL;
						repeat = ds.get(0);
					}
				} else if (parseState == ParseState.RASTER) {
					if (!ds.append(b)) {
						continue;
					} else {
						parseState = ParseState.NORMAL;
						// Get x,y scaling factor
						aspect = new Dim(Math.max(1, ds.get(0, 1)), Math.max(1, ds.get(1, 1)));
						// Get image size if present (Optional), else the size comes from the data
						imageHeight = Math.max(0, ds.get(3, 0));
						imageWidth = imageHeight == 0 ? 0 : Math.max(0, ds.get(2, 0));
						
						/* Allocate an image buffer sized from the raster information (empty, growing with the data, without a size). */
						imageBuffer = allocateImage(imageWidth, imageHeight, display.getImageSupport().maxMemory());
						if (useCurrentBg) {
							while (imageBuffer.hasRemaining()) {
								imageBuffer.put(bgColor);
							}
							imageBuffer.rewind();
						}
						
						if (LOG.isDebugEnabled())
							LOG.debug("Raster info. Aspect {}, {} x {}", aspect, imageWidth, imageHeight);
					}
				} else if (parseState == ParseState.COLOR) {
					if (!ds.append(b)) {
						continue;
					} else {
						parseState = ParseState.NORMAL;
						var colorNum = Math.max(0, Math.min(terminal.getColors().getRegisters(), ds.get(0)));
						if (ds.counter() > 1) {
							// We have a color to load
							var colorType = ds.get(1);
							switch (colorType) {
							case 2: // RGB
								colorMap.put(colorNum, VDUColor.fromRGBIntensities(ds.get(2), ds.get(3), ds.get(4)));
								break;
							case 1: // HSL
								colorMap.put(colorNum, VDUColor.fromHSLIntensity(ds.get(2), ds.get(3), ds.get(4)));
								break;
							}

						} else {
							// We have a color selection
							var vduColor = colorMap.get(colorNum);
							if (vduColor == null)
								vduColor = terminal.getColors().getPalette(Colors.Size.PAL256)[Math.min(255, colorNum)];
							if (LOG.isTraceEnabled())
								LOG.trace("Selected color {}", vduColor.toRGBAHTMLColor());
							color = vduColor.toRGBABytes();
						}
					}
				}

				/* Check for certain control characters */
				if (parseState == ParseState.NORMAL) {
					if (ch == '$') {
						col = 0;
						continue;
					} else if (ch == '-') {
						col = 0;
						maxY += 6;
						rowBuffersIndexes.add(Integer.valueOf(imageBuffer == null ? 0 : imageBuffer.position()));
						continue;
					} else if (ch == '!') {
						parseState = ParseState.REPEAT;
						ds.resetVariables(true);
						continue;
					} else if (ch == '#') {
						parseState = ParseState.COLOR;
						ds.resetVariables(true);
						continue;
					} else if (ch == '"') {
						parseState = ParseState.RASTER;
						ds.resetVariables(true);
						continue;
					}
				}

				if (parseState == ParseState.NORMAL) {
					if (ch >= 0x3f && ch <= 0x7f) {
						var sixel = ch - 0x3f;
						var doRepeat = Math.max(1, repeat);
						
						if (imageWidth == 0) {
							// Image 'width' is still unknown
							if(imageBuffer == null) {
								// No raster information, so allocate a buffer based on the payload size.
								imageBuffer = new DynamicByteBuffer(Buffers.allocateDefault(payloadSize / 6 * 4));
							}
							
							/* Get the beginning of the current sixel row */
							var base = rowBuffersIndexes.isEmpty() ? 0 : rowBuffersIndexes
									.get(rowBuffersIndexes.size() - 1);
							if(col == 0 && imageBuffer.position() == base) {
								/* If we are at the start of a new row we count the columns from this sixel
								 * up to the next linebreak (or the end of the data) to get the width of the
								 * current row, the widest of its '$' passes. A repeat counts its columns,
								 * colour commands are skipped.
								 */
								rowwidth = 0;
								var width = doRepeat;
								var count = 0;
								var last = 0;
								for(int la = payload.position(); la < payload.limit() && payload.get(la) != '-'; la++) {
									var c = payload.get(la);
									if(c == '!' || c == '#')
										last = c;
									else if(c == '$') {
										rowwidth = Math.max(rowwidth, width);
										width = 0;
									}
									else if(c >= '0' && c <= '9' && last == '!')
										count = count * 10 + c - '0';
									else if(c >= 0x3f) {
										width += Math.max(1, count);
										count = 0;
									}
								}
								rowwidth = Math.max(rowwidth, width);
							}
							for (var it = 0; it < doRepeat; it++) {
								/* A sixel row needs to write 6 pixel values in it */
								for (var off = 0; off < 6; off++) {
									/* Calculate the actual position in row-sixel-row. Between the pixels there are always
									 * width * 4 values to jump. The column shift is one * 4 always.
									 */
									var idx = base + off * rowwidth * 4 + col * 4;
									/* Fill the bits in the data at right position, or not. Copy 4 bytes in one operation. */
									if ((sixel & (1 << off)) == 0) {
										if (!useCurrentBg)
											imageBuffer.put(idx, bgColor, 0, 4);
									} else {
										imageBuffer.put(idx, color, 0, 4);
									}
									/* Advance the buffer position past the written pixel. */
									imageBuffer.position(Math.max(imageBuffer.position(), idx + 4));
								}
								col++;
							}
							imageHeight = maxY + 6;
						} else { 
							/* Image 'width' is already known. Should be a regular sixel image. */
							for (var it = 0; it < doRepeat; it++) {
								for (var off = 0; off < 6; off++) {
									var frow = maxY + off;
									var idx = frow * imageWidth * 4 + col * 4;
									/* Only fill the bits if the position is still within the image buffer. */
									
									if(idx < imageBuffer.limit()) {
										/* Fill the bits in the data at right position, or not. Copy 4 bytes in one operation. */
										if ((sixel & (1 << off)) == 0) {
											if (!useCurrentBg)
												imageBuffer.put(idx, bgColor, 0, 4);
										} else {
											imageBuffer.put(idx, color, 0, 4);
										}
										/* Advance the buffer position past the written pixel. */
										imageBuffer.position(Math.max(imageBuffer.position(), idx + 4));
									}
								}
								col++;
							}
						}
						maxX = Math.max(maxX, col);
						repeat = 0;
					} else if (ch == '\r' || ch == '\n') {
						continue;
					} else {
						LOG.warn("Unexpected character in sixel data {} [{}]", ch, (char) ch);
					}
				}

			}
			/* With raster information the whole image is kept, even rows no sixel reached. */
			if (imageWidth == 0)
				imageBuffer.flip();
			else
				imageBuffer.rewind();
			
			/* No dimension was given via Sixel Raster data, so rebuild the image
			 * from the collected sixel rows.
			 */
			if (imageWidth == 0) {
				var inflatedImageBuffer = allocateImage(maxX, imageHeight, display.getImageSupport().maxMemory());
				int it = 0;
				int off = 0;
				/* The start positions of the sixel rows were stored in the list when
				 * each '-' was seen. Copy each of the 6 pixel rows of a sixel row
				 * into the final image buffer.
				 */
				do {
					var len = (rowBuffersIndexes.isEmpty() ? imageBuffer.limit() : rowBuffersIndexes.get(0)) - off;
					if(len == 0) {
						// Row with no pixels, it keeps its place
						it += 6;
					}
					else {
						for(int iy = 0; iy < 6; iy++) {
							var frow = maxX * it * 4;
							inflatedImageBuffer.put(frow, imageBuffer, off, Math.min(maxX * 4, len / 6));
							it++;
							off += len / 6;
						}
					}
					/* Jump to the start position of the next row, as the length
					 * of each picture line may differ.
					 */
					off = rowBuffersIndexes.isEmpty() ? -1 : rowBuffersIndexes.remove(0);
				}
				while (off >= 0);
				
				imageWidth = maxX;
				imageBuffer = inflatedImageBuffer;				
			}
			
			var idata = display.getImageSupport().addImage(0L, TransmissionMedia.DIRECT, ImageType.RGBA, imageWidth, imageHeight, imageBuffer.getByteBuffer());
			var imageRow = terminal.getLocalYClamped();
			var imageCol = page.cursorX();
			var widthType = Placement.SizeType.PX;
			var heightType = Placement.SizeType.PX;
			var placement = new Placement.Builder(PlacementType.IMAGE).withRef(idata.id())
					.withTypes(widthType, heightType).withDimension(imageWidth, (int) (imageHeight * ((float) aspect.h() / aspect.w())))
					.withPosition(imageCol, terminal.displayRowToBufferRow(imageRow))
					.withAutoId(page.placements().nextAutoPlacementId())
					.build();
			page.placements().addPlacement(placement);
			var actualRows = placement.rows(terminal);
			if (terminal.getModes().isSixelScrolling()) {
				var rows = Math.max(0, actualRows);
				var cursorRow = page.cursorY() + rows;
				var bm = terminal.getPage().getBottomMargin();
				var bottomMargin = terminal.displayRowToBufferRow(bm);
				if (cursorRow >= bottomMargin) {
					var scrollBy = cursorRow - bottomMargin;
					terminal.insertLine(cursorRow, scrollBy, Viewport.InsertType.NEWLINE);
					placement = placement.translate(-scrollBy);
				}
				terminal.adjustLocalY(rows);
				if (terminal.getModes().isSixelScrollCursorRight()) {
					terminal.adjustCursorX( Math.max(1, placement.cols(terminal)));
				}
				else
					terminal.setCursorX(0);
				terminal.checkForWrap();
			}
		} catch (Exception | OutOfMemoryError ioe) {
			LOG.error("Failed to add image.", ioe);
		}

		return DecodeResult.HANDLED;
	}

}
