/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes data sources that read http(s) URIs through {@link HttpURLConnection}, so the JVM's proxy
 * settings ({@code http.proxyHost}, {@code https.proxyHost}, ...) apply. Each request sends the
 * given User-Agent; same-protocol redirects are followed; connect and read time out after 8 s.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    /** Connect timeout and read timeout, in milliseconds. */
    static final int TIMEOUT_MILLIS = 8000;

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new Source(userAgent);
    }

    private static final class Source implements HttpDataSource {

        private final String userAgent;
        private HttpURLConnection connection;
        private InputStream stream;
        private Uri uri;

        Source(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(true);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setRequestProperty("Accept-Encoding", "identity");
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                String message = connection.getResponseMessage();
                close();
                throw new InvalidResponseCodeException(code, message);
            }
            stream = connection.getInputStream();
            int length = connection.getContentLength();
            return length >= 0 ? length : C.LENGTH_UNSET;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (stream == null) throw new IOException("Not open");
            return readLength == 0 ? 0 : stream.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return connection == null ? null : uri;
        }

        @Override
        public void close() {
            try {
                if (stream != null) stream.close();
            } catch (IOException ignored) {
                // Nothing more to read anyway.
            } finally {
                stream = null;
                if (connection != null) connection.disconnect();
                connection = null;
            }
        }
    }
}
