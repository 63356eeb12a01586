/*
 * Fetches one tile over HTTP by filling a URL template with values taken from the tile and a
 * random subdomain. The response stream then goes to the inherited readTileData. Any IOException
 * is logged and turns into a null result.
 */
package com.renvinor.datasources;

import com.renvinor.geom.LazyBitmap;
import com.renvinor.geom.Tile;
import com.renvinor.log.Logger;
import com.renvinor.projections.Projection;
import com.renvinor.util.TileSizer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * HTTP(S) based tile source with subdomain support.
 */
public final class HttpTileSource extends StreamTileSource {
    /**
     * One of these is picked at random on each request, so repeated calls for the same tile may
     * reach different hosts.
     */
    private static final String[] SUBDOMAINS = { "a", "b", "c", "d" };
    private static final Random RANDOM = new Random();

    protected final String urlTemplate;
    protected int connectTimeout = 5000;
    protected int readTimeout = 5000;

    protected Map requestHeaders = null;

    public HttpTileSource(final Projection projection, final String urlTemplate) {
        super(projection);
        this.urlTemplate = urlTemplate;
    }

    @Override
    public final LazyBitmap loadTile(final Tile t) {
        final Map urlSubstitutionMap = new HashMap();
        urlSubstitutionMap.put("zoom", Integer.toString(t.zoom));
        urlSubstitutionMap.put("x", Integer.toString(t.x));
        urlSubstitutionMap.put("y", Integer.toString(t.y));
        // Mirrored index within the 2^zoom tiles per axis: at zoom 2, x = 3 gives 4 - 1 - 3 = 0.
        urlSubstitutionMap.put("xflipped", Integer.toString((1 << t.zoom) - 1 - t.x));
        urlSubstitutionMap.put("yflipped", Integer.toString((1 << t.zoom) - 1 - t.y));

        final StringBuffer quadKey = new StringBuffer();
        // Emits one digit per level, from the highest bit down, each digit being twice the y bit
        // plus the x bit. For example, zoom 2, x = 3, y = 1 gives 1 then 3, so "13"; zoom 0 gives
        // an empty key.
        for (int i = t.zoom - 1; i >= 0; i--) {
            quadKey.append((((t.y >> i) & 1) << 1) + ((t.x >> i) & 1));
        }
        urlSubstitutionMap.put("quadkey", quadKey.toString());

        final String subdomain = SUBDOMAINS[RANDOM.nextInt(SUBDOMAINS.length)];
        urlSubstitutionMap.put("s", subdomain);

        final String urlString = TileSizer.fillTemplate(urlTemplate, urlSubstitutionMap);

        Logger.i(getClass().getName() + ": loading tile " + urlString);

        HttpURLConnection c = null;
        try {
            final URL url = new URL(urlString);
            c = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds; requestHeaders, when set, must map String to
            // String or the casts below throw.
            c.setConnectTimeout(connectTimeout);
            c.setReadTimeout(readTimeout);
            if (requestHeaders != null) {
                for (Object element : requestHeaders.entrySet()) {
                    c.addRequestProperty((String) ((Map.Entry) element).getKey(),
                            (String) ((Map.Entry) element).getValue());
                }
            }

            // read from input stream
            return readTileData(new BufferedInputStream(c.getInputStream(), 4096));
        } catch (final IOException e) {
            Logger.e(getClass().getName() + ": failed to load tile. " + e.getMessage());
        } finally {
            if (c != null) {
                // Runs after readTileData has drained and closed the stream, so the tile bytes are
                // already in memory.
                c.disconnect();
            }
        }
        // Reached only after an IOException, including a malformed URL or an HTTP error status
        // raised by getInputStream.
        return null;
    }
}
