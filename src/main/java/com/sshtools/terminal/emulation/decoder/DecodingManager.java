package com.sshtools.terminal.emulation.decoder;

import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.ArrayUtils;
import com.sshtools.terminal.emulation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecodingManager {

	public static Logger LOG = LoggerFactory.getLogger(DecodingManager.class);

	/**
	 * Loaded on the first getInstance call, so the ServiceLoader scan runs once and only if the
	 * shared instance is used.
	 */
	private static class DecodingManagerHolder {

		private static final DecodingManager INSTANCE = new DecodingManager();
	}

	public static DecodingManager getInstance() {
		return DecodingManagerHolder.INSTANCE;
	}

	private Map<Decoder.Key, List<Decoder>> decoders = new HashMap<>();

	public DecodingManager() {
		this(true);
	}

	public DecodingManager(boolean loadDefaults) {
		if (loadDefaults) {
			for (var dc : ServiceLoader.load(Decoder.class)) {
				add(dc);
			}
		}
	}

	/**
	 * A decoder whose key equals an earlier one is asked before it, so among duplicates the last
	 * one added is asked first, and the earlier ones get the byte when it is NOT_HANDLED (e.g. the
	 * VT52 decoders outside VT52 mode).
	 */
	public void add(Decoder decoder) {
		for (var k : decoder.keys()) {
			decoders.computeIfAbsent(k, key -> new ArrayList<>()).add(0, decoder);
		}
	}

	private Decoder get(Decoder.Key key, int index) {
		var l = decoders.get(key);
		return l == null || index >= l.size() ? null : l.get(index);
	}

	public DecodeResult feed(DecoderState state, byte data, DECEmulator<?> terminal) {
		var ch = StringUtil.byteToChar(data);
		// How many decoders with the matched key have already returned NOT_HANDLED
		var skip = 0;

		while (true) {

			// A decoder chained by HANDLED_NO_STATE_CHANGE gets the next byte first, keyed by that
			// byte alone. It is then cleared, so each request lasts for one byte.
			Decoder decoder = state.nextDecoder();
			Decoder.Key k = null;
			if (state.nextDecoder() != null) {
				state.nextDecoder(null);
				k = new Decoder.Key(state.state(), ch);
			}
			// Lookup goes from most to least specific: matched prefix plus this byte, then the
			// byte alone, then the prefix alone, then the state wildcard. The byte alone is looked
			// up only with no prefix collected, so a prefixed final (C>c) does not reach the plain
			// one (Cc). ESC keeps the prefix of a string it may end, so there it is looked up too.
			// The prefix alone finds a string's decoder (OSC, DCS, APC) again once the string
			// ends. In CSI it would take a final no decoder knows as an intermediate (C>c as
			// CSI_GT), so there it is not looked up.
			if (decoder == null) {
				k = new Decoder.Key(state.state(), ArrayUtils.appendTo(state.matches(), ch));
				decoder = get(k, skip);

			}
			if (decoder == null && (state.matches().length == 0 || state.state() == TState.ESC)) {
				k = new Decoder.Key(state.state(), ch);
				decoder = get(k, skip);
				
			}
			if (decoder == null && state.state() != TState.CSI) {
				k = new Decoder.Key(state.state(), state.matches());
				decoder = get(k, skip);
				
			}
			if (decoder == null) {
				k = new Decoder.Key(state.state());
				decoder = get(k, skip);
				
			}
			if (decoder == null)
				break;

			try {

				if (LOG.isDebugEnabled()) {
					LOG.debug(String.format("Decoder %s. State: %s Variables: %s Data: (%s)",
							decoder.getClass().getName(), state.state(), state.variableString(),
							ch));
				}

				var res = decoder.feed(data, terminal, state, k);
				if (LOG.isDebugEnabled())
					LOG.debug(String.format("Decoder %s. Returned %s", decoder.getClass().getName(), res));
				// The decoder has changed state and wants this byte looked up again. A decoder
				// that always returns REPEAT keeps this loop running.
				if (res == DecodeResult.REPEAT) {
					skip = 0;
					continue;
				}
				// Another decoder with the same key may take it.
				if (res == DecodeResult.NOT_HANDLED && get(k, skip) == decoder && get(k, skip + 1) != null) {
					skip++;
					continue;
				}
				// Only plain HANDLED applies endState. HANDLED_STATE_CHANGE means the decoder
				// already set the state itself.
				if (res == DecodeResult.HANDLED) {
					var newState = decoder.endState(terminal, state, k);
					if (newState != null)
						state.state(newState);
				}

				if (res == DecodeResult.HANDLED_STATE_CHANGE)
					res = DecodeResult.HANDLED;
				else if (res == DecodeResult.HANDLED_NO_STATE_CHANGE) {
					state.nextDecoder(decoder);
					res = DecodeResult.HANDLED;
				}
				return res;
			} catch (UnsupportedOperationException uoe) {
				// Catch unsupported operations and reset state, so we don't get stuck in one of
				// the many one off states
				if (LOG.isDebugEnabled())
					LOG.warn(String.format("%s %s [%s] not supported.", k, state.variableString(), uoe.getMessage()),
							uoe);
				else
					LOG.warn(String.format("%s %s [%s] not supported.", k, state.variableString(), uoe.getMessage()));
				// Falling back to DATA also clears variables, payload, callbacks and session
				// state.
				state.state(TState.DATA);
				return DecodeResult.HANDLED;
			}
		}

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("Nothing handled in state %s %s %s.", state.state(), state.variableString(),
					ch));
		}
		return DecodeResult.NOT_HANDLED;
	}
}
