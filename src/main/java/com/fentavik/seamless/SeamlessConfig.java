/*
 * Lazily created singleton holding the app tokens for banner and video ads; static setters write
 * into the shared instance and instance getters read from it.
 */
package com.fentavik.seamless;

public class SeamlessConfig {

	private static SeamlessConfig sharedInstance = null;

	private String appToken = null;
    private String appTokenVideo = null;

	public String getAppToken() {
		return appToken;
	}

    public String getAppTokenVideo(){ return appTokenVideo; }

	private SeamlessConfig(){

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SeamlessConfig sharedInstance() {

		if( SeamlessConfig.sharedInstance == null ) {
			SeamlessConfig.sharedInstance = new SeamlessConfig();
		}

		return SeamlessConfig.sharedInstance;
	}

	public static void setAppToken( String appToken ) {
        SeamlessConfig seamlessConfig = SeamlessConfig.sharedInstance();
		seamlessConfig.appToken = appToken;
	}

    public static void setVideoAppToken(String appToken){
        SeamlessConfig seamlessConfig = SeamlessConfig.sharedInstance();
        seamlessConfig.appTokenVideo = appToken;
    }
}
