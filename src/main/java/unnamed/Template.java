package unnamed;

/**
 * A named entry: the speakers of the dialogs (GameConfig.speakers) with their portrait sprite
 * file ("" = /H_06) and the name shown in the name box.
 */
public final class Template {
    public String name;
    public String file;
    public String hint;

    /**
     * The three strings are stored as given. An empty file means the /H_06 portrait.
     */
    public Template(final String name, final String file, final String hint) {
        this.name = name;
        this.file = file;
        this.hint = hint;
    }
}
