/*
 * Extends Button to apply an app font chosen by an integer typeface attribute in XML, loaded
 * through TypefaceCache. The one-argument constructor and a null attribute set keep the default
 * font.
 */
package com.qualetor.facup.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.qualetor.facup.R;
import com.qualetor.facup.utils.Logger;

public class TypefacedButton extends Button {

    private static final String TAG = "TypefacedButton";

    public TypefacedButton(Context context) {
        super(context);
    }

    public TypefacedButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // With no attributes, as in a button built from code, no font is applied.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedButton);

            // An absent value gives -1, which loads HELVETICA.
            final int typefaceCode = a.getInt(R.styleable.TypefacedButton_typeface, -1);

            // The code has already been copied to a local, so the array can be recycled before the
            // font is loaded.
            a.recycle();

            // In the layout editor preview no asset font is loaded and the default font stays.
            if (!isInEditMode()) {
                final Typeface typeface = TypefaceCache.get(context.getAssets(),
                        typefaceCode);
                Logger.i(TAG, "typeface=" + typeface);
                setTypeface(typeface);
            }
        }
    }

}
