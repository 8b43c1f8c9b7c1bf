package chartlib.core.renderer;

/**
 * Horizontal placement of the chart in its view.
 */
public enum Alignment {
    LEFT, CENTER, RIGHT
}
