/*
 * A single unit of work whose execute may throw any exception to its caller.
 */
package unnamed;

public interface Action {
	public void execute() throws Exception;
}
