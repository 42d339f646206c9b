package com.sshtools.terminal.emulation.decoder;

/**
 * The manager turns both HANDLED variants into HANDLED before returning, and it never returns
 * REPEAT.
 */
public enum DecodeResult {

	/**
	 * Data was handled
	 */
	HANDLED,
	/**
	 * Data was handled and no state change occurred
	 */
	HANDLED_NO_STATE_CHANGE,
	/**
	 * Data was handled and state change occurred
	 */
	HANDLED_STATE_CHANGE,
	/**
	 * Data was not handled but should be tried again
	 */
	NOT_HANDLED,
	/**
	 * Data was not handled and should not be tried again
	 */
	NOT_HANDLED_FAIL,
	/**
	 * Repeat the same block of data to the decoders
	 */
	REPEAT
}
