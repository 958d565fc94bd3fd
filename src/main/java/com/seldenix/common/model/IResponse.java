/*
 * Callback that delivers a response's code, message and typed result in one call.
 */
package com.seldenix.common.model;

public interface IResponse<T> {
	void onResponse(String code, String message, T result);
}
