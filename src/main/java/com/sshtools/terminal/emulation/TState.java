package com.sshtools.terminal.emulation;

/**
 * Input states of the TTY parser. Each value must stay unique so the states can be told apart.
 */
public interface TState {
	/* Define the TTY input states. */

	int TSTATE_DATA = 0;
	int TSTATE_ESC = 1; /* ESC    */
	int TSTATE_CSI = 2; /* ESC[   */
	int TSTATE_DCS = 3; /* ESCP   */
	int TSTATE_DCEQ = 4; /* ESCP=  */
	int TSTATE_ESCSQUARE = 5; /* ESC#   */
	int TSTATE_OSC = 6; /* ESC]    */

	int TSTATE_SETG0 = 7; /* set G0 special chars. */
	int TSTATE_SETG1 = 8; /* set G1 special chars. */

	int TSTATE_SETG2 = 9;

	int TSTATE_SETG3 = 10;

	int TSTATE_CSI_DOLLAR = 11;

	int TSTATE_CSI_EX = 12;

	int TSTATE_ESCSPACE = 13;

	/** VT52 ESC Y mode, waiting for X */
	int TSTATE_VT52X = 14;

	/** VT52 ESC Y mode, waiting for Y */
	int TSTATE_VT52Y = 15;

	int TSTATE_CSI_TICKS = 16;

	int TSTATE_CSI_SPACE = 17;

	int TSTATE_DECRQPM = 18;
}
