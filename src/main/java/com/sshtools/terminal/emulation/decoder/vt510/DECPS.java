/*
 * Plays notes through the display's audio system. The shared volume and duration parameters and
 * each note number are converted into an AudioSystem.Note, and playNote is called once per note,
 * in parameter order.
 */
package com.sshtools.terminal.emulation.decoder.vt510;

import com.sshtools.terminal.emulation.AudioSystem;
import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

/**
 * Play notes.
 */
public class DECPS extends AbstractDecoder {

	public DECPS() {
		super(TState.CSI, ',', '~');
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Key key) {
		var audio = terminal.getDisplay().getAudio();
		// Without an audio system the sequence fails with an exception rather than being silently
		// skipped.
		if (audio == null)
			throw new UnsupportedOperationException("No audio system configured.");

		// Parameter 0 is volume and parameter 1 is duration. Note parameters start at index 2,
		// all sharing that volume and duration.
		for (var i = 2; i < state.counter(); i++) {
			audio.playNote(new AudioSystem.Note(toVol(state.get(0)), toDuration(state.get(1)), toFreq(state.get(i))));
		}
		return DecodeResult.HANDLED;

	}

	/**
	 * Divides the duration parameter by 32, so 16 gives 0.5 and 32 gives 1.0.
	 */
	float toDuration(int decFrac) {

		return decFrac * 1f / 32f;
	}

	/*
	 * Note number to frequency in Hz.
	 */
	float toFreq(int val) {
		// Note numbers 1 to 25 map to rising frequencies. Note 0, and any other value outside that
		// range, falls back to the same frequency as note 1.
		switch (val) {
		case 1:
			return 523.25f;
		case 2:
			return 554.37f;
		case 3:
			return 587.33f;
		case 4:
			return 622.25f;
		case 5:
			return 659.25f;
		case 6:
			return 698.46f;
		case 7:
			return 739.99f;
		case 8:
			return 783.99f;
		case 9:
			return 830.61f;
		case 10:
			return 880.0f;
		case 11:
			return 932.33f;
		case 12:
			return 987.77f;
		case 13:
			return 1046.5f;
		case 14:
			return 1108.73f;
		case 15:
			return 1174.66f;
		case 16:
			return 1244.51f;
		case 17:
			return 1318.51f;
		case 18:
			return 1396.91f;
		case 19:
			return 1479.98f;
		case 20:
			return 1567.98f;
		case 21:
			return 1661.22f;
		case 22:
			return 1760.0f;
		case 23:
			return 1864.66f;
		case 24:
			return 1975.53f;
		case 25:
			return 2093.0f;
		default:
			return 523.25f;
		}
	}

	/*
	 * Volume of the sound, from 0 (silent) to 7.
	 */
	float toVol(int val) {
		// Scales the 0 to 7 range onto 0 to 1, so 7 gives 1.0 and 3 gives about 0.43. Larger
		// values exceed 1 because nothing clamps them.
		return val / 7f;
	}

}
