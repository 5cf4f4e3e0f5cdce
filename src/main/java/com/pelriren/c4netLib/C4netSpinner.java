/*
 * A Spinner subclass whose five constructors only forward to Spinner, including the ones taking a
 * dropdown or dialog mode. RegisterFragment requires both expiry views, month and year, to be
 * exactly this class, matched by class name, and throws a RuntimeException otherwise.
 */
package com.pelriren.c4netLib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class C4netSpinner extends Spinner {
        public C4netSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
                super(context, attrs, defStyleAttr, defStyleRes, mode);
        }
        public C4netSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
                super(context, attrs, defStyleAttr, mode);
        }
        public C4netSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
        }
        public C4netSpinner(Context context, AttributeSet attrs) {
                super(context, attrs);
        }
        public C4netSpinner(Context context) {
                super(context);
        }
}
