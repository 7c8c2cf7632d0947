// Stand-in for AnyLayer 3.x's entry point (per.goweii.anylayer, not served here): makes dialog and popup layers.
package per.goweii.anylayer;

import android.content.Context;
import android.view.View;

public final class AnyLayer {
    private AnyLayer() {
    }

    /** A layer over the whole content of the activity of {@code context}. */
    public static Layer dialog(Context context) {
        return new Layer(context, null);
    }

    /** A layer that opens below {@code anchor}, leaving the anchor itself uncovered. */
    public static Layer popup(View anchor) {
        return new Layer(anchor.getContext(), anchor);
    }
}
