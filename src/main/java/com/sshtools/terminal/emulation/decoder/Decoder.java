package com.sshtools.terminal.emulation.decoder;

import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.StringUtil;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A decoder is responsible for looking at data and deciding if it is of a type it can handle.
 * <p>
 * Decoders should be stateless and store any state in the provided {@link DecoderState} object.
 */
public interface Decoder {
	
	public static Logger log = LoggerFactory.getLogger(Decoder.class);
	
	/**
	 * Called only when feed returns plain HANDLED. Returning null leaves the current state
	 * unchanged.
	 */
	public default TState endState(DECEmulator<?> emulator, DecoderState state, Key key) {
		return TState.DATA;
	}

	/**
	 * Keys that describe what the decoder can decode.
	 * 
	 * @return keys
	 */
	Key[] keys();
	
	/**
	 * Feed a single byte of data to the decoder to be decoded.
	 * <p>
	 * Decoders should always try and return {@link DecodeResult#HANDLED}
	 * 
	 * @param  data     byte data
	 * @param  emulator emulator
	 * @param  state    state
	 * @param  key      key that matched this decoder
	 * @return {@link DecodeResult}
	 */
	DecodeResult feed(byte data, DECEmulator<?> emulator, DecoderState state, Key key);

	/**
	 * Widens without sign extension, so byte -100 becomes char 156 rather than a negative value.
	 */
	public static char byteToChar(byte b) {
		return (char) Byte.toUnsignedInt(b);
	}

	/**
	 * Keys are hash map keys in DecodingManager, compared by state and by the content of the
	 * characters. The array is stored as given, so changing it after registration breaks lookup.
	 */
	public class Key {
		final TState state;
		final int[] characters;

		public Key(TState state, int... characters) {
			this.state = state;
			this.characters = characters;
		}

		public TState state() {
			return state;
		}

		public int[] characters() {
			return characters;
		}

		@Override
		public String toString() {
			return String.format("%s %s (%s)", state, StringUtil.debugChars(characters),
					StringUtil.debugCharsAsHex(characters));
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Arrays.hashCode(characters);
			result = prime * result + Objects.hash(state);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Key other = (Key) obj;
			return Arrays.equals(characters, other.characters) && state == other.state;
		}
	}
}
