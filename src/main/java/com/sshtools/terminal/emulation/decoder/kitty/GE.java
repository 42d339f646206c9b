/*
 * Decodes Kitty graphics APC sequences by splitting the comma-separated key=value control data at
 * the first ';', Base64-decoding the rest and acting on the 'a' key. Multi-part transfers (m=1)
 * collect in a ChunkedPayload kept in the decoder's session state, and the m=0 part merges those
 * keys and bytes before the request runs. Transmit actions store images in the display's
 * ImageSupport, taken from inline data or from a named file, shared-memory or temp file, and
 * zlib-inflated when asked. Place actions build a Placement at the cursor and may move the cursor,
 * and delete actions remove placements. Failures are thrown as ReplyException and become an APC
 * error reply, filtered by the 'q' quiet level.
 */
package com.sshtools.terminal.emulation.decoder.kitty;

import com.sshtools.terminal.emulation.Buffers;
import com.sshtools.terminal.emulation.Feature;
import com.sshtools.terminal.emulation.Viewport;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractAPCDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.DECPage;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.images.ImageSupport;
import com.sshtools.terminal.emulation.images.ImageType;
import com.sshtools.terminal.emulation.images.TransmissionMedia;
import com.sshtools.terminal.emulation.placements.Placement;
import com.sshtools.terminal.emulation.placements.PlacementType;
import com.sshtools.terminal.emulation.util.StringUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Kitty Graphics Escape Protocol decoder. Supports ASCII control data and standard PNG
 * and raw image data.
 * 
 */
public class GE extends AbstractAPCDecoder {

	/**
	 * Collects the decoded bytes of an m=1 transfer, together with the control keys of its first
	 * part, until the closing m=0 part arrives.
	 */
	class ChunkedPayload {
		ByteBuffer data;
		final Map<String, String> controlData;
		
		/**
		 * True once the buffer has been sized from the image format and dimensions, so later
		 * chunks are written into it without growing it.
		 */
		boolean preallocated = false;;

		ChunkedPayload(ByteBuffer firstChunk, Map<String, String> controlData) {

			// With no 'f' key the format code 24 is used, and missing 's'/'v' dimensions count as
			// 0, so the computed size depends only on what the first chunk declared.
			var imageType = ImageType.fromCode(StringUtil.safeParseInt(controlData.getOrDefault("f", "24")));
			var iwidth = StringUtil.safeParseInt(controlData.getOrDefault("s", "0"));
			var iheight = StringUtil.safeParseInt(controlData.getOrDefault("v", "0"));
			var payloadSize = imageType.payloadSize(iwidth, iheight);
			// A size of -1 is taken to mean the format cannot predict its byte count, so the
			// buffer then grows chunk by chunk instead.
			if(payloadSize != -1) {
				data = Buffers.allocateDefault(payloadSize);
				// This put consumes firstChunk, so the addChunk call that follows writes no
				// further bytes when the buffer was preallocated.
				data.put(firstChunk);
				preallocated = true;
			}

			// This is placed after in case we preallocated, as addition will check for preallocd and
			// not expand the buffer
			addChunk(firstChunk);
			this.controlData = controlData;
		}

		/**
		 * Appends one decoded chunk, leaving data's position at the end of everything received so
		 * far.
		 */
		void addChunk(ByteBuffer chunk) {

			if(!preallocated) {
				if (data == null)
					data = Buffers.allocateDefault(chunk.limit());
				else {
					// Growth example: a 100-byte first chunk gives capacity 100; a 50-byte chunk
					// makes a 150-byte buffer, copies the old 100 bytes (rewind restores position
					// 0 and the limit is still the full capacity), then appends the 50.
					var d = Buffers.allocateDefault(data.capacity() + chunk.limit());
					data.rewind();
					d.put(data);
					data = d;
				}
			}
			data.put(chunk);
		}
	}

	enum State {
		NAME, VALUE
	}

	static public Logger LOG = LoggerFactory.getLogger(GE.class);

	/**
	 * Error codes used in replies
	 */
	enum Err {
		/** (no such file or directory) */
		ENOENT,
		/** (permission denied), */
		EPERM,
		/** (no such process), */
		ESRCH,
		/** (io error) */
		EIO,
		/** (permission denied) */
		EACCES,
		/** (function call interrupted system call) */
		EINTR
	}

	/**
	 * Carries the errno-style code that reply() prefixes to the message, so any failure inside
	 * terminated() can unwind to one catch that answers the client.
	 */
	private static final class ReplyException extends Exception {

		private final Err err;

		public ReplyException(Err err, String message, Throwable cause) {
			super(message, cause);
			this.err = err;
		}

		public ReplyException(Err err, String message) {
			super(message);
			this.err = err;
		}

		public Err err() {
			return err;
		}

	}

	/**
	 * Session-state key under which an in-progress ChunkedPayload is kept between separate escape
	 * sequences.
	 */
	final static String KEY_CHUNKED_PAYLOAD = "_chunkedPayload";

	public GE() {
		// 'G' is the APC selector character this decoder is registered for; reply() writes the
		// same character back.
		super('G');
	}

	/**
	 * Called with the whole APC body in state.payload(); returns HANDLED_STATE_CHANGE only while a
	 * chunked transfer is still open, and HANDLED otherwise, even after an error reply.
	 */
	@Override
	public DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		if (!terminal.enabled(Feature.GraphicsProtocols.KITTY)) {
			throw new UnsupportedOperationException("Kitty protocol disabled.");
		}
		var imageSupport = terminal.getDisplay().getImageSupport();
		if (imageSupport == null)
			throw new UnsupportedOperationException("No image support.");

		Map<String, String> controlData = new HashMap<>();
		var payload = state.payload();
		var name = new StringBuilder();
		var value = new StringBuilder();
		var inName = true;
		var more = true;
		// Example: "a=T,f=100,i=5;iVBO..." yields {a=T, f=100, i=5} and stops with the payload
		// positioned on the first Base64 character after ';'.
		while (payload.hasRemaining() && more) {
			var b = payload.get();
			var ch = StringUtil.byteToChar(b);
			switch (ch) {
			// A comma ends one pair and puts the parser back into key mode; a repeated key
			// overwrites the earlier value.
			case ',':
				inName = true;
				putAndReset(controlData, name, value);
				break;
			case '=':
				inName = false;
				break;
			case ';':
				putAndReset(controlData, name, value);
				more = false;
				break;
			default:
				if (inName)
					name.append(ch);
				else
					value.append(ch);
				break;
			}
		}

		// For the case where the last control data key isn't terminated by a ;, before the
		// payload starts
		if (name.length() > 0) {
			putAndReset(controlData, name, value);
		}

		// Chunked payload support.
		var chunk = controlData.getOrDefault("m", "");
		// Unparseable or missing id and quiet values fall back through safeParse, so a bad 'i'
		// behaves like id 0, which suppresses the id in replies.
		var id = StringUtil.safeParseLong(controlData.getOrDefault("i", "0"));
		var quiet = StringUtil.safeParseInt(controlData.getOrDefault("q", "0"));
		var placementId = 0L;
		DECPage page = terminal.getPage();
		var placements = page.placements();

		if (LOG.isDebugEnabled()) {
			LOG.debug("Chunk: " + controlData);
		}

		try {

			ByteBuffer decodedPayload;
			try {
				// Decodes only the bytes left after the ';', yielding a fresh buffer positioned at
				// 0.
				decodedPayload = Base64.getDecoder().decode(payload);
			} catch (Exception e) {
				throw new ReplyException(Err.EIO, "Failed to decode payload.", e);
			}

			// m=1 parts return here, before the inner try whose finally clears the session state,
			// which is what keeps the accumulated chunks alive between sequences.
			if (chunk.equals("1")) {
				// Continuation chunks carry only m and, optionally, q
				if (controlData.size() > (controlData.containsKey("q") ? 2 : 1)) {
					state.sessionState().put(KEY_CHUNKED_PAYLOAD, new ChunkedPayload(decodedPayload, controlData));
					state.state(TState.DATA_NO_RESET);
					return DecodeResult.HANDLED_STATE_CHANGE;
				} else {
					((ChunkedPayload) state.sessionState().get(KEY_CHUNKED_PAYLOAD)).addChunk(decodedPayload);
					state.state(TState.DATA_NO_RESET);
					return DecodeResult.HANDLED_STATE_CHANGE;
				}
			} else if (chunk.equals("0") && state.sessionState().containsKey(KEY_CHUNKED_PAYLOAD)) {
				((ChunkedPayload) state.sessionState().get(KEY_CHUNKED_PAYLOAD)).addChunk(decodedPayload);
				var chunkedPayload = (ChunkedPayload) state.sessionState().get(KEY_CHUNKED_PAYLOAD);
				var chunkedControlData = chunkedPayload.controlData;
				chunkedControlData.putAll(controlData);
				controlData = chunkedControlData;
				decodedPayload = chunkedPayload.data;
				decodedPayload.rewind();

				// Have to do again :(
				id = StringUtil.safeParseLong(controlData.getOrDefault("i", "0"));
				quiet = StringUtil.safeParseInt(controlData.getOrDefault("q", "0"));
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("Kitty request :-");
				controlData.forEach((k, v) -> {
					LOG.debug(String.format("   %s = %s", k, v));
				});
			}
			try {

				// Defaults: medium 'd' (inline data), S=-1 meaning no explicit size, O=0 meaning
				// read from the start.
				var transmissionMedium = TransmissionMedia.fromCode(controlData.getOrDefault("t", "d").charAt(0));
				var payloadSize = StringUtil.safeParseLong(controlData.getOrDefault("S", "-1"));
				var payloadOffset = StringUtil.safeParseLong(controlData.getOrDefault("O", "0"));
				// A placement id is honoured only alongside an image id; with i absent it stays 0
				// even if 'p' is given.
				placementId = id == 0 ? 0 : Long.parseLong(controlData.getOrDefault("p", "0"));

				String action = controlData.getOrDefault("a", "t");

				// A query checks support without storing anything; shared memory is reported as
				// missing where /dev/shm does not exist.
				if (action.equals("q")) {

					// Supported media types
					if (transmissionMedium == TransmissionMedia.SHARED && !Files.exists(Paths.get("/dev/shm"))) {
						throw new ReplyException(Err.ENOENT, "Media type not supported on this operating system.");
					}
					reply(false, quiet, terminal, id, placementId, "OK");
					return DecodeResult.HANDLED;

					/*
					 * TODO Extra Control commands
					 */
				} else if (action.equals("c")) {
					// Compose animation frames
					throw new ReplyException(Err.EPERM, "Compose animation not yet implemented.");
				} else if (action.equals("a")) {
					// Control animation
					throw new ReplyException(Err.EPERM, "Control animation not yet implemented.");
				} else if (action.equals("f")) {
					// Transmit animation frames
					throw new ReplyException(Err.EPERM, "Transmit animation frames not yet implemented.");
				} else if (action.equals("d")) {

					// Delete placements
					var deleteType = controlData.getOrDefault("d", "a");
					if (deleteType.equals("a") || deleteType.equals("A")) {
						// Walks every placement in the visible screen, mapping display row 0 to
						// its buffer row, and removes each through the iterator.
						for (var it = placements.placements(terminal.displayRowToBufferRow(0), terminal.getRows()).iterator(); it.hasNext();) {
							it.next();
							it.remove();
						}
					} else if (deleteType.equals("i") || deleteType.equals("I")) {
						// With p the single placement goes; without it every placement of the
						// image goes and the image data is dropped from ImageSupport as well.
						if (placementId > 0)
							placements.deletePlacement(id, placementId);
						else {
							placements.deletePlacement(id);
							terminal.getDisplay().getImageSupport().deleteImage(id);
						}
					} else if (deleteType.equals("n") || deleteType.equals("N")) {
						if (placementId > 0)
							placements.deletePlacement(id, placementId);
						else
							placements.deleteLastPlacement(id);
					} else if (deleteType.equals("p") || deleteType.equals("P")) {
						// -1 is passed for the coordinates a variant does not filter on, e.g. 'x'
						// matches only the column.
						placements.deletePlacements(StringUtil.safeParseInt(controlData.getOrDefault("x", "0")),
								StringUtil.safeParseInt(controlData.getOrDefault("y", "0")), -1);
					} else if (deleteType.equals("q") || deleteType.equals("Q")) {
						placements.deletePlacements(StringUtil.safeParseInt(controlData.getOrDefault("x", "0")),
								StringUtil.safeParseInt(controlData.getOrDefault("y", "0")),
								StringUtil.safeParseInt(controlData.getOrDefault("z", "0")));
					} else if (deleteType.equals("x") || deleteType.equals("X")) {
						placements.deletePlacements(StringUtil.safeParseInt(controlData.getOrDefault("x", "0")), -1, -1);
					} else if (deleteType.equals("y") || deleteType.equals("Y")) {
						placements.deletePlacements(-1, StringUtil.safeParseInt(controlData.getOrDefault("y", "0")), -1);
					} else if (deleteType.equals("z") || deleteType.equals("Z")) {
						placements.deletePlacements(-1, -1, StringUtil.safeParseInt(controlData.getOrDefault("z", "0")));
					} else {
						throw new ReplyException(Err.EPERM, "Delete image not yet implemented.");
					}

					if (deleteType.equals("A") || deleteType.equals("I") || deleteType.equals("N")
							|| deleteType.equals("P") || deleteType.equals("X") || deleteType.equals("Y")
							|| deleteType.equals("Z")) {
						placements.deletePlacement(id);
					}
				} else if (action.equals("t") || action.equals("T") || action.equals("p")) {

					ImageSupport.ImageRef idata;
					// PNG carries its own size, so the dimensions stay 0; raw formats need both
					// 's' and 'v' or the request fails with EIO.
					if (action.equals("t") || action.equals("T")) {
						var imageType = ImageType
								.fromCode(StringUtil.safeParseInt(controlData.getOrDefault("f", "24"), 24));

						int iwidth, iheight;
						if (imageType == ImageType.PNG) {
							iwidth = 0;
							iheight = 0;
						} else {
							if (!controlData.containsKey("s") || !controlData.containsKey("v"))
								throw new ReplyException(Err.EIO, "Size must be provided for raw image data.");
							iwidth = StringUtil.safeParseInt(controlData.getOrDefault("s", "0"));
							iheight = StringUtil.safeParseInt(controlData.getOrDefault("v", "0"));
						}

						// TODO post process image data
						try {

							// o=z marks zlib-compressed data.
							var inflate = "z".equals(controlData.get("o"));

							// Create the new image
							if (inflate && payloadSize == -1 && imageType == ImageType.PNG)
								throw new ReplyException(Err.EIO, "No size provided for compressed PNG data.");

							if (transmissionMedium == TransmissionMedia.DIRECT) {

								if (inflate) {
									try {
										decodedPayload = inflate(imageType, payloadSize, payloadOffset, iwidth, iheight,
												decodedPayload);
									} catch (DataFormatException e) {
										throw new ReplyException(Err.EIO, "Unrecognised or corrupted compressed data.");
									}
								}

								idata = imageSupport.addImage(id, transmissionMedium, imageType, iwidth, iheight, decodedPayload);
							} else if (transmissionMedium == TransmissionMedia.FILE) {
								// For the file medium the decoded payload is a UTF-8 path name
								// rather than image bytes.
								var path = Paths
										.get(Charset.forName("UTF-8").decode(decodedPayload).toString());
								if (!Files.isRegularFile(path)) {
									throw new ReplyException(Err.EIO, "Not a regular file.");
								}

								idata = fileTransmission(imageSupport, id, transmissionMedium, payloadSize, payloadOffset,
										imageType, iwidth, iheight, inflate, path);

							} else if (transmissionMedium == TransmissionMedia.SHARED) {
								var shmBase = Paths.get("/dev/shm");
								// The name is resolved under /dev/shm and normalised, and a result
								// that leaves that directory, e.g. through "..", is rejected.
								var path = shmBase
										.resolve(Charset.forName("UTF-8").decode(decodedPayload).toString())
										.normalize();
								if (!path.startsWith(shmBase) || !Files.isRegularFile(path)) {
									throw new ReplyException(Err.EIO, "Not a file.");
								}

								idata = fileTransmission(imageSupport, id, transmissionMedium, payloadSize, payloadOffset,
										imageType, iwidth, iheight, inflate, path);

							} else if (transmissionMedium == TransmissionMedia.TEMP_FILE) {
								// Require these names to be in temp before deleting to prevent
								// silly mistakes causing delete of wrong file
								var path = Paths
										.get(Charset.forName("UTF-8").decode(decodedPayload).toString())
										.toAbsolutePath().normalize();
								// The temp-file medium accepts only absolute paths under /tmp,
								// /dev/shm, java.io.tmpdir or TMPDIR whose text contains
								// "tty-graphics-protocol", because the file is deleted once
								// loaded.
								if (!(path.toString().startsWith("/tmp/") || path.toString().startsWith("/dev/shm/")
										|| path.toString()
												.startsWith(System.getProperty("java.io.tmpdir") + "/")
										|| path.toString().startsWith(System.getenv("TMPDIR") + "/"))
										|| !path.toString().contains("tty-graphics-protocol")) {
									throw new ReplyException(Err.EIO, "Not a regular file.");
								}

								idata = fileTransmission(imageSupport, id, transmissionMedium, payloadSize, payloadOffset,
										imageType, iwidth, iheight, inflate, path);

								Files.deleteIfExists(path);
							} else {
								throw new ReplyException(Err.EPERM, "Transmission media not supported.");
							}

							// Success is acknowledged only when the client supplied an id, and
							// reply() may still suppress it through q.
							if (id > 0) {
								reply(false, quiet, terminal, id, placementId, "OK");
							}
						} catch (IOException e) {
							throw new ReplyException(Err.EIO, "Failed to load image.", e);
						}

						/*
						 * If we are just transferring, stop here without creating a placement. Transfer
						 * and place in the same command (T) continues on.
						 */
						if(action.equals("t")) 
							return DecodeResult.HANDLED;
					
					} else {
						// For 'p' the image must already exist; a known id is acknowledged before
						// the placement is built.
						idata = imageSupport.getImageData(id);
						if (id > 0) {
							if (idata == null)
								throw new ReplyException(Err.ENOENT, MessageFormat.format("No image with ID {0}", id));
							reply(false, quiet, terminal, id, placementId, "OK");
						}
					}

					// The id is reloaded from the image reference, so the placement uses the id
					// ImageSupport actually stored.
					id = idata.id();
					var xoffset = StringUtil.safeParseInt(controlData.getOrDefault("X", "0"));
					var yoffset = StringUtil.safeParseInt(controlData.getOrDefault("Y", "0"));
					// Size defaults to the image's pixel size; 'c' or 'r' switch that axis to a
					// cell count, falling back to 1 if the value does not parse.
					var widthType = Placement.SizeType.PX;
					var width = idata.width();
					var heightType = Placement.SizeType.PX;
					var height = idata.height();

					if (controlData.containsKey("c")) {
						widthType = Placement.SizeType.CELLS;
						width = StringUtil.safeParseInt(controlData.get("c"), 1);
					}
					if (controlData.containsKey("r")) {
						heightType = Placement.SizeType.CELLS;
						height = StringUtil.safeParseInt(controlData.get("r"), 1);
					}

					// Create the placement
					int bufferRow = page.cursorY();
					var placement = new Placement.Builder(PlacementType.IMAGE).withRef(id).withId(placementId)
							.withTypes(widthType, heightType).withBounds(page.cursorX(), bufferRow,
									width, height)
							.withOffsets(xoffset, yoffset)
							.withImagePosition(StringUtil.safeParseInt(controlData.getOrDefault("x", "0")),
									StringUtil.safeParseInt(controlData.getOrDefault("y", "0")))
							.withZ(StringUtil.safeParseInt(controlData.getOrDefault("z", "0")))
							.withImageDimension(StringUtil.safeParseInt(controlData.getOrDefault("w", "0")),
									StringUtil.safeParseInt(controlData.getOrDefault("h", "0")))
							.withPreserveAspect()
							.withAutoId(placementId == 0 ? placements.nextAutoPlacementId() : 0).build();

					/*
					 * From the docs:-
					 * 
					 * If C=1, the cursor is not moved after displaying the image, if C=0 (the default) it is moved
					 * to
					 * the right of the image by the number of cells the image occupies, and to a new line if it does
					 * not
					 * fit in the current line (i.e. the usual behaviour of text for cursor movement).
					 */
					// Added before any scroll, which moves it with the text when rows move.
					placements.addPlacement(placement);
					// Example with C=0: a placement 3 rows tall with the cursor on buffer row 22
					// and the screen ending at buffer row 24 gives rowsToAdjust 2 and cursorRow
					// 24, so 1 line is inserted before the cursor moves down 2 rows and right by
					// the placement's columns (at least 1).
					var actualRows = placement.rows(terminal);
					var moveCursor = "0".equals(controlData.getOrDefault("C", "0"));
					if (moveCursor) {
						int rowsToAdjust = Math.max(0, actualRows - 1);
						var cursorRow = page.cursorY() + rowsToAdjust;
						var screenEnd = terminal.displayRowToBufferRow(terminal.getRows());
						if (cursorRow >= screenEnd) {
							var scrollBy = (cursorRow + 1) - screenEnd;
							LOG.info("Need to expose {} lines to make image visible", scrollBy);
							terminal.insertLine(cursorRow, scrollBy, Viewport.InsertType.NEWLINE);
						}
						terminal.adjustLocalY(rowsToAdjust);
						terminal.adjustCursorX(Math.max(1, placement.cols(terminal)));
						terminal.checkForWrap();
					}

					// Redraw
					terminal.setFullUpdate();
					terminal.fireCharacterBufferChanged();
				} else
					throw new ReplyException(Err.EPERM, MessageFormat.format("Action {0} not implemented", action));

			} finally {
				// Reset chunk
				state.sessionState().remove(KEY_CHUNKED_PAYLOAD); ;
			}

		} catch (ReplyException re) {
			// The reply text is the error code and the message, e.g. "EIO: Not a regular file.",
			// subject to the q level.
			LOG.info("Replying with error", re);
			reply(true, quiet, terminal, id, placementId, re.err() + ": " + re.getMessage());
		}
		return DecodeResult.HANDLED;
	}

	/**
	 * Chooses how a file-backed image is read: inflated into memory, read as the S bytes from
	 * offset O, or passed to ImageSupport as a path when neither applies.
	 */
	private ImageSupport.ImageRef fileTransmission(ImageSupport<?> imageSupport, long id, TransmissionMedia transmissionMedium,
			long payloadSize, long payloadOffset,
			ImageType imageType, int iwidth, int iheight, boolean inflate, Path path) throws IOException, ReplyException {

		ImageSupport.ImageRef idata;
		if (inflate) {
			try {
				idata = imageSupport.addImage(id, transmissionMedium, imageType, iwidth, iheight,
						inflate(imageType, payloadSize, payloadOffset, iwidth, iheight, path));
			} catch (DataFormatException e) {
				throw new ReplyException(Err.EIO, "Unrecognised or corrupted compressed data.");
			}
		} else {
			if (payloadSize > -1) {
				idata = imageSupport.addImage(id, transmissionMedium, imageType, iwidth, iheight,
						readPayload(payloadSize, payloadOffset, path));
			} else
				idata = imageSupport.addImage(id, imageType, iwidth, iheight, path);
		}
		return idata;
	}

	/**
	 * Reads exactly S bytes starting at offset O; e.g. S=1000 and O=200 against a 1100-byte file
	 * ends at end of file after 900 bytes and fails with "Truncated read".
	 */
	private ByteBuffer readPayload(long payloadSize, long payloadOffset, Path path)
			throws IOException, ReplyException {
		var inbuf = Buffers.allocateDefault((int) payloadSize);
		var read = 0;
		try (var in = Files.newByteChannel(path)) {
			in.position(payloadOffset);
			while (in.position() < payloadOffset + payloadSize) {
				var r = in.read(inbuf);
				if (r == -1)
					break;
				read += r;
			}
			if (read != payloadSize)
				throw new ReplyException(Err.EIO, "Truncated read");
		}
		// Flips so the caller sees the bytes read, from position 0.
		inbuf.flip();
		return inbuf;
	}

	/**
	 * Streams zlib data from the file through a 4096-byte window into an output buffer sized from
	 * S, or from the format and dimensions when S is -1.
	 */
	private ByteBuffer inflate(ImageType imageType, long payloadSize, long payloadOffset, int iwidth, int iheight,
			Path file)
			throws DataFormatException, IOException {
		var inflated = Buffers.allocateDefault((int) (payloadSize == -1 ? imageType.payloadSize(iwidth, iheight) : payloadSize));
		var inbuf = Buffers.allocateDefault(4096);
		var inf = new Inflater(false);
		try (var in = Files.newByteChannel(file)) {
			try {
				if (payloadOffset > 0)
					in.position(payloadOffset);
				// The Inflater keeps reading from inbuf itself, so inbuf is refilled, flipped and
				// compacted in place rather than passed in again each round.
				inf.setInput(inbuf);
				while (!inf.finished() && inflated.hasRemaining()) {
					var read = in.read(inbuf);
					inbuf.flip();
					var dec = inf.inflate(inflated);
					// Input the inflater has not used yet is kept for the next round
					inbuf.compact();
					// Ends when the stream is finished, the output is full, or a round neither
					// produced output nor read new input, which covers end of file.
					if (dec == 0 && read < 1)
						break;
				}
			} finally {
				inf.end();
			}
		}
		inflated.flip();
		return inflated;
	}

	/**
	 * Inflates inline data in one inflate call into a buffer sized like the file variant; an
	 * offset is rejected for inline data.
	 */
	private ByteBuffer inflate(ImageType imageType, long payloadSize, long payloadOffset, int iwidth, int iheight,
			ByteBuffer decodedPayload)
			throws DataFormatException, ReplyException {
		
		if (payloadOffset > 0)
			throw new ReplyException(Err.EPERM, "Compressed payload with offset not supported.");

		var inflated = Buffers.allocateDefault((int) (payloadSize == -1 ? imageType.payloadSize(iwidth, iheight) : payloadSize));

		// Create the decompresser and give it the data
		var decompresser = new Inflater(false);
		// Recorded before inflating because setInput(ByteBuffer) lets the Inflater consume the
		// buffer, after which remaining() no longer shows the input size.
		var available = decodedPayload.remaining();
		decompresser.setInput(decodedPayload);

		// Inflate the data
		var decompressed = decompresser.inflate(inflated);
		if (LOG.isDebugEnabled())
			LOG.debug("Decompressed {} bytes from {} bytes. ", decompressed, available);
		decompresser.end();

		inflated.flip();
		return inflated;
	}

	/**
	 * Writes an APC reply such as "G i=5,p=2;OK" terminated by ST.
	 */
	private void reply(boolean error, int quiet, DECEmulator<?> terminal, long id, long placementId, String msg) {
		// q=1 suppresses only successful replies, q=2 or more also suppresses errors; q=0 sends
		// both.
		if ((!error && quiet > 0) || (error && quiet > 1)) {
			if (LOG.isDebugEnabled())
				LOG.debug(
						String.format("Supressing terminal reply '%s' due to 'q' parameter being %d", msg, quiet));

			return;
		}

		var seq = terminal.reply().apc().ch('G');
		if (id > 0)
			seq.str("i=" + id);
		if (placementId > 0)
			seq.str(",p=" + placementId);
		seq.str(";").str(msg == null ? "<Null>" : msg).st().write();

		if (LOG.isDebugEnabled())
			LOG.debug("GE reply ID {} [{}] = '{}'. Error {}. Quiet {}", id, placementId, msg, error, quiet);
	}

	/**
	 * Stores the collected key and value, then empties both builders for the next pair.
	 */
	private void putAndReset(Map<String, String> controlData, StringBuilder name, StringBuilder value) {
		controlData.put(name.toString(), value.toString());
		name.setLength(0);
		value.setLength(0);
	}
}
