package com.nordetra.licence;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient socket factory that builds TLS sockets from one lazily created context. All
 * instances compare equal.
 */
public class TlsSocketFactory
	implements LayeredSocketFactory, SocketFactory {
	
	private SSLContext tlsContext = null;
	
	private static SSLContext createTlsContext()
		throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random make the context use the platform
			// defaults.
			context.init(null, null, null);
			return context;
		} catch (Exception ex) {
			// Any setup failure becomes an IOException that keeps only the message.
			throw new IOException(ex.getMessage());
		}
	}
	
	private SSLContext getTlsContext()
		throws IOException {
		// Not synchronized, so concurrent first calls may each build a context and the last
		// assignment wins.
		if (tlsContext == null) {
			tlsContext = createTlsContext();
		}
		return tlsContext;
	}

	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in must already be an SSLSocket, otherwise the cast throws
		// ClassCastException.
		SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());
		
		// Binds only when a local address or a positive port is given. A negative port is then
		// turned into 0.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isa);
		}
		
		// The handshake checks that the server's certificate is issued for the host name.
		verifyHostName(sslsock);
		// A connection timeout of 0 waits without limit. The read timeout is applied only after
		// the connect succeeds.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		return sslsock;
	}

	@Override
	public Socket createSocket()
			throws IOException {
		return getTlsContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket sock)
			throws IllegalArgumentException {
		// Every socket is reported secure without being inspected.
		return true;
	}

	@Override
	public Socket createSocket(
			Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket. autoClose decides whether closing the TLS
		// socket also closes the underlying one. The certificate must be issued for host.
		return verifyHostName(
				(SSLSocket) getTlsContext().getSocketFactory().createSocket(socket, host, port, autoClose));
	}

	private static SSLSocket verifyHostName(SSLSocket sslsock) {
		SSLParameters sslParams = sslsock.getSSLParameters();
		sslParams.setEndpointIdentificationAlgorithm("HTTPS");
		sslsock.setSSLParameters(sslParams);
		return sslsock;
	}
	
    /** All instances of this class are considered equal. */
    @Override
    public boolean equals(Object obj) {
        return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
    }

    /** All instances of this class return the same hash code. */
    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }

}
