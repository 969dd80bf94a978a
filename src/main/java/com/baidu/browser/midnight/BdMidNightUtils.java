package com.baidu.browser.midnight;

import android.text.TextUtils;

public final class BdMidNightUtils {
    
    // private constructor
    private BdMidNightUtils() {
        
    }
    
    /**
     * Check whether the sex type is girls.
     * 
     * @param aSexType the type of sex
     * @return true if the type is girls, false otherwise or when empty
     */
    public static boolean isGirlType(final String aSexType) {
        // Exact, case-sensitive match on "girls", the same string the girl tab uses as its type.
        // Null and empty return false.
        return TextUtils.isEmpty(aSexType) ? false : "girls".equals(aSexType);
    }
    
    /**
     * Check whether the sex type is boys.
     * 
     * @param aSexType the type of sex
     * @return true if the type is boys, false otherwise or when empty
     */
    public static boolean isBoyType(final String aSexType) {
        // Exact, case-sensitive match on "boys", the boy tab's type. Null and empty return false.
        return TextUtils.isEmpty(aSexType) ? false : "boys".equals(aSexType);
    }

}
