package solnorex;

/**
 * A table as a plugin sees it: the database table itself, or a plugin's view of it.
 */
public interface Table {
    String getName();
}
