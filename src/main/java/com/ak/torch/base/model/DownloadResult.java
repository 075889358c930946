package com.ak.torch.base.model;

/**
 * The outcome of a lookup or a load: its status, and the value found or the error.
 */
public final class DownloadResult<T> {

	public enum Status {
		FOUND, NOT_FOUND, SUCCESS, FAILED
	}

	public Status status;
	public T data;
	public int code;
	public String message;
}
