package com.samsung.spenunity;

public final class BuildConfig
{
	public static final boolean DEBUG = true;
}
