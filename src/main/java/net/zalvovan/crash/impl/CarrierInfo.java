/*
 * Holds a mobile country code and network code, defaulting to "000" and "00", and prints them as
 * mcc/mnc, so the default reads "000/00".
 */
package net.zalvovan.crash.impl;

final class CarrierInfo {
    
    public CarrierInfo()
    {
        mcc = "000";
        mnc = "00";
    }
    
    public final void setMcc(String mcc)
    {
        this.mcc = mcc;
    }
    
    public final void setMnc(String mnc)
    {
        this.mnc = mnc;
    }
    
    @Override
    public final String toString()
    {
        return mcc + "/" + mnc;
    }
    
    private String mcc, mnc;
}
