package text;

/** Joins the elements of an array as text, with a separator between them. */
public class StringJoiner {
    private final String separator;

    private StringJoiner(String separator) {
        this.separator = separator;
    }

    public static StringJoiner withSeparator(String separator) {
        return new StringJoiner(separator);
    }

    public String join(Object[] parts) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                text.append(separator);
            }
            text.append(parts[i]);
        }
        return text.toString();
    }
}
