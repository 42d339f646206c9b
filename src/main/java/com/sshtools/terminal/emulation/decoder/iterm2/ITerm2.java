/*
 * Handles OSC 1337 name=value sequences. For "File", onStartAction registers a payload-start
 * callback. Unless inline is "1", that callback opens a download Transfer with the transfer
 * manager, stores it in session state, and installs a progress callback. The progress callback
 * base64-decodes the payload in whole 4-character groups and writes the bytes to the transfer
 * channel. When the sequence ends, doAction either decodes the whole payload as an image and
 * places it at the cursor, or ends the stored transfer. "CurrentDir" sets the working directory
 * instead.
 */
package com.sshtools.terminal.emulation.decoder.iterm2;

import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.images.ImageSupport;
import com.sshtools.terminal.emulation.images.ImageType;
import com.sshtools.terminal.emulation.images.TransmissionMedia;
import com.sshtools.terminal.emulation.placements.Placement;
import com.sshtools.terminal.emulation.placements.PlacementType;
import com.sshtools.terminal.emulation.transfers.Transfer;
import com.sshtools.terminal.emulation.transfers.TransferManager;
import com.sshtools.terminal.emulation.util.StringUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSC 1337. The "File" and "CurrentDir" actions are supported; the file arguments are read from
 * session state by key name. Any other action throws UnsupportedOperationException when the
 * sequence ends.
 */
public class ITerm2 extends AbstractITerm2OSCDecoder {

    /**
     * Holds the download Transfer from payload start until doAction ends it.
     */
    private final static String KEY_TRANSFER = "_transfer";
    public static Logger LOG = LoggerFactory.getLogger(ITerm2.class);

    public ITerm2() {
        super(1337);
    }

    @Override
    protected void onStartAction(String action, DECEmulator<?> terminal, DecoderState state) {
        // Only "File" needs setup before its payload. The inline, size and name arguments are read
        // from session state when the payload starts, so they must already be there by then.
        if (action.equals("File")) {

            state.onPayloadStart(payloadState -> {
                TransferManager mgr = terminal.getTransferManager();
                var dec = Base64.getDecoder();

                // Inline images are not streamed. doAction decodes their whole payload in one go.
                if (!isInline(state)) {
                    // Non-graphic. Store to a download
                    var sizeStr = (String) state.sessionState().getOrDefault("size", "");
                    var size = Optional.<Long>empty();
                    // If safeParseLong throws, the size stays empty, a warning is logged, and the
                    // transfer still starts.
                    try {
                        size = Optional.of(StringUtil.safeParseLong(sizeStr));
                    } catch (Exception exe) {
                        LOG.warn("Invalid size provided {}", sizeStr);
                    }
                    Transfer transfer = new Transfer(Transfer.Direction.DOWNLOAD, Optional.of(getFilename(state)),
                            size);
                    state.sessionState().put(KEY_TRANSFER, transfer);

                    try {
                        // If starting the transfer fails, the IOException is rethrown from the
                        // payload-start callback as an UnsupportedOperationException.
                        WritableByteChannel chan = mgr.startTransfer(transfer);
                        state.onPayloadProgress((progressState) -> {

                            /*
                             * Base64 requires 4 bytes for 3, so we cannot decode directly to our system
                             * default byte buffer as the data may not all be available. Until the string
                             * ends only whole groups of 4 characters are decoded, and any rest is kept for
                             * the next call.
                             * 
                             * If the characters do not decode, save the position and restore it.
                             */
                            ByteBuffer payload = progressState.payload();
                            // The write limit and position are saved so they can be restored if
                            // the collected characters do not decode yet.
                            final int lim = payload.limit();
                            final int pos = payload.position();
                            // The flip makes the characters written so far readable, from index 0
                            // up to pos.
                            payload.flip();
                            // Until the end, only a multiple of 4 characters is decoded. For
                            // example, with pos 10 the limit becomes 8 and two characters wait for
                            // the next call. Once terminated, every character is decoded.
                            if (!progressState.terminated())
                                payload.limit(pos - pos % 4);
                            final int sz = payload.remaining();
                            try {
                                try {
                                    // Decoding advances the payload to its limit and returns a new
                                    // buffer of bytes. For example, 8 characters yield at most 6
                                    // bytes.
                                    var decoded = dec.decode(payload);
                                    if (LOG.isTraceEnabled()) {
                                        LOG.trace("Decoded {} bytes to {}. Size of {}", sz, decoded.limit(),
                                                transfer.size().orElse(0L));
                                    }
                                    // Progress is reported in decoded bytes, and before the write
                                    // takes place.
                                    mgr.transferProgress(transfer, decoded.limit());
                                    chan.write(decoded);
                                    // The decoded characters are dropped after a successful write
                                    // so they are not decoded and written a second time, and the
                                    // rest of a group moves to the front.
                                    payload.limit(pos);
                                    // With pos 10 and 8 characters decoded, the limit is set back
                                    // to 10. Compact then copies the last 2 characters to index 0
                                    // and leaves the position at 2, ready for more writes.
                                    payload.compact();
                                } catch (IllegalArgumentException iae) {
                                    if (LOG.isTraceEnabled()) {
                                        LOG.trace("Awaiting next character to complete base64 encoded byte");
                                    }
                                    // Restoring both values undoes the flip. The next byte is then
                                    // appended after the characters already held, and none are
                                    // lost.
                                    payload.limit(lim);
                                    payload.position(pos);
                                }
                            } catch (IOException e) {
                                LOG.error("Failed to write transferred file.", e);
                                // A write failure is reported to the manager rather than thrown.
                                // The progress callback is then unset.
                                mgr.transferError(transfer, e);
                                state.onPayloadProgress(null);
                            }
                        });
                    } catch (IOException ioe) {
                        throw new UnsupportedOperationException("Cannot transfer file.", ioe);
                    }
                }
            });
        }
    }

    private boolean isInline(DecoderState state) {
        // Only the exact string "1" counts as inline. A missing argument defaults to "0", which
        // means a download.
        return ((String) state.sessionState().getOrDefault("inline", "0")).equals("1");
    }

    @Override
    protected DecodeResult doAction(String action, byte data, DECEmulator<?> terminal, DecoderState state,
            Decoder.Key key) {
        if (action.equals("File")) {
            ByteBuffer imageData = null;
            var pt = state.payloadString();
            if (LOG.isTraceEnabled()) {
                LOG.info("Data: {}", pt);
            }
            // The MIME decoder skips characters outside the base64 alphabet, such as line breaks.
            // This decode runs for downloads as well. A payload it rejects throws
            // IllegalArgumentException out of doAction.
            imageData = ByteBuffer.wrap(Base64.getMimeDecoder().decode(pt));
            var inline = "1".equals(state.sessionState().get("inline"));
            getFilename(state);
            var widthStr = (String) state.sessionState().getOrDefault("width", "");
            var heightStr = (String) state.sessionState().getOrDefault("height", "");
            var preserveAspect = "1".equals(state.sessionState().get("preserveAspectRatio"));
            if (inline) {
                try {
                    if (imageData == null) {
                        throw new IOException("No image data.");
                    }
                    // The image is registered with id 0, DIRECT media, UNKNOWN type and zero
                    // sizes. The returned reference supplies the id and the pixel sizes that serve
                    // as fallbacks below.
                    ImageSupport.ImageRef idata = terminal.getDisplay().getImageSupport().addImage(0L,
                            TransmissionMedia.DIRECT, ImageType.UNKNOWN, 0, 0, imageData);
                    // The placement's top-left corner is the cursor: the clamped local row and the
                    // current column.
                    int imageRow = terminal.getLocalYClamped();
                    int imageCol = terminal.getPage().cursorX();
                    Placement.SizeType heightType;
                    Placement.SizeType widthType;
                    int height = 0;
                    int width = 0;

                    // A bare number means cells, a "px" suffix in any case means pixels, and "%"
                    // means a ratio. For example, "10" is 10 CELLS, "200px" is 200 PX and "50%" is
                    // 50 RATIO. Anything else, including the empty default, falls back to the
                    // image's pixel height. A bad number before a suffix, such as "xpx", throws
                    // NumberFormatException out of doAction.
                    try {
                        height = Integer.parseInt(heightStr);
                        heightType = Placement.SizeType.CELLS;
                    } catch (NumberFormatException nfe) {
                        if (heightStr.toLowerCase().endsWith("px")) {
                            height = Integer.parseInt(heightStr.substring(0, heightStr.length() - 2));
                            heightType = Placement.SizeType.PX;
                        } else if (heightStr.endsWith("%")) {
                            height = Integer.parseInt(heightStr.substring(0, heightStr.length() - 1));
                            heightType = Placement.SizeType.RATIO;
                        } else {
                            height = idata.height();
                            heightType = Placement.SizeType.PX;
                        }
                    }
                    // Width follows the same rules as height, but falls back to the image's pixel
                    // width.
                    try {
                        width = Integer.parseInt(widthStr);
                        widthType = Placement.SizeType.CELLS;
                    } catch (NumberFormatException nfe) {
                        if (widthStr.toLowerCase().endsWith("px")) {
                            width = Integer.parseInt(widthStr.substring(0, widthStr.length() - 2));
                            widthType = Placement.SizeType.PX;
                        } else if (widthStr.endsWith("%")) {
                            width = Integer.parseInt(widthStr.substring(0, widthStr.length() - 1));
                            widthType = Placement.SizeType.RATIO;
                        } else {
                            width = idata.width();
                            widthType = Placement.SizeType.PX;
                        }
                    }

                    // The bounds convert the cursor's display row to a buffer row. The placement
                    // id comes from the page's own placement list.
                    var placement = new Placement.Builder(PlacementType.IMAGE).withRef(idata.id())
                            .withTypes(widthType, heightType)
                            .withBounds(imageCol, terminal.displayRowToBufferRow(imageRow), width, height)
                            .withPreserveAspect(preserveAspect)
                            .withAutoId(terminal.getPage().placements().nextAutoPlacementId()).build();
                    terminal.getPage().placements().addPlacement(placement);
                    // The placement works out its size in cells against the terminal. The cursor
                    // then moves by rows minus one and columns plus one. For example, 3 rows and 5
                    // columns give adjustLocalY(2) and adjustCursorX(6).
                    var actualRows = placement.rows(terminal);
                    var actualCols = placement.cols(terminal);
                    terminal.adjustLocalY(actualRows - 1);
                    terminal.adjustCursorX(actualCols + 1);
                } catch (IOException ioe) {
                    LOG.warn("Could not add image.", ioe);
                }
            } else {
                // This is the Transfer stored when the payload started. Any failure while ending
                // it is logged, not thrown.
                Transfer t = (Transfer) state.sessionState().get(KEY_TRANSFER);
                try {
                    terminal.getTransferManager().endTransfer(t);
                } catch (Exception ioe) {
                    LOG.error("Failed to close download file.", ioe);
                }
            }
            return DecodeResult.HANDLED;
        } else if (action.equals("CurrentDir")) {
            // The value after '=' is left in the string key when the sequence ends.
            terminal.cwd(state.stringKey());
            return DecodeResult.HANDLED;
        } else {
            throw new UnsupportedOperationException(
                    MessageFormat.format("Unknown ITerm2 custom OSC command ''{0}''.", action));
        }
    }

    /**
     * The name argument is base64, and its decoded bytes become text in the platform default
     * charset. Everything up to the last '/' or '\' is dropped, so only the final path part is
     * kept; for example, "a/b\c.txt" becomes "c.txt". A missing name, or a result that is empty,
     * "." or "..", becomes "Unnamed file".
     */
    private String getFilename(DecoderState state) {
        var filename = (String) state.sessionState().get("name");
        if (filename == null)
            filename = "Unnamed file";
        else {
            filename = new String(Base64.getMimeDecoder().decode(filename));
            var sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
            filename = filename.substring(sep + 1);
            if (filename.isEmpty() || filename.equals(".") || filename.equals(".."))
                filename = "Unnamed file";
        }
        return filename;
    }

}
