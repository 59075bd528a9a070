/*
 * Single-method callback that runs one unit of work with no input and no result.
 */
package unnamed;

public interface Task {
	void execute();
}
