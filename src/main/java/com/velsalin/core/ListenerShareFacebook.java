/*
 * Callback pair reporting a share's success, or its failure with a message.
 */
package com.velsalin.core;

public interface ListenerShareFacebook 
{
	public void onShareFacebookSuccess();
	public void onShareFacebookFailure(String message);
}
