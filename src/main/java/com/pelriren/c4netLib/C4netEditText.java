/*
 * An EditText subclass whose four constructors only pass their arguments to EditText.
 * RegisterFragment compares the card-name view's class name with this class and throws a
 * RuntimeException when the layout uses anything else.
 */
package com.pelriren.c4netLib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class C4netEditText extends EditText{
        public C4netEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
                super(context, attrs, defStyleAttr, defStyleRes);
        }
        public C4netEditText(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
        }
        public C4netEditText(Context context, AttributeSet attrs) {
                super(context, attrs);
        }
        public C4netEditText(Context context) {
                super(context);
        }

}
