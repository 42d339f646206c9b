/*
 * Opens a loopback server socket, connects a TerminalTelnetClient to it and checks the exact bytes
 * that sendSubNeg writes.
 */
package com.sshtools.terminal.schemes.telnet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

public class TerminalTelnetClientTest {

	@Test
	void subNegotiationIsFramedByIacSbAndIacSe() throws Exception {
		try (var server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			var client = new TerminalTelnetClient();
			client.connect(InetAddress.getLoopbackAddress(), server.getLocalPort());
			try (var peer = server.accept()) {
				// A five-second read timeout stops the test from hanging if fewer than eight bytes
				// arrive.
				peer.setSoTimeout(5000);
				client.sendSubNeg(new int[] { 24, 0, 'x', 't' });
				var got = peer.getInputStream().readNBytes(8);
				// The payload is framed as IAC SB before it and IAC SE after it, which are 255 250
				// and 255 240.
				assertArrayEquals(new byte[] { (byte) 255, (byte) 250, 24, 0, 'x', 't', (byte) 255, (byte) 240 }, got);
			} finally {
				client.disconnect();
			}
		}
	}
}
