/*
 * Holds an int result code and a message string, both set by the caller; the message is read back
 * through getResultMessage.
 */
package com.velsalin.core;

public class FizyResult {

	private int resultCode;
	private String resultMessage;

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

}
