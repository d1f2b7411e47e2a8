/*
 * Formats numbers for display: counts shortened with "mil" and "MI" suffixes, byte sizes in powers
 * of 1024, and a test for blank strings.
 */
package com.syrotra.utils;

import java.text.DecimalFormat;

public class Strings {


    /**
     * Traces: 999.6 gives "1000"; 2050 has remainder 50, so "#" gives "2 mil"; 2500 gives "2.5
     * mil"; 15600 gives "16 mil"; 2345678 gives "2.3 MI". DecimalFormat uses the default locale,
     * so the separator can differ.
     */
    public static String coolNumberFormat(double number){

        if (number<1000){
            return String.valueOf(Math.round(number));
        }


        String formatted = new DecimalFormat("#.0").format(number);

        if (number<10000){

            if (number % 1000<100){
                formatted = new DecimalFormat("#").format(number/1000)+ " mil";
            }else {
                formatted = new DecimalFormat("#.0").format(number/1000)+ " mil";
            }

        }
        else if (number<1000000) {
            formatted = Math.round(number / 1000) + " mil";
        }
        else {
            formatted = new DecimalFormat("#.0").format(number/1000000)+ " MI";
        }
        return formatted;
    }




    /**
     * Uses the first divider not above value, e.g. 1536 gives "1.5 KB" and 1023 gives "1,023 B";
     * values below 1 give "0 KB", and the final divider of 1 means every value of 1 or more gets a
     * result.
     */
    public static String convertToStringRepresentation(final long value){
        final long[] dividers = new long[] { 1099511627776L,1073741824L,1048576L,1024L,1L };
        final String[] units = new String[] { "TB","GB","MB","KB","B" };
        if(value < 1)
            return "0 KB";
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(value >= divider){
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }





    /**
     * True for null, for an empty string and for a string that is only whitespace.
     */
    public static boolean isEmpty(String string) {

        return string==null || string.equals("") || string.trim().equals("");
    }


    private static String format(final long value,final long divider,final String unit){
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }
}
