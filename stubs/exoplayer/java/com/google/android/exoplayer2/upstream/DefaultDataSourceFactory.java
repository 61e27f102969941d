/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes data sources that open local URIs themselves and hand any other URI (http, https, ...) to
 * the base factory's data source. Local URIs: {@code file:///android_asset/PATH} and
 * {@code asset:///PATH} (or {@code asset:PATH}) from the app's assets through
 * {@link Context#getAssets()}; other {@code file:} URIs and URIs without a scheme from the file
 * system; {@code content:} URIs through the content resolver.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private static final String ANDROID_ASSET = "/android_asset/";

    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new Source(context, baseDataSourceFactory);
    }

    private static final class Source implements DataSource {

        private final Context context;
        private final DataSource.Factory baseDataSourceFactory;
        private DataSource base;
        private InputStream stream;
        private Uri uri;

        Source(Context context, DataSource.Factory baseDataSourceFactory) {
            this.context = context;
            this.baseDataSourceFactory = baseDataSourceFactory;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            Uri target = dataSpec.uri;
            String scheme = target.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                String path = target.getPath();
                if (path == null) throw new FileNotFoundException(target.toString());
                stream = path.startsWith(ANDROID_ASSET)
                        ? context.getAssets().open(path.substring(ANDROID_ASSET.length()))
                        : new FileInputStream(path);
            } else if ("asset".equals(scheme)) {
                String path = target.getPath() != null ? target.getPath()
                        : target.getSchemeSpecificPart();
                if (path.startsWith(ANDROID_ASSET)) {
                    path = path.substring(ANDROID_ASSET.length());
                }
                while (path.startsWith("/")) {
                    path = path.substring(1);
                }
                stream = context.getAssets().open(path);
            } else if ("content".equals(scheme)) {
                stream = context.getContentResolver().openInputStream(target);
                if (stream == null) throw new FileNotFoundException(target.toString());
            } else {
                base = baseDataSourceFactory.createDataSource();
                long length = base.open(dataSpec);
                uri = target;
                return length;
            }
            uri = target;
            return C.LENGTH_UNSET;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (base != null) return base.read(buffer, offset, readLength);
            if (stream == null) throw new IOException("Not open");
            return readLength == 0 ? 0 : stream.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            uri = null;
            try {
                if (base != null) base.close();
                if (stream != null) stream.close();
            } finally {
                base = null;
                stream = null;
            }
        }
    }
}
