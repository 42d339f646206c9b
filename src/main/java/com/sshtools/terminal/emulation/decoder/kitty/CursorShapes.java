package com.sshtools.terminal.emulation.decoder.kitty;

import com.sshtools.terminal.emulation.PointerShapes;
import com.sshtools.terminal.emulation.decoder.DecodeResult;
import com.sshtools.terminal.emulation.decoder.Decoder;
import com.sshtools.terminal.emulation.decoder.DecoderState;
import com.sshtools.terminal.emulation.decoder.vt100.AbstractOSCPayloadDecoder;
import com.sshtools.terminal.emulation.emulator.DECEmulator;
import com.sshtools.terminal.emulation.emulator.PointerShape;

import java.util.Locale;

/**
 * Decodes the kitty pointer shapes OSC 22 sequence, which lets applications
 * set, push, pop, reset and query the shape of the mouse pointer. Kitty
 * pointer names are mapped to {@link PointerShape} values by name, and any
 * name that is not recognised maps to {@link PointerShape#DEFAULT}.
 */
public class CursorShapes extends AbstractOSCPayloadDecoder {

	public CursorShapes() {
		super(22);
	}

	@Override
	protected DecodeResult terminated(byte data, DECEmulator<?> terminal, DecoderState state, Decoder.Key key) {
		var payload = state.payloadString();

		var shapes = terminal.getPointerShapes();

		if(isQuery(state)) {
			// "__current__" asks for the current shape instead of testing names.
			if(payload.equals("__current__"))
				terminal.reply().osc(22, "?" + toKittyPointerName(shapes.getPointer())).write();
			else {
				/* Reply with 1 for each supported name, 0 otherwise */
				var result = new StringBuffer();
				// An empty query payload still yields one empty name, giving the reply "?0".
				for(var name : payload.split(",")) {
					if(result.length() > 0)
						result.append(',');
					// "default" is tested by name because unknown names also map to DEFAULT, so
					// comparing shapes alone would report it as unsupported.
					result.append(
							name.equals("default") || fromKittyPointerName(name) != PointerShape.DEFAULT 
								? "1" : "0");
				}
				terminal.reply().osc(22, "?" + result.toString()).write();
			}
		}
		else if( payload.length() == 0 )
			shapes.resetPointer();
		else if( payload.equals("<") )
			shapes.popPointer();
		else if( payload.startsWith(">") )
			shapes.pushPointer(fromKittyPointerName(payload.substring(1)));
		else if( payload.startsWith("=") )
			shapes.setPointer(fromKittyPointerName(payload.substring(1)));
		else
			shapes.setPointer(fromKittyPointerName(payload));
		// Every payload counts as handled, since unrecognised names have already become DEFAULT.
		return DecodeResult.HANDLED;
	}

	String toKittyPointerName(PointerShape shape) {
		// Inverse of fromKittyPointerName, so NOT_ALLOWED is reported as "not-allowed".
		return shape.name().toLowerCase(Locale.ROOT).replace('_', '-');
	}
	
	PointerShape fromKittyPointerName(String name) {
		try {
			// Kitty names are lowercase with hyphens, so "not-allowed" becomes "NOT_ALLOWED". Any
			// name valueOf rejects falls back to DEFAULT.
			return PointerShape.valueOf(name.toUpperCase(Locale.ROOT).replace('-', '_'));
		}
		catch(Exception e) {
			return PointerShape.DEFAULT;
		}
	}
}
