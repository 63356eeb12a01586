/*
 * Looks up a string in a Properties table, using as key the given text passed through
 * TileSizer.decode and read as UTF-8, and returns the trimmed value. getInstance returns a shared
 * static instance.
 */
package com.renvinor.text;

import com.renvinor.util.TileSizer;

import java.util.List;
import java.util.Properties;

public final class Localizer {

    private static Localizer instance = null;
    private Properties p = null;
    private List l = null;

    public static Localizer getInstance() {
        return instance;
    }

    /**
     * Any failure yields null because the exception is swallowed; a missing key also gives null,
     * since trimming the null lookup result throws.
     */
    public final synchronized String getString(String text) {
        String ret = null;
        try {
            String uri = new String(TileSizer.decode(text), "UTF-8");
            ret = (String) p.getProperty(uri);
            ret = ret.trim();
        } catch (Exception e) {
        }
        return ret;
    }

    public final List getList() {
        return l;
    }
}
