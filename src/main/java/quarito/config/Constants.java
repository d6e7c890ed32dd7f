/*
 * Only a compile-time constant flag, currently set to false.
 */
package quarito.config;

public class Constants {
	public static final boolean DEBUG = false;
}
