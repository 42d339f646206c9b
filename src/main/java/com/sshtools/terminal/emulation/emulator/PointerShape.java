package com.sshtools.terminal.emulation.emulator;

/**
 * Mouse pointer shapes. Besides {@link #DEFAULT} these are the pointer names of the kitty
 * pointer shape protocol (OSC 22), upper case with '-' as '_', so "not-allowed" is
 * {@link #NOT_ALLOWED}.
 */
public enum PointerShape {
	DEFAULT, ALIAS, CELL, COPY, CROSSHAIR, E_RESIZE, EW_RESIZE, GRAB, GRABBING, HELP, MOVE, N_RESIZE,
	NE_RESIZE, NESW_RESIZE, NO_DROP, NOT_ALLOWED, NS_RESIZE, NW_RESIZE, NWSE_RESIZE, POINTER, PROGRESS,
	S_RESIZE, SE_RESIZE, SW_RESIZE, TEXT, VERTICAL_TEXT, W_RESIZE, WAIT, ZOOM_IN, ZOOM_OUT
}
