package com.sshtools.terminal.emulation.emulator;

/**
 * Input states of the TTY parser. Each value must stay unique so the states can be told apart.
 */
public enum TState {
	/* Define the TTY input states. */

	DATA,
	/** Data, without the variables and payload being reset on entry */
	DATA_NO_RESET,
	/** Part way through a multi-byte character */
	CHARACTER_DECODING,
	ESC, /* ESC    */
	START_CSI, /* ESC[   */
	CSI,
	CSI_SINGLE_QUOTE,
	CSI_HASH,
	CSI_DOLLAR,
	CSI_GT,
	CSI_LT,
	START_DCS, /* ESCP   */
	DCS,
	START_OSC, /* ESC]    */
	OSC,
	OSC_PARAMS,
	START_PM,
	PM,
	APC,
	PAYLOAD,

	SETG0, /* set G0 special chars. */
	SETG1, /* set G1 special chars. */

	SETG2,

	SETG3,

	SELC1,

	LA,

	/** VT52 ESC Y mode, waiting for X */
	DCA_X,

	/** VT52 ESC Y mode, waiting for Y */
	DCA_Y
}
