// Compile-time stand-in for the support RenderScript, which ships only with the SDK build tools
// and is not served. A renderer is not rebuilt here: its scripts pass the pixels through.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
