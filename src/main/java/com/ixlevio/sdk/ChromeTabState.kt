/*
 * Holds one process-wide flag, off by default, that any code can set.
 */
package com.ixlevio.sdk

public class ChromeTabState {
    companion object {
        public var isEnabled = false
    }
}
