/*
 * Feeds sixel, kitty graphics and OSC 1337 File sequences into a DECEmulator whose display
 * supplies a test image store and 10 by 20 pixel cells, then checks stored images, placements,
 * cursor moves, replies and transfers. Images is that store: createImage keeps the raw bytes,
 * reading PNG or UNKNOWN data with ImageIO for its size, and the size, width and height hooks read
 * the Img record. Each test starts from setUp, and feed returns only the replies its own write
 * produced.
 */
package com.sshtools.terminal.emulation.decoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.terminal.emulation.NullDisplay;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.events.TransferListener;
import com.sshtools.terminal.emulation.images.AbstractImageSupport;
import com.sshtools.terminal.emulation.images.ImageSupport;
import com.sshtools.terminal.emulation.images.ImageType;
import com.sshtools.terminal.emulation.images.TransmissionMedia;
import com.sshtools.terminal.emulation.placements.Placement;
import com.sshtools.terminal.emulation.transfers.Transfer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ImagesTest {

	/**
	 * Width and height in pixels plus the bytes createImage received.
	 */
	record Img(int w, int h, byte[] data) {
	}

	static class Images extends AbstractImageSupport<Img> {
		@Override
		protected Img createImage(TransmissionMedia media, ImageType type, int width, int height, ByteBuffer data)
				throws IOException {
			var b = new byte[data.remaining()];
			data.get(b);
			// Only PNG and UNKNOWN are decoded for their size; other types keep the width and
			// height passed in, as the RGBA sixel data does.
			if (type == ImageType.PNG || type == ImageType.UNKNOWN) {
				var bi = ImageIO.read(new ByteArrayInputStream(b));
				return new Img(bi.getWidth(), bi.getHeight(), b);
			}
			return new Img(width, height, b);
		}

		@Override
		protected int getImageSize(Img img) {
			return img.data().length;
		}

		@Override
		protected int getImageWidth(Img img) {
			return img.w();
		}

		@Override
		protected int getImageHeight(Img img) {
			return img.h();
		}

		@Override
		public Img loadImage(URL resource) {
			throw new UnsupportedOperationException();
		}
	}

	static class ImageDisplay extends NullDisplay {
		final Images images = new Images();

		@Override
		public ImageSupport<?> getImageSupport() {
			return images;
		}

		/**
		 * Cells are 10 pixels wide and 20 high, which sets how many cells an image covers.
		 */
		@Override
		public int getCharacterWidth() {
			return 10;
		}

		@Override
		public int getCharacterHeight() {
			return 20;
		}
	}

	private DECEmulator<NullDisplay> term;
	private ImageDisplay display;
	private ByteArrayOutputStream replies;

	@BeforeEach
	void setUp() {
		display = new ImageDisplay();
		term = new DECEmulator<>();
		term.setDisplay(display);
		replies = new ByteArrayOutputStream();
		// The emulator's replies land in a byte array that feed clears first.
		term.setInput((buf, off, len) -> replies.write(buf, off, len));
	}

	private String feed(String s) throws IOException {
		replies.reset();
		term.write(s.getBytes(StandardCharsets.ISO_8859_1));
		return replies.toString(StandardCharsets.ISO_8859_1);
	}

	private List<Placement> placements() {
		var l = new ArrayList<Placement>();
		term.getPage().placements().placements(0, 1000).forEach(l::add);
		return l;
	}

	@Test
	void sixelImageStoredPlacedAndCursorMoved() throws IOException {
		// Raster height 12 with one sixel row: the rows no sixel reached are kept.
		feed("\033Pq\"1;1;2;12#1;2;100;0;0#1~~\033\\");
		// Raster 2 by 12 with colour 1 as 100% red; two full sixels draw rows 0 to 5 only.
		assertEquals(1, display.images.usedImages());
		var p = placements().get(0);
		var img = display.images.getImage(p.imageId());
		assertEquals(2, img.w());
		assertEquals(12, img.h());
		// RGBA, so 2 × 12 × 4 = 96 bytes.
		assertEquals(2 * 12 * 4, img.data().length);
		// Bytes 44 to 47 are pixel 11, row 5 column 1, the last row the sixels drew.
		assertArrayEquals(new byte[] { (byte) 255, 0, 0, (byte) 255 }, java.util.Arrays.copyOfRange(img.data(), 44, 48));
		assertEquals(0, p.row());
		assertEquals(0, p.x());
		// The 12-pixel image fits in one 20-pixel row, and the cursor ends on the next row.
		assertEquals(1, term.getPage().cursorY());
	}

	@Test
	void sixelWithoutRasterSizedFromItsData() throws IOException {
		// The width counts repeats but not colour commands, and the last band counts in the height.
		// Raster attributes with no size leave the image sized from its data.
		var b2 = "#1;2;100;0;0#1!3~-~\033\\";
		// The first image paints red, green, blue, then after '-' blue, green, red; b2 repeats red
		// three times, then one red column in the next band; the last image sends raster 1;1 with
		// no size.
		feed("\033Pq#1;2;100;0;0#2;2;0;100;0#3;2;0;0;100#1~#2~#3~-#3~#2~#1~\033\\\033Pq" + b2 + "\033Pq\"1;1" + b2);
		var rgb = new String[] { "ff0000ff", "00ff00ff", "0000ffff" };
		var a = display.images.getImage(placements().get(0).imageId());
		var b = display.images.getImage(placements().get(1).imageId());
		assertEquals(List.of(3, 12, 3, 12), List.of(a.w(), a.h(), b.w(), b.h()));
		for (var i = 0; i < 36; i++) {
			// Pixels 0 to 17 are the first band: a cycles the colours, and b is red throughout
			// there but red only in column 0 below.
			assertEquals(rgb[i < 18 ? i % 3 : 2 - i % 3], HexFormat.of().formatHex(a.data(), i * 4, i * 4 + 4));
			assertEquals(i < 18 || i % 3 == 0, HexFormat.of().formatHex(b.data(), i * 4, i * 4 + 4).equals(rgb[0]));
		}
		assertArrayEquals(b.data(), display.images.getImage(placements().get(2).imageId()).data());

		// Unset pixels, an overprint pass after '$' and an empty band keep the image and its rows.
		feed("\033Pq\"1;1#1@~\033\\\033Pq#1~?~\033\\\033Pq#2;2;0;100;0#1~~~$#2??~\033\\\033Pq#1~~--#2~~\033\\");
		// Unset bits stay transparent: '@' sets only the top pixel, '?' leaves a blank column, '$'
		// returns to column 0 so green overprints the third column, and two '-' skip an empty band
		// that still counts in the 18-pixel height.
		var sizes = new ArrayList<List<Integer>>();
		var pixels = new ArrayList<String>();
		for (var p : placements().subList(3, 7)) {
			var img = display.images.getImage(p.imageId());
			sizes.add(List.of(img.w(), img.h()));
			var px = new StringBuilder();
			for (var i = 0; i < img.w() * img.h(); i++)
				px.append(img.data()[i * 4 + 3] == 0 ? "." : img.data()[i * 4] != 0 ? "R" : "G");
			pixels.add(px.toString());
		}
		assertEquals(List.of(List.of(2, 6), List.of(3, 6), List.of(3, 6), List.of(2, 18)), sizes);
		assertEquals(List.of("RR" + ".R".repeat(5), "R.R".repeat(6), "RRG".repeat(6), "RR".repeat(6) + "..".repeat(6) + "GG".repeat(6)), pixels);
	}

	@Test
	void kittyTransmitQueryChunkAndDelete() throws IOException {
		// a=T stores and places a one-pixel RGB image, replying with its i and p; the cursor moves
		// one cell right.
		assertEquals("\033_Gi=1,p=7;OK\033\\", feed("\033_Ga=T,f=24,s=1,v=1,i=1,p=7;AAAA\033\\"));
		assertEquals(1, display.images.getImageData(1).width());
		assertEquals(1, placements().size());
		assertEquals(1, term.getPage().cursorX());

		// a=q replies OK without keeping the image.
		assertEquals("\033_Gi=31;OK\033\\", feed("\033_Ga=q,i=31,s=1,v=1,f=24;AAAA\033\\"));
		assertFalse(display.images.hasImage(31));

		// With m=1 nothing is stored or answered until the m=0 chunk; the joined data gives width
		// 2, and 2 × 3 = 6.
		assertEquals("", feed("\033_Ga=t,f=24,s=2,v=1,i=2,m=1;AAAA\033\\"));
		assertEquals("\033_Gi=2;OK\033\\", feed("\033_Gm=0;AAAA\033\\"));
		assertEquals(6, display.images.getImageData(2).width() * 3);
		// A continuation chunk may carry q along with m
		feed("\033_Ga=t,f=24,s=3,v=1,i=4,m=1;AAAA\033\\\033_Gm=1,q=1;////\033\\\033_Gm=0;AAAA\033\\");
		// The three chunks join in order into three 3-byte pixels, the middle one white.
		assertEquals("000000ffffff000000", HexFormat.of().formatHex(display.images.getImage(4).data()));

		// q=1 drops the OK reply; for a=p on an unknown id, q=2 drops the ENOENT error as well.
		assertEquals("", feed("\033_Ga=t,f=24,s=1,v=1,i=3,q=1;AAAA\033\\"));
		assertTrue(feed("\033_Ga=p,i=99\033\\").startsWith("\033_Gi=99;ENOENT"));
		assertEquals("", feed("\033_Ga=p,i=99,q=2\033\\"));

		feed("\033_Ga=d,d=I,i=1\033\\");
		assertFalse(display.images.hasImage(1));
		assertTrue(placements().isEmpty());

		// d=n deletes the image's last placement alone.
		feed("\033_Ga=p,i=2\033\\\r\n\033_Ga=p,i=3\033\\\r\n\033_Ga=p,i=2\033\\\033_Ga=d,d=n,i=2\033\\");
		// Image 2 is placed twice around image 3; d=n removes only the latest of image 2's
		// placements, leaving 2 then 3.
		assertEquals(List.of(2L, 3L), placements().stream().map(Placement::imageId).toList());
	}

	@Test
	void limitsTrimOnlyWhatExceedsThem() throws IOException {
		display.images.setMaxImages(2);
		display.images.setMaxMemory(10);
		// Two one-pixel images of 3 bytes each use 6 bytes.
		feed("\033_Ga=t,f=24,s=1,v=1,i=1;AAAA\033\\\033_Ga=t,f=24,s=1,v=1,i=2;AAAA\033\\");
		display.images.setMaxImages(2);
		display.images.setMaxMemory(6);
		assertEquals(2, display.images.usedImages());
		display.images.setMaxMemory(5);
		// A limit of 6 keeps both; at 5 the older image 1 goes and image 2 stays.
		assertEquals(List.of(false, true), List.of(display.images.hasImage(1), display.images.hasImage(2)));
	}

	@Test
	void kittyImageAtScreenBottomStaysWithItsText() throws IOException {
		// Runs once with no scrollback and once with 100 rows, setUp rebuilding the emulator each
		// pass.
		for (var scrollback : new int[] { 0, 100 }) {
			setUp();
			term.setScrollbackSize(scrollback);
			feed("\r\n".repeat(30) + "X\r\033_Ga=T,f=24,s=1,v=1,i=1,r=3;AAAA\033\\");
			var p = placements().get(0);
			// After 30 line feeds the 3-row image starts on the X's row; the cursor sits on its
			// last row, which is the bottom display row.
			assertEquals("X", term.getPage().data().get(p.row()).asString().trim());
			assertEquals(p.row() + 2, term.getPage().cursorY());
			assertEquals(p.row() + 2, term.displayRowToBufferRow(term.getRows() - 1));
			feed("\n");
			// A further line feed scrolls, and the placement still points at the X row.
			assertEquals("X", term.getPage().data().get(placements().get(0).row()).asString().trim());
		}
	}

	@Test
	void iterm2InlineImageAndDownload() throws IOException {
		var png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		feed("\033]1337;File=inline=1:" + Base64.getEncoder().encodeToString(png.toByteArray()) + "\007");
		var p = placements().get(0);
		// The 30 by 40 PNG spans 40 / 20 = 2 rows.
		assertEquals(30, display.images.getImageData(p.imageId()).width());
		assertEquals(2, p.rows(term));
		assertEquals(1, term.getPage().cursorY());
		assertEquals(4, term.getPage().cursorX());

		var got = new ByteArrayOutputStream();
		var events = new ArrayList<String>();
		term.getTransferManager().addTransferListener(new TransferListener() {
			@Override
			public Optional<WritableByteChannel> started(Transfer transfer) {
				events.add(transfer.filename().get() + ":" + transfer.size().get());
				// Returning a channel makes the transfer write its bytes into got.
				return Optional.of(Channels.newChannel(got));
			}

			@Override
			public void progress(Transfer transfer, long amount) {
				events.add("+" + amount);
			}

			@Override
			public void complete(Transfer transfer, Optional<Exception> error) {
				events.add("done " + error.isPresent());
			}
		});
		feed("\033]1337;File=name=YS50eHQ=;size=3:YWJj\007");
		assertEquals("abc", got.toString(StandardCharsets.US_ASCII));
		// Without inline=1 the file is a download: the listener sees the name and size 3, one
		// progress of 3 and a completion without error, and the transfer is then dropped.
		assertEquals(List.of("a.txt:3", "+3", "done false"), events);
		assertTrue(term.getTransferManager().getTransfers().isEmpty());
	}

	@Test
	void xtsmgraphicsQueries() throws IOException {
		// XTSMGRAPHICS item 1 reads the colour register count and item 2 the pixel geometry, each
		// with status 0.
		assertEquals("\033[?1;0;" + term.getColors().getRegisters() + "S", feed("\033[?1;1S"));
		assertEquals("\033[?2;0;" + term.getPixelWidth() + ";" + term.getPixelHeight() + "S", feed("\033[?2;1S"));
	}
}
