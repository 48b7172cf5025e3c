/*
 * Value pair of a termination flag and link, stored as Gson JSON by FizyManager.setTerminationData
 * and read back by getTerminationData.
 */
package com.velsalin.core;

public class FizyTerminationData {

	private boolean terminationState;
	private String terminationLink;
	
	public boolean getTerminationState() {
		return terminationState;
	}
	public void setTerminationState(boolean terminationState) {
		this.terminationState = terminationState;
	}
	
	public String getTerminationLink() {
		return terminationLink;
	}
	public void setTerminationLink(String terminationLink) {
		this.terminationLink = terminationLink;
	}
	
	
	
}
