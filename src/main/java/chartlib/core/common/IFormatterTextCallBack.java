package chartlib.core.common;

/**
 * Turns an axis value into the text of its label.
 */
public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
