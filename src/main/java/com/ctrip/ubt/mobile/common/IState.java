/*
 * Contract for a state whose process step returns an int result.
 */
package com.ctrip.ubt.mobile.common;

public interface IState {
		public int process();
}
