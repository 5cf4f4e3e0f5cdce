// Compile-time stand-in for the support RenderScript blur (see RenderScript): a renderer is not
// rebuilt here, so forEach passes the input pixels through unblurred.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Object element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setRadius(float radius) {
    }

    public void forEach(Allocation output) {
        if (input != output) {
            input.copyTo(output.bitmap);
        }
    }
}
