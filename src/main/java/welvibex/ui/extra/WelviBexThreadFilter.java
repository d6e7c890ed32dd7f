/*
 * Takes a raw Vector of entries and returns the filtered Vector.
 */
package welvibex.ui.extra;

import java.util.Vector;

public interface WelviBexThreadFilter {
	Vector doFilter(Vector authInfos) throws Exception;
}
