package net.ixletro.android.tasker;

/**
 * What a web element's content is: an address, or HTML given directly.
 */
public enum WebMode
{
	/**
	 * WebElement keeps the ordinal, so keep this order.
	 */
	URI,
	Direct
}
