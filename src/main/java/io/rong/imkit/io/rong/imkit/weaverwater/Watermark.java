package io.rong.imkit.io.rong.imkit.weaverwater;

/**
 * 水印内容: the text lines painted over a view, e.g. the user's name and the date.
 */
public class Watermark {
    private final String[] lines;

    public Watermark(String... lines) {
        this.lines = lines == null ? new String[0] : lines;
    }

    public String[] getLines() {
        return lines;
    }

    public boolean isEmpty() {
        for (String l : lines) {
            if (l != null && l.length() > 0) {
                return false;
            }
        }
        return true;
    }
}
