/*
 * Adapts an Apache Commons Net telnet client to the terminal transport interface that a virtual
 * terminal uses. A session must be bound with init before connecting, because connect and the
 * option handler setup read the terminal's emulation for its terminal type, size, newline mode and
 * local echo. connect builds the client with a socket factory, registers the option handlers and
 * this object as the negotiation listener, opens the connection, and then wraps the client's input
 * so that Data Mark bytes are dropped. Incoming DO, DONT, WILL and WONT for the carriage-return
 * and echo options update the emulation's newline and local echo settings.
 */
package com.sshtools.terminal.schemes.telnet;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.vt.TerminalProtocolTranport;
import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.virtualsession.VirtualSession;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetCommand;
import org.apache.commons.net.telnet.TelnetNotificationHandler;
import org.apache.commons.net.telnet.TelnetOption;
import org.apache.commons.net.telnet.TelnetOptionHandler;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

public class TelnetProtocolProvider implements TerminalProtocolTranport, TelnetNotificationHandler {
	/**
	 * Input stream for telnet client.
	 */
	private InputStream in;

	/**
	 * Output stream for telnet client.
	 */
	private OutputStream out;

	/**
	 * Telnet client implementation.
	 */
	private TerminalTelnetClient client;

	/**
	 * Current terminal instance.
	 */
	protected VirtualSession session;

	/**
	 * Set only by connect(ResourceProfile, Object), so it stays null when the hostname
	 * constructors are used.
	 */
	private ResourceProfile profile;

	/**
	 * State flag.
	 */
	private boolean connectionPending = true;

	/**
	 * Socket factory used to create sockets to connect with telnet host.
	 */
	private TelnetSocketFactory socketFactory;

	/**
	 * Constructors
	 */
	public TelnetProtocolProvider() {
	}

	/**
	 * Uses the standard telnet port 23.
	 */
	public TelnetProtocolProvider(final VirtualTerminal terminal, final String hostname)
			throws ProfileException, AuthenticationException {
		this(terminal, hostname, 23);
	}

	public TelnetProtocolProvider(final VirtualTerminal terminal, final String hostname, final int port)
			throws ProfileException, AuthenticationException {
		// init has to run first because connect casts the bound session to VirtualTerminal.
		init(terminal);
		if (!connect(hostname, port))
			throw new ProfileException(
					"Failed to connect telnet client to " + hostname + ":" + port);
	}

	/**
	 * Preconfigured telnet client must be instantiated and passed to this
	 * constructor.
	 */
	public TelnetProtocolProvider(final VirtualTerminal terminal, final TerminalTelnetClient telnetClient) {
		// Unlike connect, this registers no option handlers or notification handler; the supplied
		// client's streams are wrapped as they are.
		init(terminal);
		client = telnetClient;
		connectStreams();
	}

	@Override
	public boolean isConnectionPending() {
		return connectionPending;
	}

	protected TelnetSocketFactory getSocketFactory() {
		return socketFactory;
	}

	protected TerminalTelnetClient getClient() {
		return client;
	}

	/**
	 * Any value other than the four received-negotiation constants maps to UNKNOWN.
	 */
	protected String debugNegotiationCode(final int code) {
		// The DO, DONT, WILL and WONT values that Commons Net passes to receivedNegotiation.
		switch (code) {
		case RECEIVED_DO:
			return "DO";
		case RECEIVED_DONT:
			return "DONT";
		case RECEIVED_WILL:
			return "WILL";
		case RECEIVED_WONT:
			return "WONT";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * TelnetOption.getOption returns the option's name for the given code.
	 */
	protected String debugOptionCode(final int code) {
		return TelnetOption.getOption(code);
	}

	@Override
	public void receivedNegotiation(final int negotiation_code, final int option_code) {
		String command = null;
		// The server asking DO for the carriage-return option turns return-newline on, and DONT
		// turns it off.
		if (negotiation_code == RECEIVED_DO) {
			command = "DO";
			if (option_code == TelnetOption.NEGOTIATE_CARRIAGE_RETURN) {
				((VirtualTerminal) session).getEmulation().setReturnNewLine(true);
			}
		} else if (negotiation_code == RECEIVED_DONT) {
			command = "DONT";
			if (option_code == TelnetOption.NEGOTIATE_CARRIAGE_RETURN) {
				((VirtualTerminal) session).getEmulation().setReturnNewLine(false);
			}
		} else if (negotiation_code == RECEIVED_WILL) {
			// When the server will echo, local echo is turned off so typed characters are not
			// shown twice; WONT ECHO below turns local echo back on.
			command = "WILL";
			if (option_code == TelnetOption.NEGOTIATE_CARRIAGE_RETURN) {
				((VirtualTerminal) session).getEmulation().setReturnNewLine(false);
			} else if (option_code == TelnetOption.ECHO) {
				((VirtualTerminal) session).getEmulation().setLocalEcho(false);
			}
		} else if (negotiation_code == RECEIVED_WONT) {
			command = "WONT";
			if (option_code == TelnetOption.NEGOTIATE_CARRIAGE_RETURN) {
				((VirtualTerminal) session).getEmulation().setReturnNewLine(true);
			} else if (option_code == TelnetOption.ECHO) {
				((VirtualTerminal) session).getEmulation().setLocalEcho(true);
			}
		}
	}

	/**
	 * Overide this method to create a socket factory which the client will use to
	 * create sockets with the remote host.
	 */
	protected TelnetSocketFactory createSocketFactory() throws IOException, ProfileException {
		// connect calls this once per connection, before the client is connected.
		return new TelnetSocketFactory();
	}

	@Override
	public boolean connect(final ResourceProfile profile, final Object parentUIComponent)
			throws ProfileException, AuthenticationException {
		// Stored before connecting, so getProfile returns it even if the connection fails.
		this.profile = profile;
		return connect(profile.getURI().getHost(),
				profile.getURI().getPort() == -1 ? 23 : profile.getURI().getPort());
	}

	public boolean connect(final String hostname, final int port) throws ProfileException, AuthenticationException {
		try {
			// A new client and socket factory are created on every call.
			client = new TerminalTelnetClient();
			socketFactory = createSocketFactory();
			client.setSocketFactory(socketFactory);
			((VirtualTerminal) session).getEmulation().setLocalEcho(false);
			try {
				addOptionHandlers();
			} catch (final InvalidTelnetOptionException e) {
				throw new IOException("Error registering option handlers: " + e.getMessage());
			} finally {
				// The finally block clears the pending flag even when handler registration throws.
				connectionPending = false;
			}
			// Handlers are added before connect so that the negotiation sent at connect time goes
			// through them and is reported here.
			client.registerNotifHandler(this);
			client.connect(hostname, port);
			connectStreams();
			return true;
		} catch (final IOException ioe) {
			// Every IOException, including a wrapped option registration failure, surfaces as a
			// ProfileException.
			throw new ProfileException(ioe);
		}
	}

	/**
	 * Only the input is filtered; output goes straight to the client's stream.
	 */
	private void connectStreams() {
		in = new FilterDMStream(client.getInputStream());
		out = client.getOutputStream();
		connectionPending = false;
	}

	/**
	 * Per Commons Net's flags (initiate local, initiate remote, accept local, accept remote), the
	 * terminal type is sent when the server asks, remote echo is accepted, suppress-go-ahead is
	 * offered and accepted both ways, and NAWS is offered.
	 */
	protected void addOptionHandlers() throws InvalidTelnetOptionException, IOException {
		// First create and register the handlers
		final TerminalTypeOptionHandler ttopt = new TerminalTypeOptionHandler(
				((VirtualTerminal) session).getEmulation().getTerminalType(), false, false, true, false);
		final EchoOptionHandler echoopt = new EchoOptionHandler(false, false, false, true);
		final SuppressGAOptionHandler gaopt = new SuppressGAOptionHandler(true, true, true, true);
		// The size is captured at this moment; later resizes are sent through setScreenSize.
		final NAWSOptionsHandler nawopt = new NAWSOptionsHandler(((VirtualTerminal) session).getEmulation().getColumns(),
				((VirtualTerminal) session).getEmulation().getRows());
		final CROptionsHandler cropt = new CROptionsHandler(
				!((VirtualTerminal) session).getEmulation().isReturnOnNewLine());

		client.addOptionHandler(ttopt);
		client.addOptionHandler(echoopt);
		client.addOptionHandler(nawopt);
		client.addOptionHandler(gaopt);
		client.addOptionHandler(cropt);
	}

	@Override
	public void disconnect() throws IOException {
		try {
			// The client is disconnected only while it is connected and still has an output
			// stream.
			if ((client != null) && (client.isConnected() && (client.getOutputStream() != null))) {
				client.disconnect();
			}
		} catch (final Throwable e) {
			// Failures are discarded, but the finally block still clears the fields, so
			// isConnected reports false afterwards.
			return;
		} finally {
			client = null;
			in = null;
			out = null;
		}
	}

	@Override
	public synchronized void setScreenSize(final int w, final int h) {
		// out is null before connecting and after disconnect, and in those cases the call does
		// nothing.
		if (out != null) {
			try {
				// Same NAWS layout as NAWSOptionsHandler: the option code, then width and height,
				// each as a zero high byte followed by the value.
				client.sendSubNeg(new int[] { TelnetOption.WINDOW_SIZE, 0, w, 0, h });
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	@Override
	public InputStream getErrorInputStream() {
		return null;
	}

	@Override
	public boolean isConnected() {
		// Connection state follows the input stream, which is set by connectStreams and cleared by
		// disconnect.
		return in != null;
	}

	@Override
	public void init(final VirtualSession session) {
		// Rejects other session types because connect and receivedNegotiation cast the session to
		// VirtualTerminal.
		if (!(session instanceof VirtualTerminal)) {
			throw new IllegalArgumentException(
					getClass().getName() + " only supports " + VirtualTerminal.class.getName() + " for its VirtualSession.");
		}
		this.session = session;
	}

	@Override
	public int getDefaultEOL() {
		return 2;
	}

	@Override
	public String getHostDescription() {
		return "";
	}

	@Override
	public String getProtocolDescription() {
		return "Telnet";
	}

	@Override
	public boolean isProtocolSecure() {
		return false;
	}

	@Override
	public String getTransportDescription() {
		// Null until connect has created the socket factory.
		return socketFactory == null ? null : socketFactory.getTransportDescription();
	}

	@Override
	public boolean isTransportSecure() {
		return socketFactory == null ? false : socketFactory.isTransportSecure();
	}

	@Override
	public VirtualSession getVirtualSession() {
		return session;
	}

	@Override
	public ResourceProfile getProfile() {
		return profile;
	}

	@Override
	public ProfileTransport cloneVirtualSession(final VirtualSession session) throws CloneNotSupportedException, ProfileException {
		throw new CloneNotSupportedException("This transport does not support cloning.");
	}

	@Override
	public boolean isCloneVirtualSessionSupported() {
		return false;
	}

	@Override
	public Object getProvider() {
		// Returns the underlying telnet client, or null after disconnect.
		return client;
	}

	/**
	 * Provides a way of notifying the server of window size changes.
	 */
	class NAWSOptionsHandler extends TelnetOptionHandler {
		private int width;

		private int height;

		public NAWSOptionsHandler(final int w, final int h) {
			// Offers WILL NAWS when the connection opens; once the server agrees,
			// startSubnegotiationLocal sends the stored size.
			super(TelnetOption.WINDOW_SIZE, true, false, false, false);
			width = w;
			height = h;
		}

		@Override
		public int[] answerSubnegotiation(final int[] suboptionData, final int suboptionLength) {
			return null;
		}

		/**
		 * For an 80 by 24 terminal this yields WINDOW_SIZE, 0, 80, 0, 24.
		 */
		@Override
		public int[] startSubnegotiationLocal() {
			// Send NAWS sub option
			return new int[] { TelnetOption.WINDOW_SIZE, 0, width, 0, height };
		}

		@Override
		public int[] startSubnegotiationRemote() {
			return null;
		}
	}

	class CROptionsHandler extends TelnetOptionHandler {
		private int width;

		private int height;

		public CROptionsHandler(final boolean cr) {
			// When cr is true, the client asks the server DO for the carriage-return option as the
			// connection opens.
			super(TelnetOption.NEGOTIATE_CARRIAGE_RETURN, false, cr, false, false);
		}

		@Override
		public int[] answerSubnegotiation(final int[] suboptionData, final int suboptionLength) {
			return null;
		}

		@Override
		public int[] startSubnegotiationLocal() {
			return null;
		}

		@Override
		public int[] startSubnegotiationRemote() {
			return null;
		}
	}

	/**
	 * FilterInputStream which silently drops telnet Data Mark bytes (242).
	 */
	class FilterDMStream extends FilterInputStream {
		FilterDMStream(final InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			int r;
			// Skips any run of Data Mark bytes; end of stream (-1) never equals DM, so it is
			// returned as is.
			while ((r = super.read()) == TelnetCommand.DM)
				;
			return r;
		}

		@Override
		public int read(final byte[] b, final int off, int len) throws IOException {
			// len is reused to hold the count actually read.
			len = super.read(b, off, len);
			if (len == -1)
				return -1;
			final byte[] filtered = new byte[len];
			int filteredCount = 0;
			// Bytes equal to -14, which is 242 as a signed byte, are left out, and the rest are
			// copied back starting at off. For example, five bytes read with one Data Mark among
			// them return 4, and a read made only of Data Marks returns 0.
			for (int i = off; i < off + len; i++) {
				if (b[i] != -14)
					filtered[filteredCount++] = b[i];
			}
			System.arraycopy(filtered, 0, b, off, filteredCount);
			return filteredCount;
		}
	}
}
