package app.common;

/** The name under which a library version is recorded. */
public class VersionTag {
    private final String name;

    public VersionTag(String name) {
        this.name = name;
    }
}
