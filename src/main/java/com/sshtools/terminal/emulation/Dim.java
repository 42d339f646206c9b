/*
 * Immutable width and height pair with record accessors and equality.
 */
package com.sshtools.terminal.emulation;

public record Dim(int w, int h) {
}
