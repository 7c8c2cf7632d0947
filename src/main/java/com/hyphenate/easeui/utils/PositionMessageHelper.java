/*
 * Holds the string keys and the marker value used to tag and read position messages, and tests
 * whether a message carries that marker.
 */
package com.hyphenate.easeui.utils;

import com.hyphenate.chat.EMMessage;

public class PositionMessageHelper {
    public static String CHATTYPE="GoodsChatType";
    public static String TYPE="ext";
    //----------------------------------------
    public static String POSITION_ID="id"; //String
    public static String POSITION_NAME="workName"; //String
    public static String POSITION_PRICE="monthlySalary"; //String
    public static String POSITION_TYPE="type"; //String
    public static String POSITION_ADDRESS="workAddress"; //String
    public static String POSITION_Title="title"; //String

    public static boolean isPositionChatType(EMMessage message) {
        // Reads the attribute under the literal key "CHATTYPE", not the field's value; a message
        // without that attribute yields null and so returns false.
        String value =  message.getStringAttribute("CHATTYPE",null);
        if(value == null){
            return false;
        }
        else if(value.equals(CHATTYPE)){
            return true;
        }
        return false;
    }
}
