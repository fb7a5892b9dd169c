package com.renvovik.helper;

/**
 * Holder for one store product's details and owned state. Fields are package-visible, so classes
 * in com.renvovik.helper can set them directly; strings stay null and purchased stays false until
 * set.
 */
public class GoogleProduct {
	String mIdentifier;
	String mSku;
	String mType;
	String mPrice;
	String mTitle;
	String mDescription;
	boolean mPurchased;
	public String getIdentifier()
	{
		return mIdentifier;
	}
	public String getSku()
	{
		return mSku;
	}
	public String getType()
	{
		return mType;
	}
	public String getPrice()
	{
		return mPrice;
	}
	public String getTitle()
	{
		return mTitle;
	}
	public String getDescription()
	{
		return mDescription;
	}
	public boolean getPurchased()
	{
		return mPurchased;
	}
	public void setIdentifier(String identifier)
	{
		mIdentifier = identifier;
	}
	public void setSku(String sku)
	{
		mSku = sku;
	}
	public void setType(String type)
	{
		mType = type;
	}
	public void setPrice(String price)
	{
		mPrice = price;
	}
	public void setTitle(String title)
	{
		mTitle = title;
	}
	public void setDescription(String description)
	{
		mDescription = description;	
	}
	public void setPurchased(boolean purchased)
	{
		mPurchased = purchased;
	}
}
