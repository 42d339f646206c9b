package com.sshtools.terminal.emulation.events;

/**
 * Receives the state of the keyboard LEDs (DECLL), one element an LED.
 */
public interface LEDListener {

	void changeLED(boolean[] leds);
}
