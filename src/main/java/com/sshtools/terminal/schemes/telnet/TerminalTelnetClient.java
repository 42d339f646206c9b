/*
 * Telnet client that installs a TelnetSocketFactory when constructed and can send a raw
 * subnegotiation frame, wrapping caller values in IAC SB … IAC SE.
 */
package com.sshtools.terminal.schemes.telnet;

import java.io.IOException;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetCommand;

/**
 * Extended telnet client that allows sending raw subnegotiation
 * sequences to the server.
 *
 */
public class TerminalTelnetClient extends TelnetClient {  

	public TerminalTelnetClient() {
		setSocketFactory(new TelnetSocketFactory());
	}
	
    /**
     * Each value is written unescaped, so callers must double any 255 inside data themselves.
     */
    public void sendSubNeg(int[] data) throws IOException {
        _output_.write(TelnetCommand.IAC);
        _output_.write(TelnetCommand.SB);
        for (int i = 0; i < data.length; i++) {
        	_output_.write(data[i]);
        }
        _output_.write(TelnetCommand.IAC);
        _output_.write(TelnetCommand.SE);
        // Flushing sends the whole frame at once.
        _output_.flush();
    }
}
