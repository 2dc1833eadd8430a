/*
 * Wraps a native socket handle held in _socket, which Skin creates, connects, reads, writes, locks
 * and deletes, while Message and Stream supply their own record handles as payloads. A socket is
 * built either from a zero-terminated list of RPC classes or from a base socket with one extra
 * class, and dispose releases both the handle and any heartbeat copy. The nested TrustManager
 * hands certificate checks to the platform default X509 trust manager. The nested
 * SslHandshakeCallback records whether the peer's hostname matched the session once the TLS
 * handshake finishes.
 */
package com.pridalio.android.chameleon;

public class Socket {
    /**
     * At least one class is required, because the last element is read before any check. For (5,
     * 7) a new array {5, 7, 0} is built, while (5, 0) is passed on unchanged.
     */
    public Socket(final int ... rpcClasses) {
        // the class list handed to native code must be terminated by 0
        int [] rpcArray = (rpcClasses[rpcClasses.length - 1] == 0) ? rpcClasses : new int[rpcClasses.length + 1];
        if (rpcArray != rpcClasses)
            for (int i = 0; i < rpcClasses.length; ++i) rpcArray[i] = rpcClasses[i];
        _socket = Skin.createSocket(0, rpcArray);
    }

    public Socket(final long socket) {
        _socket = socket;
    }

    /**
     * The new socket takes just one class, since the array {rpcClass, 0} already ends in the
     * terminator the native side expects.
     */
    public static Socket fromBase(final Socket base, final int rpcClass) {
        final int[] rpcArray = new int[] { rpcClass, 0 };
        return new Socket( Skin.createSocket(base._socket, rpcArray) );
    }

    /**
     * Zeroing the handle makes a second call skip the delete, so an explicit dispose followed by
     * finalize releases the handle only once.
     */
    public void dispose() {
        if (_socket != 0)
            Skin.deleteSocket(_socket);
        _socket = 0;
        if (_heartbeat != null) _heartbeat.dispose();
        _heartbeat = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    public int connect(final Message request) {
        // A null request is passed as handle 0.
        return Skin.connectSocket(_socket, (request != null) ? request._record : 0);
    }
    /**
     * The port name is wrapped as the single string of a fresh Message, which then goes through
     * the Message overload.
     */
    public int connect(final String port_name) {
        Message request = new Message();
        request.addString(port_name);
        return connect(request);
    }
    public void close() {
        Skin.closeSocket(_socket);
    }

    public int send(final Message msg) {
        return Skin.sendSocket(_socket, msg._record);
    }
    public int sendTo(final Stream stream) {
        return Skin.sendSocket(_socket, stream._record);
    }
    public int receive(final Message msg) {
        return Skin.receiveSocket(_socket, msg._record);
    }
    public int receiveFrom(final Stream stream) {
        return Skin.receiveSocket(_socket, stream._record);
    }

    /**
     * Returns true only when the native lock call reports 0, and the final flag false selects
     * locking.
     */
    public boolean lock() {
        return Skin.lockObject(_socket, 0, false) == 0;
    }
    /**
     * The same native call with the flag set to true releases the lock.
     */
    public void unlock() {
        Skin.lockObject(_socket, 0, true);
    }

    public void keepAlive(final Message heartbeat_msg) {
        // the native side keeps using the heartbeat, so hold a private copy until it is replaced
        long heartbeat = 0;
        Message newHeartbeat = null;
        if (heartbeat_msg != null) {
            newHeartbeat = new Message(heartbeat_msg);
            heartbeat = newHeartbeat._record;
        }
        
        // The stored copy is replaced only when the native call returns 0. On failure the new copy
        // is freed and the old one stays. A successful call with null also frees the old copy and
        // leaves _heartbeat null.
        if (Skin.keepAlive(_socket, heartbeat) == 0) {
            if (_heartbeat != null) _heartbeat.dispose();
            _heartbeat = newHeartbeat;
        } else if (newHeartbeat != null) newHeartbeat.dispose();
    }

    public static class TrustManager implements javax.net.ssl.X509TrustManager {
        // the platform's default trust manager, which does the actual chain validation
        private static javax.net.ssl.X509TrustManager defaultTrustManager() throws java.security.cert.CertificateException {
            try {
                javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                factory.init((java.security.KeyStore) null);
                for (javax.net.ssl.TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof javax.net.ssl.X509TrustManager) return (javax.net.ssl.X509TrustManager) manager;
                }
            } catch (java.security.GeneralSecurityException e) {
                throw new java.security.cert.CertificateException(e);
            }
            throw new java.security.cert.CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException { 
            android.util.Log.d("chameleon", "TrustManager.checkClientTrusted");
            defaultTrustManager().checkClientTrusted(chain, authType);
        }
        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException { 
            android.util.Log.d("chameleon", "TrustManager.checkServerTrusted");
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() { 
            android.util.Log.d("chameleon", "TrustManager.getAcceptedIssuers");
            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (java.security.cert.CertificateException e) {
                return new java.security.cert.X509Certificate[0];
            }
        }
    }

    public static class SslHandshakeCallback implements javax.net.ssl.HandshakeCompletedListener {
        public SslHandshakeCallback() { _completed = 0; };
        @Override
        public void handshakeCompleted(javax.net.ssl.HandshakeCompletedEvent event) {
            javax.net.ssl.SSLSocket socket = event.getSocket();
            // getHostString gives the name or address the socket was opened with, without a reverse lookup.
            final String hostname = ((java.net.InetSocketAddress)(socket.getRemoteSocketAddress())).getHostString();
            android.util.Log.d("chameleon", "SslHandshakeCallback,handshakeCompleted," + event + ",hostname=" + hostname);
            socket.removeHandshakeCompletedListener(this);
            // _completed stays 0 until this event arrives, then becomes 1 if the platform's
            // default hostname verifier accepts the session and -1 if it doesn't.
            _completed = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, socket.getSession()) ? 1 : -1;
        };
        final static int NOT_COMPLETED = 0;
        final static int COMPLETED_SUCCESSFULY = 1;
        final static int FAILED_HOSTNAME_VERIFY = -1;
        public int _completed;
    };

    /**
     * Native handle, 0 once disposed. It is public so that fromBase and other callers can pass it
     * to Skin directly.
     */
    public long _socket;
    /**
     * Owned copy of the last accepted heartbeat, kept alive for as long as the native side may use
     * it.
     */
    Message _heartbeat;
}
