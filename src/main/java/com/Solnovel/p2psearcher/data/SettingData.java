/*
 * Two preference flags, both false by default; PrivateCacheUnitl stores and restores them as one
 * byte each, search-history flag first.
 */
package com.Solnovel.p2psearcher.data;

public class SettingData
{
    private boolean mIsNotSaveSearchHistory=false;
    private boolean mIsNotSavePlayerHistory=false;
    public boolean isNotSaveSearchHistory()
    {
        return mIsNotSaveSearchHistory;
    }
    public void setNotSaveSearchHistory(boolean IsNotSaveSearchHistory)
    {
        this.mIsNotSaveSearchHistory = IsNotSaveSearchHistory;
    }
    public boolean isNotSavePlayerHistory()
    {
        return mIsNotSavePlayerHistory;
    }
    public void setNotSavePlayerHistory(boolean IsNotSavePlayerHistory)
    {
        this.mIsNotSavePlayerHistory =  IsNotSavePlayerHistory;
    }

}
