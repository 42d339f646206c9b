package com.sshtools.terminal.emulation.emulator;

import com.sshtools.terminal.emulation.CharacterSet;
import com.sshtools.terminal.emulation.TerminalType;
import com.sshtools.terminal.emulation.TerminalViewport;
import com.sshtools.terminal.emulation.VDUInput;
import com.sshtools.terminal.emulation.decoder.DecodingManager;
import com.sshtools.terminal.emulation.decoder.kitty.KittyInput;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

/**
 * A DEC video terminal model. Its identity is the primary device attributes reply
 * ({@code CSI ? subcode ; caps c}), its key map is the resource
 * {@code keymaps/<id>.properties} beside this class, whose {@code EXTENDS} key names the type
 * whose map it builds on. The concrete models are the nested classes and {@link XTERM}, each
 * registered as a {@link TerminalType} service.
 */
public class DECTerminalType implements TerminalType {

	/**
	 * VT100 with the advanced video option.
	 */
	public static class VT100 extends DECTerminalType {
		public VT100() {
			super("vt100", 1, "2", 0);
		}
	}

	/**
	 * VT220: 132 columns, printer, selective erase, soft fonts, user defined keys and national
	 * character sets.
	 */
	public static class VT220 extends DECTerminalType {
		public VT220() {
			super("vt220", 62, "1;2;6;7;8;9", 0);
		}
	}

	/**
	 * VT320, which adds a host writable status line.
	 */
	public static class VT320 extends DECTerminalType {
		public VT320() {
			super("vt320", 63, "1;2;6;7;8;9", 1);
		}
	}

	/**
	 * VT420, which adds rectangular editing, locator and left/right margins.
	 */
	public static class VT420 extends DECTerminalType {
		public VT420() {
			super("vt420", 64, "1;2;6;7;8;9;15;16;17;18;21;22;28;29", 1);
		}
	}

	/**
	 * VT510.
	 */
	public static class VT510 extends DECTerminalType {
		public VT510() {
			super("vt510", 65, "1;2;6;7;8;9;15;16;17;18;21;22;28;29", 1);
		}
	}

	private final String id;
	private final int subCode;
	private final String caps;
	private final int statusLines;
	private Properties keymap;

	protected DECTerminalType(String id, int subCode, String caps, int statusLines) {
		this.id = id;
		this.subCode = subCode;
		this.caps = caps;
		this.statusLines = statusLines;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The model number sent first in the primary device attributes reply, e.g. 1 for a VT100,
	 * 62 for a VT220.
	 *
	 * @return sub code
	 */
	public int getSubCode() {
		return subCode;
	}

	/**
	 * The capabilities listed in the primary device attributes reply after the sub code,
	 * separated by ';'.
	 *
	 * @return capabilities
	 */
	public String getCaps() {
		return caps;
	}

	@Override
	public int getStatusLines() {
		return statusLines;
	}

	/**
	 * The character sets a host may designate: ASCII, UK and DEC special graphics.
	 */
	@Override
	public List<CharacterSet> getCharacterSets() {
		return List.of(CharacterSet.ASCII, CharacterSet.UK, CharacterSet.DEC_SPECIAL_GRAPHICS);
	}

	/**
	 * The key map of this type alone. Its {@code EXTENDS} entry, if any, names the type whose
	 * map supplies the keys this one does not.
	 */
	@Override
	public synchronized Properties getKeymap() {
		if (keymap == null) {
			var p = new Properties();
			try (var in = DECTerminalType.class.getResourceAsStream("keymaps/" + id + ".properties")) {
				if (in != null)
					p.load(in);
			} catch (IOException ioe) {
				throw new UncheckedIOException(ioe);
			}
			keymap = p;
		}
		return keymap;
	}

	@Override
	public DecodingManager getDecoderManager() {
		return DecodingManager.getInstance();
	}

	@Override
	public Map<String, String> getEnvironment() {
		return Map.of("TERM", id);
	}

	@Override
	public Optional<VDUInput> createInput(TerminalViewport<?, ?, ?> terminal) {
		/* The kitty encoder falls back to the DEC encoding until a host pushes kitty keyboard modes */
		return Optional.of(new KittyInput((DECEmulator<?>) terminal));
	}

	@Override
	public String toString() {
		return id;
	}
}
