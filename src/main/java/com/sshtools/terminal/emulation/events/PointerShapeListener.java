package com.sshtools.terminal.emulation.events;

import com.sshtools.terminal.emulation.emulator.PointerShape;

/**
 * Receives the new pointer shape when it changes.
 */
public interface PointerShapeListener {

	void shapeChange(PointerShape shape);
}
