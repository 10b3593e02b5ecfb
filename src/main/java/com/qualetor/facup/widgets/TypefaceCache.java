/*
 * Caches Typeface objects in a static table keyed by font asset path, so each font file is loaded
 * from assets once and then reused. Both get overloads go through an integer code: a name is first
 * turned into a code, and a code is turned into a path that serves as the cache key. Any unknown
 * code or name falls back to the plain HELVETICA font.
 */
package com.qualetor.facup.widgets;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    public static final String HELVETICA_BOLD = "fonts/Helvetica-Bold.otf";
    public static final String HELVETICA_BOLD_OBLIQUE = "fonts/Helvetica-BoldOblique.otf";
    public static final String HELVETICA_LIGHT = "fonts/Helvetica-Light.otf";
    public static final String HELVETICA_LIGHT_OBLIQUE = "fonts/Helvetica-LightOblique.otf";
    public static final String HELVETICA_OBLIQUE = "fonts/Helvetica-Oblique.otf";
    public static final String HELVETICA = "fonts/Helvetica.otf";

    /**
     * Keys are asset paths; the stored values live as long as the class does.
     */
    private static final Hashtable<String, Typeface> CACHE = new Hashtable<String, Typeface>();

    public static Typeface get(final AssetManager assets, final int code) {
            // The lock makes check, create and put one step, so a font is created at most once
            // even with concurrent callers.
            synchronized (CACHE) {
                final String fontName = getTypefaceName(code);

                if (!CACHE.containsKey(fontName)) {
                final Typeface typeface = Typeface.createFromAsset(assets, fontName);
                    CACHE.put(fontName, typeface);
                }

                return CACHE.get(fontName);
            }
    }

    public static Typeface get(final AssetManager assets, final String fontName) {
        // A name is turned into a code and back, so an unknown name such as "fonts/Other.otf"
        // becomes code 5 and loads HELVETICA.
        return get(assets, getCodeForTypefaceName(fontName));
    }

    private static String getTypefaceName(final int code) {
        switch (code) {
            case 0:
                return HELVETICA_BOLD;
            case 1:
                return HELVETICA_BOLD_OBLIQUE;
            case 2:
                return HELVETICA_LIGHT;
            case 3:
                return HELVETICA_LIGHT_OBLIQUE;
            case 4:
                return HELVETICA_OBLIQUE;
            // Code 5 and every other value, including -1 and negative numbers, give HELVETICA.
            case 5:
            default:
                return HELVETICA;
        }
    }

    private static int getCodeForTypefaceName(final String name) {
        // A null name throws NullPointerException at this first equals call.
        if (name.equals(HELVETICA_BOLD)) {
            return 0;
        } else if (name.equals(HELVETICA_BOLD_OBLIQUE)) {
            return 1;
        } else if (name.equals(HELVETICA_LIGHT)) {
            return 2;
        } else if (name.equals(HELVETICA_LIGHT_OBLIQUE)) {
            return 3;
        } else if (name.equals(HELVETICA_OBLIQUE)) {
            return 4;
        } else if (name.equals(HELVETICA)) {
            return 5;
        }

        // An unmatched name returns the same code as HELVETICA.
        return 5;
    }
}
