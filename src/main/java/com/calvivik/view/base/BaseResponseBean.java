/*
 * Holds the error code and message that a server reply carries; the setters return this, so calls
 * can be chained.
 */
package com.calvivik.view.base;

import java.io.Serializable;

/**
 * 服务端 JSON 返回的公共部分：出错时有 errorno / error。
 */
public class BaseResponseBean implements Serializable {

	private String errorno;
	private String error;

	public String getErrorno() {
		return errorno;
	}

	public BaseResponseBean setErrorno(String errorno) {
		this.errorno = errorno;
		return this;
	}

	public String getError() {
		return error;
	}

	public BaseResponseBean setError(String error) {
		this.error = error;
		return this;
	}

	/**
	 * Either field being non-empty counts as a failure, so an errorno of "0" is still not a
	 * success.
	 */
	public boolean isSuccess() {
		return (errorno == null || errorno.length() == 0) && (error == null || error.length() == 0);
	}
}
