package com.sshtools.terminal.emulation.decoder.vt100;

import com.sshtools.terminal.emulation.decoder.AbstractDecoder;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.TState;
import com.sshtools.terminal.emulation.util.Sequence;
import com.sshtools.terminal.emulation.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSCParam extends AbstractDecoder {
	public static Logger LOG = LoggerFactory.getLogger(OSCParam.class);

	public OSCParam() {
		super(TState.OSC_PARAMS);
	}

	@Override
	public DecodeResult feed(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {

		if (state.terminated())
			return state.complete(terminal, key);

		char ch = StringUtil.byteToChar(data);
		/*-
		 * 0x18 and 0x1a are not handled here, so a stream
		 * without a string terminator keeps being appended
		 * to the current key
		 */
		switch (ch) {
		case Sequence.BEL:
			// BEL ends the string, which is then completed back in the OSC state.
			state.terminateString();
			return DecodeResult.REPEAT;
		case Sequence.ESC:
			state.state(TState.ESC);
			return DecodeResult.HANDLED_STATE_CHANGE;
		case ';', ':':
			/* Each parameter is name[=value]; a colon switches to the payload */
			String stringKey = state.stringKey();
			int eq = stringKey.indexOf('=');
			String name = eq == -1 ? stringKey : stringKey.substring(0, eq);
			String value = eq == -1 ? "" : stringKey.substring(eq + 1);
			if (LOG.isDebugEnabled())
				LOG.debug("Adding string state variable '{}' = '{}'", name, value);
			state.sessionState().put(name, value);
			if (ch == ':')
				state.state(TState.PAYLOAD);
			else
				state.state(TState.OSC_PARAMS);
			return DecodeResult.HANDLED_STATE_CHANGE;
		default:
			state.appendStringKey(ch);
			return DecodeResult.HANDLED_NO_STATE_CHANGE;
		}
	}

}
