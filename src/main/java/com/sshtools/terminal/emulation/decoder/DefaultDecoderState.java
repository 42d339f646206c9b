/*
 * Holds the parse state that the decoders share while a byte stream is decoded. It keeps a stack
 * of terminal states whose bottom is DATA, numeric parameters and sub-parameters built up digit by
 * digit, a growable payload buffer for string sequences, the matched prefix characters and a
 * string key. Moving to DATA or DATA_NO_RESET clears the stack and resets the collected data,
 * while complete and terminateString pop back to the state below. Payload callbacks fire when the
 * first byte is stored, at every 4096 bytes, and on termination, after which the buffer is flipped
 * for reading.
 */
package com.sshtools.terminal.emulation.decoder;

import com.sshtools.terminal.emulation.Buffers;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.ArrayUtils;
import com.sshtools.terminal.emulation.util.Sequence;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDecoderState implements DecoderState {

	/**
	 * DATA is pushed here so that state() has a value to peek before any transition is made.
	 */
	public DefaultDecoderState() {
		state.push(TState.DATA);
	}

	/**
	 * The payload stops growing at 5 MiB, and the progress callback runs each time the stored byte
	 * count reaches a multiple of 4096.
	 */
	private final static int MAX_PAYLOAD_SIZE = 5 * 1024 * 1024;
	private final static int PAYLOAD_BLOCK_SIZE = 4096;
	private static final int[] EMPTY_INTARR = new int[0];

	public static Logger LOG = LoggerFactory.getLogger(DefaultDecoderState.class);

	// Characters returned by an OSC query response (and various others, such as
	// DCS)
	private ByteBuffer payload = Buffers.allocateDefault(1);
	// Various variable types in DECReports
	private List<Integer> variables;
	// State
	private Stack<TState> state = new Stack<>();
	// Whether the payload has been terminated
	private boolean terminated;
	// The key we are trying to match
	private int[] characters = new int[0];
	// Terminal session state
	private Map<String, Object> sessionState = new HashMap<>();
	// The next decoder to try
	private Decoder nextDecoder;
	// String key to identify operation after final char (e.g. (ESC)[22;2t)
	private StringBuilder stringKey = new StringBuilder();
	private Consumer<DecoderState> onPayloadStart;
	private Consumer<DecoderState> onPayloadProgress;
	private boolean payloadStarted;

	private final Map<Integer, List<Integer>> subvariables = new HashMap<>();

	/**
	 * Digits go into the last variable, or into its last sub-variable once a ':' has been seen for
	 * it, and any other byte returns true so the caller can treat it as an intermediate or final.
	 * For example, "12:3;4" gives variables [12, 4] and sub-variables {0: [3]}.
	 */
	@Override
	public boolean append(byte b) {
		if (variables == null) {
			variables = new ArrayList<>();
		}
		var ch = Decoder.byteToChar(b);
		var varindex = variables.size() - 1;
		var subs = subvariables.get(varindex);
		switch (ch) {
		// Separating variables
		case ';':
			// A ';' before any digit ends an empty first variable, so ";5" gives [0, 5].
			if (variables.isEmpty())
				variables.add(0);
			variables.add(0);
			break;
		// Separating sub-variables
		case ':':
			if (subs == null) {
				subs = new ArrayList<>();
				subvariables.put(varindex, subs);
			}
			subs.add(0);
			break;
		// addCh adds a 0 entry first when the list is empty, so the first digit always has a slot
		// to go into.
		case '1', '2', '3', '4', '5', '6', '7', '8', '9', '0':
			if (subs == null) {
				addCh(ch);
			} else {
				addCh(ch, subs);
			}
			break;
		default:
			return true;
		}
		return false;
	}

	/**
	 * A BEL or ST terminates the payload, and an ESC switches to the ESC state and returns true
	 * without being stored. Every other byte is stored in the buffer.
	 */
	@Override
	public boolean appendPayload(byte b) {

		// A BEL or an ST (sometimes used instead of ESC \ for string termination)
		switch (Byte.toUnsignedInt(b)) {
		case Sequence.BEL, Sequence.ST:
			payloadReady();
			break;
		case Sequence.ESC:
			// The ESC may be used as a terminator, but may also be used in the payload.
			if (LOG.isDebugEnabled())
				LOG.trace("ESC, might end payload at {} bytes", payload.position());
			state(TState.ESC);
			return true;
		default:
			// Capacity doubles as bytes arrive (1, 2, 4, 8 ...) up to MAX_PAYLOAD_SIZE. Bytes past
			// that are dropped.
			if (payload.position() + 1 > payload.capacity() && payload.capacity() < MAX_PAYLOAD_SIZE) {
				// Grow payload buffer up to a limit when larger sizes are needed
				var max = Math.min(MAX_PAYLOAD_SIZE, payload.capacity() * 2);
				var newPayload = Buffers.allocateDefault(max);
				// The buffer is never flipped while it is being written, so rewind copies the
				// whole full buffer and the new buffer's position equals the old capacity.
				payload.rewind();
				newPayload.put(payload);
				payload = newPayload;
			}
			// The start callback runs once per payload, before its first stored byte, and only
			// resetVariables makes it eligible to run again.
			if (!payloadStarted) {
				payloadStarted = true;
				synchronized (this) {
					if (onPayloadStart != null) {
						onPayloadStart.accept(this);
					}
				}
				if (LOG.isTraceEnabled()) {
					LOG.trace("Payload started");
				}
			}
			if (!payload.hasRemaining())
				return false;
			payload.put(b);
			synchronized (this) {
				// With a 4096 block size, this fires at 4096, 8192 and so on.
				if (onPayloadProgress != null && payload.position() % PAYLOAD_BLOCK_SIZE == 0) {
					onPayloadProgress.accept(this);
				}
			}
			if (LOG.isTraceEnabled())
				LOG.trace("Payload is now {} bytes", payload.position());
		}
		return false;
	}

	@Override
	public void appendStringKey(char value) {
		stringKey.append(value);
	}

	@Override
	public void character(char character) {
		match(character);
	}

	/**
	 * Popping returns to the state beneath, and REPEAT makes the manager feed the same byte again
	 * in that state.
	 */
	@Override
	public DecodeResult complete(DECEmulator<?> emulator, Decoder.Key key) {
		state.pop();
		return DecodeResult.REPEAT;
	}

	@Override
	public int counter() {
		return variables.size();
	}

	/**
	 * At least one entry (0) is kept afterwards, so get(0, d) still returns d.
	 */
	@Override
	public void removeVariable(int index) {
		if (index < variables.size())
			variables.remove(index);
		subvariables.remove(index);
		if (variables.isEmpty())
			variables.add(0);
	}

	/**
	 * A zero value counts as absent, so ";5" read with get(0, 1) yields 1. A null list or an
	 * out-of-range index also falls to the default through the catch.
	 */
	@Override
	public int get(int index, int defaultValue) {
		try {
			var v = variables.get(index);
			return v == 0 ? defaultValue : v;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Unlike get(index, default), a stored sub-variable of 0 is returned as is, and only a missing
	 * one gives the default.
	 */
	@Override
	public int get(int index, int subindex, int defaultValue) {
		try {
			var subs = subvariables.get(index);
			if (subs == null || subindex > subs.size() - 1)
				return defaultValue;
			return subs.get(subindex);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public Iterable<Integer> intVariables() {
		return variables;
	}

	@Override
	public Iterable<Integer> intVariables(int index) {
		var l = subvariables.get(index);
		return l == null ? Collections.emptyList() : l;
	}

	@Override
	public int[] intVariablesArray() {
		return intvars(variables);
	}

	@Override
	public int[] intVariablesArray(int index) {
		var vars = subvariables.get(index);
		if (vars == null)
			return EMPTY_INTARR;
		return intvars(vars);
	}

	@Override
	public void match(int character) {
		characters = ArrayUtils.appendTo(characters, character);
	}

	@Override
	public int[] matches() {
		return characters;
	}

	@Override
	public Decoder nextDecoder() {
		return nextDecoder;
	}

	@Override
	public void nextDecoder(Decoder decoder) {
		this.nextDecoder = decoder;
	}

	@Override
	public void onPayloadProgress(Consumer<DecoderState> onPayloadProgress) {
		this.onPayloadProgress = onPayloadProgress;
	}

	@Override
	public void onPayloadStart(Consumer<DecoderState> onPayloadStart) {
		this.onPayloadStart = onPayloadStart;
	}

	@Override
	public ByteBuffer payload() {
		return payload;
	}

	@Override
	public String peekStringKey() {
		return stringKey.toString();
	}

	@Override
	public Map<String, Object> sessionState() {
		return sessionState;
	}

	@Override
	public TState state() {
		return state.peek();
	}

	/**
	 * Nothing happens when the state equals the current top. DATA clears the stack, the collected
	 * data and sessionState, while DATA_NO_RESET does the same but keeps sessionState and is then
	 * stored as DATA. Any other state is pushed, so it can later be popped back.
	 */
	@Override
	public DecoderState state(TState state) {
		if (state != state()) {
			if (LOG.isTraceEnabled())
				LOG.trace(String.format("TState now %s", state));
			if (state == TState.DATA_NO_RESET) {
				resetVariables(false);
				this.state.clear();
				state = TState.DATA;
			} else if (state == TState.DATA) {
				resetVariables(true);
				this.state.clear();
			}

			this.state.push(state);
		}
		return this;
	}

	/**
	 * This read clears the key, whereas peekStringKey leaves it in place.
	 */
	@Override
	public String stringKey() {
		try {
			return stringKey.toString();
		} finally {
			stringKey.setLength(0);
		}
	}

	@Override
	public boolean terminated() {
		return terminated;
	}

	/**
	 * Marks the payload done and flips it, then pops the state that appendPayload pushed, for
	 * example ESC.
	 */
	@Override
	public void terminateString() {
		payloadReady();
		state.pop();
	}

	@Override
	public Iterable<String> variables() {
		if (variables == null)
			return Collections.emptyList();
		return variables.stream().map(i -> String.valueOf(i)).toList();
	}

	@Override
	public String variableString() {
		return String.join(";", variables());
	}

	private int[] intvars(List<Integer> vars) {
		var values = new int[vars.size()];
		Iterator<Integer> it = vars.iterator();
		for (var i = 0; i < values.length; i++) {
			values[i] = it.next();
		}
		return values;
	}

	/**
	 * Clears the per-sequence data and both callbacks and starts a new 1-byte payload, and it
	 * clears sessionState only when resetState is true.
	 */
	public void resetVariables(boolean resetState) {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("Resetting decoder state: %s", this));
		variables = null;
		subvariables.clear();
		payloadStarted = false;
		payload = Buffers.allocateDefault(1);
		terminated = false;
		characters = new int[0];
		stringKey.setLength(0);
		if (resetState)
			sessionState.clear();
		onPayloadProgress = null;
		onPayloadStart = null;
	}

	/**
	 * Builds a decimal number, where ch - 48 is the digit's value, so "123" goes 0 → 1 → 12 → 123
	 * in the last entry.
	 */
	private void addCh(char ch, List<Integer> vars) {
		if (vars.isEmpty()) {
			vars.add(0);
		}
		var val = vars.get(vars.size() - 1);
		val = val * 10;
		val = val + (ch - 48);
		vars.set(vars.size() - 1, val);
	}

	private void addCh(char ch) {
		addCh(ch, variables);
	}

	/**
	 * The flip sets the limit to the bytes written and the position to 0, so payloadBytes and
	 * payloadString read exactly the payload. The progress callback runs once more here, even off
	 * a 4096 boundary.
	 */
	private void payloadReady() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Payload ready with {} bytes", payload.position());
		}
		terminated = true;
		if (onPayloadProgress != null)
			onPayloadProgress.accept(this);
		payload.flip();
	}
}
