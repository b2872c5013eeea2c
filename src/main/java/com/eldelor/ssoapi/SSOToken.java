package com.eldelor.ssoapi;

import com.eldelor.ssoapi.util.KAStringTokenizer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds token attributes in two ordered lists: default attributes and AVP attributes, each entry a
 * two-element String array of key and value. A parsed token can be written back out with
 * getSSOTokenString in the same "key=value$" form.
 */
public class SSOToken 
{
    public static final String UID = "USERID";
    public static final String EMAIL = "MAIL";
    public static final String SSN = "JUMIN";
    public static final String NAME = "NAME";
    public static final String CLIENTIP = "CP";
    public static final String TIMESTAMP = "TS";
    public static final String AUTHMETHOD = "AM";
    public static final String HMAC = "HM";
    public static final String AVP = "AVP";
    
    private Vector attributes = new Vector(); // default attribute set(String[] : String[0] = Key, String[1] = Value)
    private Vector avps = new Vector(); // AVP attribute set(String[] : String[0] = Key, String[1] = Value)
    private String tokenMac = ""; // Hash Message Authentication Code
    
    /*
    *   HMAC값 반환
    */
    public String getHMAC()
    {
        return tokenMac;
    }

    /*
    *   HMAC값 설정
    */
    public void setHMAC(String mac)
    {
        tokenMac = mac;
    }

    /**
    * Token String을 파싱하여 SSOToken 인스턴스를 설정한다.
    * attribute = key=value$
    *
    * @param tokenStr java.lang.String
    */
    public void toParseSSOToken(String tokenStr)
    {
        String[] keyValue = null;
        String[] avps = null;
        String tokens[] = KAStringTokenizer.getTokens(tokenStr, "$");

        for (int i = 0; i < tokens.length; i++) {
            // Tokens with no '=' or that are empty are skipped without error.
            if ((keyValue = getKeyValue(tokens[i])) == null)
                continue;

            // If several AVP tokens appear, only the last one is kept and expanded; the earlier
            // ones are dropped.
            if (keyValue[0].equals(AVP)) { // Key 값이 AVP인 것은 별도로 보관했다가 AVP Vector에 풀어 담는다.
                avps = keyValue;
            }
            else if (keyValue[0].equals(HMAC)) {
                // The HM value is stored apart from the attribute lists, so getSSOTokenString
                // never writes it back out.
                tokenMac = keyValue[1];
            }
            else { // AVP가 아니면 default attribute이므로 attributes Vector에 담는다.
                // Parsing appends without clearing, so calling this twice on one instance keeps
                // the old entries and can add duplicate keys.
                attributes.add(keyValue);
            }
        }

        // The AVP value is expanded only after the loop, so a later default attribute never
        // depends on where AVP appeared in the string.
        setAVPTokenValues(avps); // AVP 관련 key/value setting
    }

    /**
      * 현재 토큰의 상태를 문자열로 처리하여 반환한다.
      * attribute = key=value$
      *
      * @return java.lang.String
      */
    public String getSSOTokenString()
    {
        StringBuffer sb = new StringBuffer();
        StringBuffer avpsb = new StringBuffer();
        String[] keyValue = null;

        Enumeration en = attributes.elements();
        while (en.hasMoreElements()) {
            keyValue = (String[]) en.nextElement();
            // A null key or value is written as "null".
            sb.append(keyValue[0] + "=" + keyValue[1]);
            sb.append("$");
        }

        en = avps.elements();
        while (en.hasMoreElements()) {
            keyValue = (String[]) en.nextElement();
            avpsb.append(keyValue[0] + "=" + keyValue[1]);
            // Each AVP pair ends with '^', so AVP values must not contain '^', '=' in keys or '$'
            // anywhere. For example a=1 and b=2 give "AVP=a=1^b=2^$".
            avpsb.append("^");
        }

        // The AVP entry is always written, even when there are no AVPs, which gives "AVP=$".
        sb.append(AVP + "=" + avpsb.toString());
        sb.append("$");

        return sb.toString();
    }


    /**
    * 주어진 key값을 이용해서 attribute를 설정한다.
    * default attributes를 우선 처리하고 만일, default attributes중에서 같은 키가 발견되지 않으면
    * AVP(Additional Value Pair) attributes를 처리한다.
    *
    * @param key java.lang.String
    * @param value java.lang.String
    */
    public void setAttribute(String key, String value)
    {
        // A key present in the default attributes is updated there; every other key, including a
        // new one, goes to the AVP list. A new default attribute can only come from parsing.
        if (getDefaultAttribute(key) != null) {
            setDefaultAttribute(key, value);
        } else {
            setAVPAttribute(key, value);
        }
    }

    /**
      * 주어진 key값을 이용해서 attribute값을 반환한다.
      * attribute = key=value$
      *
      * @param key java.lang.String
      * @return java.lang.String
      */
    public String getAttribute(String key)
    {
        String value = null;
        
        // Default attributes win on lookup, so an AVP with the same key as a default attribute is
        // never returned.
        if ((value = getDefaultAttribute(key)) == null) {
            return getAVPAttribute(key);
        }

        return value;
    }

    
    /**
    * default attributes에서 주어진 key의 value를 반환한다. 없으면 null을 반환한다.
    *
    * @param key java.lang.String
    * @return java.lang.String
    */
    private String getDefaultAttribute(String key)
    {
        String[] keyValue = null;

        Enumeration en = attributes.elements();
        while (en.hasMoreElements()) {
            keyValue = (String[]) en.nextElement();
            if (keyValue[0].equals(key)) {
                return keyValue[1];
            }
        }

        return null;
    }

    /**
    *   AVP Vector에서 탐색하며, 주어진 key라면 value를 반환한다.
    *   주어진 key가 없다면 null을 반환한다.
    *
    *   @param key      java.lang.String 찾을 key값
    *   @return         java.lang.String key값과 매칭되는 value 또는 null
    */
    private String getAVPAttribute(String key)
    {
        String[] keyValue = null;

        Enumeration en = avps.elements();
        while (en.hasMoreElements()) {
            keyValue = (String[]) en.nextElement();
            if (keyValue[0].equals(key)) {
                return keyValue[1];
            }
        }

        // 매칭되는 주어진 키(key) 값이 없다.
        return null;
    }

    /**
    * AVP attributes에서 주어진 key를 찾아 value를 교체하고, 키가 없다면 새로 추가한다.
    *
    * @param key java.lang.String
    * @param value java.lang.String
    */
    private void setAVPAttribute(String key, String value)
    {
        String[] keyValue = null;

        Enumeration en = avps.elements();
        while (en.hasMoreElements()) {
            keyValue = (String[]) en.nextElement();
            if (keyValue[0].equals(key)) {
                // The stored array is changed in place, so the entry keeps its position in the
                // output order.
                keyValue[1] = value;
            	return;
            }
        }
        String[] keyVal = {key, value};
        avps.add(keyVal);
    }
    
    /*
    *   default attribute에서 찾아서 setting한다. (default attribute값을 변경한다.)
    */
    private void setDefaultAttribute(String key, String value)
    {
        String[] keyValue = null;

        Enumeration en = attributes.elements();
        while (en.hasMoreElements()) {
            keyValue = (String[]) en.nextElement();
            if (keyValue[0].equals(key)) {
                keyValue[1] = value;
                return;
            }
        }
    }

    /**
      * AVP 값(key=value^ 형식)을 파싱해서 key, value를 각각 AVP Vector에 설정한다.
      *
      * @param keyValue java.lang.String[]
      */
    private void setAVPTokenValues(String[] keyValue)
    {
        String[] avpTokens = null;
        // An empty or missing AVP value leaves the AVP list unchanged.
        if (keyValue == null || keyValue[1] == null || keyValue[1].equals(""))
            return;

        avpTokens = KAStringTokenizer.getTokens(keyValue[1], "^");
        for (int i = 0; i < avpTokens.length; i++) {
            // Only the first '=' splits key from value, so "k=a=b" gives key "k" and value "a=b".
            if ((keyValue = getKeyValue(avpTokens[i])) != null) {
                avps.add(keyValue);
            }
        }

    }

    /**
      * "key=value" 형식의 문자열에서 key, value를 추출하고 String[2] 형태로 반환한다.
      *  String[0]=key, String[1]=value
      *
      * @param keyValue java.lang.String
      * @return java.lang.String[]
      */
    private String[] getKeyValue(String keyValue)
    {
        int index = 0;
        String[] tokens = new String[2];

        if (keyValue == null || "".equals(keyValue))
            return null;

        // A leading '=' gives an empty key, and a trailing '=' gives an empty value; neither is
        // rejected.
        if ((index = keyValue.indexOf("=")) == -1)
            return null;

        tokens[0] = keyValue.substring(0, index);
        tokens[1] = keyValue.substring(index + 1);
        return tokens;
    }

    /**
      * 전체 attributes파라미터에 대한 String 표현을 반환한다.
      *
      * @return java.lang.String
      */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        String[] keyValue = null;

        sb.append("Default Attributes \n");
        Enumeration en = attributes.elements();
        while (en.hasMoreElements()) {
            keyValue = (String[]) en.nextElement();
            sb.append(keyValue[0] + "=" + keyValue[1]);
            sb.append("\n");
        }

        sb.append("AVP Attributes \n");
        en = avps.elements();
        while (en.hasMoreElements()) {
            keyValue = (String[]) en.nextElement();
            sb.append(keyValue[0] + "=" + keyValue[1]);
            sb.append("\n");
        }

        return sb.toString();
    }
}
