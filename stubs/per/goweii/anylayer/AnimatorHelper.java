// Stand-in for AnyLayer 3.x's AnimatorHelper (not served here): slide-in/out animators for a layer's content.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public final class AnimatorHelper {
    private static final long DURATION = 250;

    private AnimatorHelper() {
    }

    private static Animator slide(View target, float from, float to) {
        return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, from, to).setDuration(DURATION);
    }

    public static Animator createBottomInAnim(View target) {
        return slide(target, target.getHeight(), 0);
    }

    public static Animator createBottomOutAnim(View target) {
        return slide(target, target.getTranslationY(), target.getHeight());
    }

    public static Animator createTopInAnim(View target) {
        return slide(target, -target.getHeight(), 0);
    }

    public static Animator createTopOutAnim(View target) {
        return slide(target, target.getTranslationY(), -target.getHeight());
    }
}
