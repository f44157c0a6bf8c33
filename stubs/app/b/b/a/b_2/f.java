// Stand-in for the morphing button library's params (no registry serves it), named as the app calls
// it: a(String) text, c corner radius, d duration, e height, f width.
package b.b.a.b_2;

public class f {

    public String text;
    public int cornerRadius;
    public int duration;
    public int height;
    public int width;

    public static f a() {
        return new f();
    }

    public f a(final String text) {
        this.text = text;
        return this;
    }

    public f c(final int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public f d(final int duration) {
        this.duration = duration;
        return this;
    }

    public f e(final int height) {
        this.height = height;
        return this;
    }

    public f f(final int width) {
        this.width = width;
        return this;
    }
}
