// Stands in for Blurry's entry point (jp.wasabeef.blurry.Blurry, obfuscated b.a.a.a_2) under the
// obfuscated member names the app calls; hands on to the served jp.wasabeef:blurry:4.0.1.
package b.a.a;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import jp.wasabeef.blurry.Blurry;

public class a_2 {

    /** with(context). */
    public static Composer a(Context context) {
        return new Composer(Blurry.with(context));
    }

    /** Blurry.Composer. */
    public static class Composer {
        private final Blurry.Composer composer;

        Composer(Blurry.Composer composer) {
            this.composer = composer;
        }

        /** radius. */
        public Composer a(int radius) {
            composer.radius(radius);
            return this;
        }

        /** sampling. */
        public Composer b(int sampling) {
            composer.sampling(sampling);
            return this;
        }

        /** async. */
        public Composer a() {
            composer.async();
            return this;
        }

        /** capture(view). */
        public ImageComposer a(View view) {
            return new ImageComposer(composer.capture(view));
        }
    }

    /** Blurry.ImageComposer. */
    public static class ImageComposer {
        private final Blurry.ImageComposer composer;

        ImageComposer(Blurry.ImageComposer composer) {
            this.composer = composer;
        }

        /** into(imageView). */
        public void a(ImageView target) {
            composer.into(target);
        }
    }
}
