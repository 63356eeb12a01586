package com.renvinor.vectorlayers;

import com.renvinor.geom.v;

// Loads the data of one tile, builds it and hands it to the layer and its caches.
final class n implements com.renvinor.p.g {
    /**
     * The same string a.g + b.d is passed to e.a.a here, and to e.a.b in b() and at the end of
     * run().
     */
    final k                                a;
    private final com.renvinor.l.a.d        b;
    private final com.renvinor.l.a.d        c;
    private final v                        d;		// tile data
    private final com.renvinor.b.d          e;
	
	public n(final k vectorTileLayer, final com.renvinor.l.a.d node, final com.renvinor.l.a.d key,
            			final v data, final com.renvinor.b.d mapContext) {
        this.a = vectorTileLayer;
        this.b = node;
        this.c = key;
        this.d = data;
        this.e = mapContext;
        
       mapContext.a.a(vectorTileLayer.g + node.d);
    }

	@Override
	public final boolean a() {
        return true;
    }

	@Override
	public final void b() {
       e.a.b(a.g + b.d);
    }

	@Override
	public final void run() {
        try {
            com.renvinor.l.a.d key = c;
            v data = this.d;
            // Data passed to the constructor wins. Only when it is null is a.m.b() asked, and a
            // second null is logged and the tile is dropped.
            if (data == null) {
                data = a.m.b();
            }
			if (data == null) {
                com.renvinor.g.a_2.b("LoadTileTask: no tile data");
            } else {
                com.renvinor.v.b builder = a.n;
                com.renvinor.l.a.d node = b;
                k layer = a;
                k.b(key, b);
				com.renvinor.v.a_2 tile = builder.a();
                if (tile == null) {
                    com.renvinor.g.a_2.b("LoadTileTask: could not create tile");
                } else {
					byte[] rawData = data.a;
                    // Both caches are keyed with key.d, while e.e below is given b.d.
                    if (a.i) {
                        e.d.a(a.g + key.d, rawData);
                    }
                    if (a.h) {
                        e.c.a(a.g + key.d, rawData);
                    }
					// Writes to a.p happen under a.p's own monitor, so any other access to it must
					// lock the same object.
					synchronized (a.p) {
                        a.p.put(key, tile);
                    }
					e.e.a(a.g + b.d, tile);
                }
            }
        } catch (Exception ex) {
            com.renvinor.g.a_2.b("LoadTileTask: failed to fetch tile: " + ex.getMessage());
        }
		
        // Reached after success, missing data, a null tile and any caught exception alike.
        e.a.b(a.g + b.d);
        e.k.a.c();
    }
}
