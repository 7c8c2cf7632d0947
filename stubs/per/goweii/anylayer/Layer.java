// Stand-in for AnyLayer 3.x's Layer (not served here): shows a layout over the activity's content (dialog) or below an anchor (popup).
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

public class Layer {

    public interface AnimatorCreator {
        Animator createInAnimator(View target);

        Animator createOutAnimator(View target);
    }

    public interface OnVisibleChangeListener {
        void onShow(Layer layer);

        void onDismiss(Layer layer);
    }

    private final Activity activity;
    private final View anchor;
    private int contentRes;
    private int backgroundColor = Color.TRANSPARENT;
    private int gravity = Gravity.CENTER;
    private boolean clip = true;
    private boolean inside = true;
    private AnimatorCreator animatorCreator;
    private OnVisibleChangeListener visibleListener;

    private FrameLayout root;
    private View content;
    private Animator running;
    private OnBackPressedCallback backCallback;
    private boolean shown;

    Layer(Context context, View anchor) {
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        this.activity = (Activity) context;
        this.anchor = anchor;
    }

    public Layer contentView(int layoutId) {
        contentRes = layoutId;
        return this;
    }

    public Layer backgroundColorRes(int colorRes) {
        backgroundColor = activity.getColor(colorRes);
        return this;
    }

    /** Where a dialog's content sits in the screen (Gravity constants). */
    public Layer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public Layer contentAnimator(AnimatorCreator creator) {
        animatorCreator = creator;
        return this;
    }

    public Layer onVisibleChangeListener(OnVisibleChangeListener listener) {
        visibleListener = listener;
        return this;
    }

    /** Popup: clip the content to the area below the anchor. */
    public Layer contentClip(boolean clip) {
        this.clip = clip;
        return this;
    }

    /** Popup: vertical is the only direction there is (see Align). */
    public Layer direction(Align.Direction direction) {
        return this;
    }

    /** Popup: centred on the anchor is the only horizontal alignment there is. */
    public Layer horizontal(Align.Horizontal horizontal) {
        return this;
    }

    /** Popup: below the anchor is the only vertical alignment there is. */
    public Layer vertical(Align.Vertical vertical) {
        return this;
    }

    /** Popup: keep the content inside the screen when centring it on the anchor. */
    public Layer inside(boolean inside) {
        this.inside = inside;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) content.findViewById(id);
    }

    public Layer show() {
        if (shown) return this;
        if (running != null) running.cancel(); // a dismissal still animating ends now
        shown = true;
        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (root == null) build();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (anchor != null) {
            int[] a = new int[2];
            int[] p = new int[2];
            anchor.getLocationInWindow(a);
            parent.getLocationInWindow(p);
            lp.topMargin = a[1] - p[1] + anchor.getHeight();
        }
        parent.addView(root, lp);
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    dismiss();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        if (visibleListener != null) visibleListener.onShow(this);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                if (!shown) return true;
                if (anchor != null) centreOnAnchor();
                if (animatorCreator != null) start(animatorCreator.createInAnimator(content), null);
                return true;
            }
        });
        return this;
    }

    public void dismiss() {
        if (!shown) return;
        shown = false;
        Animator out = animatorCreator == null ? null : animatorCreator.createOutAnimator(content);
        if (out == null) {
            detach();
            return;
        }
        start(out, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                detach();
            }
        });
    }

    private void build() {
        root = new FrameLayout(activity);
        root.setBackgroundColor(backgroundColor);
        root.setClipChildren(clip);
        root.setOnClickListener(v -> dismiss()); // a tap outside the content closes the layer
        content = LayoutInflater.from(activity).inflate(contentRes, root, false);
        content.setClickable(true);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.gravity = anchor == null ? gravity : Gravity.TOP | Gravity.START;
        root.addView(content);
    }

    private void centreOnAnchor() {
        int[] a = new int[2];
        int[] r = new int[2];
        anchor.getLocationInWindow(a);
        root.getLocationInWindow(r);
        float x = a[0] - r[0] + (anchor.getWidth() - content.getWidth()) / 2f;
        if (inside) x = Math.max(0, Math.min(x, root.getWidth() - content.getWidth()));
        content.setX(x);
    }

    private void start(Animator animator, Animator.AnimatorListener end) {
        if (running != null) running.cancel();
        running = animator;
        if (animator == null) return;
        if (end != null) animator.addListener(end);
        animator.start();
    }

    private void detach() {
        running = null;
        content.setTranslationY(0);
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) parent.removeView(root);
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (visibleListener != null) visibleListener.onDismiss(this);
    }
}
