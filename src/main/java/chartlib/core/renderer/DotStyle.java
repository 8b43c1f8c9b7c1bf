package chartlib.core.renderer;

/**
 * How the points of a line are marked.
 */
public enum DotStyle {
    DOT, RING, HIDE
}
