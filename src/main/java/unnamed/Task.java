/*
 * Holds one task's title, description and status; status starts at 0.
 */
package unnamed;

public final class Task {
    public String title;
    // 2 = done.
    public int status;
    public String description;

    public Task(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
