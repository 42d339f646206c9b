package com.sshtools.terminal.emulation.decoder;

import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.function.Consumer;

public interface DecoderState {

	/**
	 * Get the next decoder to try. If this is non null, it will be tried first.
	 * The {@link DecodingManager} will clear this. Other decoders
	 * can request that a decoder be passed along for the next lookup.
	 * 
	 * @return next decoder to lookup
	 */
	Decoder nextDecoder();

	void onPayloadStart(Consumer<DecoderState> onPayloadStart);

	void onPayloadProgress(Consumer<DecoderState> onPayloadProgress);

	/**
	 * Set the next decoder to try.
	 * 
	 * @param decoder next decoder
	 * @see #nextDecoder()
	 */
	void nextDecoder(Decoder decoder);

	/**
	 * Key/Value that can be stored for the current terminal session.
	 * 
	 * @return key value store
	 */
	Map<String, Object> sessionState();

	/**
	 * Whether the payload has been terminated (e.g. by BEL or ST).
	 * 
	 * @return terminated
	 */
	boolean terminated();

	/**
	 * The current terminal state
	 * 
	 * @return terminal state
	 */
	TState state();

	/**
	 * Set the terminal state
	 * 
	 * @param state
	 *            terminal state
	 * @return this for chaining
	 */
	DecoderState state(TState state);

	/**
	 * Append the result of a query response to a separate collection of
	 * 'variables'.
	 * 
	 * @param b
	 *            byte data
	 * @return true if the value was not part of the variable list
	 */
	boolean append(byte b);
	
	void appendStringKey(char value);

	/**
	 * Append a character from the collection of a data payload.
	 * 
	 * @param b
	 *            byte data
	 * @return true if an ESC was encountered
	 */
	boolean appendPayload(byte b);

	/**
	 * Current number of variables parsed
	 * 
	 * @return number of variables
	 */
	int counter();

	/**
	 * Get the integer at a variable position
	 * 
	 * @param index index
	 * @param defaultValue Value to return if absent
	 * @return value or defaultValue if missing or zero
	 */
	int get(int index, int defaultValue);
	
	/**
	 * Get the sub integer at a variable position
	 * 
	 * @param index index
	 * @param subindex index of sub
	 * @param defaultValue Value to return if absent
	 * @return value or defaultValue
	 */
	int get(int index, int subindex, int defaultValue);

	/**
	 * Get the integer at a variable position, treating missing as 0
	 * 
	 * @param index index
	 * @return value or 0 if missing or zero
	 */
	default int get(int index) {
		return get(index, 0);
	}

	/**
	 * Get the payload byte buffer (content between terminators/ {@link #stringKey}
	 * 
	 * @return payload
	 */
	ByteBuffer payload();
	
	/**
	 * Copies from 0 up to the limit with an absolute get, so the buffer position does not move.
	 * This expects the payload to have been flipped, as terminateString does in
	 * DefaultDecoderState, so the limit marks the end of the data.
	 */
	default byte[] payloadBytes() {
		var p = payload();
		var b = new byte[p.limit()];
		p.get(0, b, 0, b.length);
		return b;
	}

	/**
	 * This method collects all the variables in :e=s (or !e=s) together in a
	 * string, e.g. if
	 * <p>
	 * {@code e1;2;4}
	 * <p>
	 * Has been sent then this method will return
	 * <p>
	 * 1;2;4
	 * 
	 * @return string
	 */
	String variableString();
	
	Iterable<String> variables();
	
	Iterable<Integer> intVariables();
	
	Iterable<Integer> intVariables(int index);
	
	int[] intVariablesArray();
	
	int[] intVariablesArray(int index);

	/**
	 * Get the current payload as a String.
	 * 
	 * @return payload string
	 */
	default String payloadString() {
		try {
			// US-ASCII is a required charset, so the exception cannot occur. Bytes above 127
			// decode to the replacement character.
			return new String(payloadBytes(), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Failed to decode.", e);
		}
	}

	/**
	 * Get the variable at a position as a string
	 * 
	 * @return string
	 */
	default String getAsString(int param) {
		// A missing variable and a zero variable both give "0".
		return String.valueOf(get(param));
	}

	/**
	 * Complete a payload
	 */
	void terminateString();

	/**
	 * In DefaultDecoderState this pops the current state and returns REPEAT, so the manager feeds
	 * the same byte again under the state below.
	 */
	DecodeResult complete(DECEmulator<?> emulator, Decoder.Key key);

	void match(int character);

	void character(char character);

	int[] matches();

	/**
	 * In DefaultDecoderState this returns the accumulated key and clears it. peekStringKey reads
	 * it without clearing.
	 */
	String stringKey();
	
	String peekStringKey();

	void removeVariable(int index);
}
