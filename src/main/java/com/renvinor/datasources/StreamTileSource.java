/*
 * Turns a whole input stream into a LazyBitmap for subclasses. readTileData copies the stream into
 * memory in 4096-byte chunks, wraps the bytes, and closes the stream whether or not reading
 * succeeded.
 */
package com.renvinor.datasources;

import com.renvinor.geom.LazyBitmap;
import com.renvinor.log.Logger;
import com.renvinor.projections.Projection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for stream-based tile sources.
 */
public abstract class StreamTileSource extends BaseTileSource {
    protected StreamTileSource(final Projection projection) {
        super(projection);
    }
    
    protected final LazyBitmap readTileData(final InputStream is) {
        final int bufferSize = 4096;
        final byte[] buffer = new byte[bufferSize];
        LazyBitmap lazyBitmap = null;
        final ByteArrayOutputStream bodyOutputStream = new ByteArrayOutputStream();

        try {
            int len = -1;
            // read returns -1 only at end of stream, and each shorter read is copied by its actual
            // length. An empty stream still yields a LazyBitmap over zero bytes.
            while ((len = is.read(buffer)) != -1) {
                bodyOutputStream.write(buffer, 0, len);
            }
            bodyOutputStream.flush();
            lazyBitmap = new LazyBitmap(bodyOutputStream.toByteArray());
        } catch (final IOException e) {
            Logger.e(getClass().getName() + ": failed to load tile. " + e.getMessage());
        } finally {
            try {
                bodyOutputStream.close();
                if (is != null) {
                    is.close();
                }
            } catch (final IOException e) {
                Logger.e(getClass().getName() + ": failed to close the stream. " + e.getMessage());
            }
        }
        // Null only when reading failed with an IOException, which is logged rather than thrown.
        return lazyBitmap;
    }
}
