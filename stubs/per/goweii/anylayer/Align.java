// Stand-in for AnyLayer 3.x's Align (not served here): the popup alignments the app uses (below the anchor, centred).
package per.goweii.anylayer;

public final class Align {
    private Align() {
    }

    public enum Direction { VERTICAL }

    public enum Horizontal { CENTER }

    public enum Vertical { BELOW }
}
