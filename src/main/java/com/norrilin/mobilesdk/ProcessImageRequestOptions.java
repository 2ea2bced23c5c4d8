/*
 * Carries the settings for an image processing request in one shared instance whose public fields
 * callers set directly.
 */
package com.norrilin.mobilesdk;

public class ProcessImageRequestOptions
{
	public int norrilinCardType;
	public boolean faceDetec;
	public boolean signDetec;
	public int iRegion;
	public int DPI;
	public int stateID;
	public boolean autoDetectState;
	public boolean reformatImage;
	public int reformatImageColor;
	private int imageSource;
	public boolean cropImage;
	public boolean logTransaction;
	public int imageSettings = -1;

	private static ProcessImageRequestOptions instance = new ProcessImageRequestOptions();

	/**
	 * Every call resets all fields to the defaults in init, so values set before the call are lost
	 * and all callers share the same object.
	 */
	public static ProcessImageRequestOptions getInstance()
	{
		if (instance == null) {
			instance = new ProcessImageRequestOptions();
		}

		instance.init();
		return instance;
	}

	public int getImageSource() {
		return this.imageSource;
	}
	/**
	 * imageSource has no setter, so it holds 101 after init.
	 */
	public void init()
	{
		norrilinCardType = 0;
		faceDetec = true;
		signDetec = true;
		iRegion = 0;
		DPI = 150;
		stateID = -1;
		autoDetectState = true;
		reformatImage = false;
		reformatImageColor = 0;
		imageSource = 101;
		cropImage = false;
		logTransaction = false;
		imageSettings = -1;
	}
}
