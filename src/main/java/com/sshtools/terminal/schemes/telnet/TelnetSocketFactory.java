package com.sshtools.terminal.schemes.telnet;

import org.apache.commons.net.DefaultSocketFactory;

public class TelnetSocketFactory extends DefaultSocketFactory {

	/**
	 * Defaults describe a plain socket that is not secure; subclasses may overwrite these
	 * protected fields to describe another transport.
	 */
	protected String transportDescription = "Socket";
	protected boolean transportSecure;

	/**
	 * Get a description of the transport used by this factory.
	 * 
	 * @return transport description
	 */
	public String getTransportDescription() {
		return transportDescription;
	}

	/**
	 * Get whether the transport used by this factory is secure.
	 * 
	 * @return transport is secure
	 */
	public boolean isTransportSecure() {
		return transportSecure;
	}

}
