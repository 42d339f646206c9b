package com.sshtools.terminal.emulation.decoder.kitty;

import com.sshtools.terminal.emulation.KeyboardMode;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

import java.util.Arrays;
import java.util.Set;

/**
 * Kitty keyboard protocol progressive enhancement flags, kept per page. {@code CSI > flags u}
 * pushes the current flags and sets new ones, {@code CSI < n u} pops n entries (default 1),
 * {@code CSI = flags ; mode u} sets (1), adds (2) or removes (3) flags, and {@code CSI ? u}
 * reports the current flags as {@code CSI ? flags u}.
 */
public class KittyKeyboard extends AbstractDecoder {

	public KittyKeyboard() {
		super(new Key(TState.CSI, '>', 'u'), new Key(TState.CSI, '<', 'u'), new Key(TState.CSI, '=', 'u'),
				new Key(TState.CSI, '?', 'u'));
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		var page = terminal.getPage();
		var modes = page.keyboardModes();
		var flags = KittyKeyboardMode.toFlags(modes);
		switch (key.characters()[0]) {
		case '>':
			page.keyboardModeStack().push(flags);
			setFlags(modes, state.get(0));
			break;
		case '<':
			// Popping more entries than were pushed leaves no flags.
			for (int i = state.get(0, 1); i > 0; i--)
				flags = page.keyboardModeStack().isEmpty() ? 0 : page.keyboardModeStack().pop();
			setFlags(modes, flags);
			break;
		case '=':
			switch (state.get(1, 1)) {
			case 2:
				setFlags(modes, flags | state.get(0));
				break;
			case 3:
				setFlags(modes, flags & ~state.get(0));
				break;
			default:
				setFlags(modes, state.get(0));
				break;
			}
			break;
		default:
			terminal.reply().csi().ch('?').num(flags).ch('u').write();
			break;
		}
		return DecodeResult.HANDLED;
	}

	private static void setFlags(Set<KeyboardMode> modes, int flags) {
		modes.removeIf(m -> m instanceof KittyKeyboardMode);
		modes.addAll(Arrays.asList(KittyKeyboardMode.ofFlags(flags)));
	}
}
