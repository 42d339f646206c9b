/*
 * Keeps a stack of pointer shapes, where the top entry is the current pointer and an empty stack
 * means PointerShape.DEFAULT. Each change tells the listeners the resulting pointer.
 */
package com.sshtools.terminal.emulation;

import com.sshtools.terminal.emulation.emulator.PointerShape;
import com.sshtools.terminal.emulation.events.PointerShapeListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class PointerShapes {

	final static PointerShapes DEFAULT = new PointerShapes();

	private Stack<PointerShape> pointerShapes = new Stack<PointerShape>();

	private List<PointerShapeListener> pointerShapeListeners = new LinkedList<PointerShapeListener>();

	public void setShapes(Stack<PointerShape> pointerShapes) {
		// The given stack is kept itself, so later pushes and pops here change the caller's stack
		// too.
		this.pointerShapes = pointerShapes;
		pointerShapeListeners.forEach(l -> l.shapeChange(getPointer()));
	}

	public Stack<PointerShape> getShapes() {
		return pointerShapes;
	}

	public PointerShape getPointer() {
		return pointerShapes.isEmpty() ? PointerShape.DEFAULT : pointerShapes.peek();
	}

	public boolean isDefaultPointer() {
		return pointerShapes.isEmpty();
	}

	public void resetPointer() {
		// Listeners are told only when something was actually cleared.
		if (!pointerShapes.isEmpty()) {
			pointerShapes.clear();
			pointerShapeListeners.forEach(l -> l.shapeChange(getPointer()));
		}
	}

	public void popPointer() {
		if (!pointerShapes.isEmpty()) {
			pointerShapes.pop();
		}
		// Listeners are told even when the stack was already empty.
		pointerShapeListeners.forEach(l -> l.shapeChange(getPointer()));
	}

	public void pushPointer(PointerShape shape) {
		pointerShapes.push(shape);
		pointerShapeListeners.forEach(l -> l.shapeChange(shape));
	}

	public void setPointer(PointerShape shape) {
		// Replaces the top entry rather than stacking on it. The pop is silent, so listeners hear
		// only the push.
		if (!pointerShapes.isEmpty()) {
			pointerShapes.pop();
		}
		pushPointer(shape);
	}

	public void addPointerShapeListener(PointerShapeListener l) {
		pointerShapeListeners.add(l);
	}

	public void removePointerShapeListener(PointerShapeListener l) {
		pointerShapeListeners.remove(l);
	}
}
