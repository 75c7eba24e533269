package net.ixletro.android.tasker;

/**
 * The state of a script's call that waits for its task to end.
 */
public enum ResponseStatus
{
	/**
	 * A call stays Waiting until the receiver sets Success or Failure and opens the lock.
	 */
	Waiting,
	Success,
	Failure
}
