package com.eldelor.ssoapi.eam;

import com.eldelor.ssoapi.util.KAStringTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
*   권한 정보 반환 객체
*/
public class EAMRspData
{
    /**
    *   action 목록 해쉬 테이블
    */
    protected Hashtable actionCode = new Hashtable();
    /**
     * 권한 조회 결과 문자열 (초기화 값:'F')
     */
    protected String visible = "F";
    // action 목록 구분자
    protected String SEPERATOR_SIMBOL = "/";
    // 미사용
    private String PMI_DENY = "F";
    // action 목록이 설정되었을 경우, visible 필드를 설정하는 데 사용
    private String PMI_ALLOW = "T";
    /**
    *   action 목록을 포함할 문자열(적용될 action 목록)
    */
    private String actionList = "";
    /**
    *   권한 허용 여부
    */
    private boolean isAllow = false;
    /**
    *   오류 메시지
    */
    private String errorMsg = "";


    /**
    *   기본 생성자
    * 
    */
    public EAMRspData()
    {}


    /**
    *   생성자. 문자열을 저장한다.
    * 
    * @param visible java.lang.String
    */
    public EAMRspData(String visible)
    {
        this.visible = visible;
    }


    /**
    *   생성자. 문자열을 저장하고, action 정보 목록을 지정한다.
    * 
    *   @param visible      java.lang.String
    *   @param actionList   java.lang.String
    */
    public EAMRspData(String visible, String actionList)
    {
        this.actionList = actionList;
        setAction(actionList); 
        this.visible = visible;
    }

    
    /**
    *   권한 허용 여부 반환
    */
    public boolean isAllow()
    {
        return this.isAllow;
    }


    /**
    *   권한 허용 여부 설정
    */
    public void setAllow(boolean isAllow)
    {
        this.isAllow = isAllow;
    }
    
 
    /**
     *  getErrorMsg 함수
     */
    public String getErrorMsg()
    {
        return errorMsg;
    }

    
    /**
     *   setErrorMsg 함수
     */
    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }
    

    /**
    *   '/'로 구분된 action 목록 저장
    * 
    *   @param action   java.lang.String
    */
    public void setAction(String action)
    {
        String[] temp = null;

        // A trailing '/' is added when missing, so "a/b" and "a/b/" give the same action set.
        if(action.lastIndexOf("/") == action.length()-1)
            temp = KAStringTokenizer.getTokens(action, "/");
        else
            temp = KAStringTokenizer.getTokens(action + "/", "/");

        // Any action string, even an empty one, switches visible to "T" unless tokenizing returns
        // null.
        if(temp == null) return;

        for(int i=0; i<temp.length; i++) {
            // Duplicate actions collapse into one key; the stored value is not read by
            // hasPrivilege.
            actionCode.put(temp[i], "T");
        }
        
        visible = PMI_ALLOW;
    }

    
    /**
    *   주어진 action에 대한 권한(action) 보유 체크 결과를 반환한다.
    * 
    *   @param action   java.lang.String
    */
    public boolean hasPrivilege(String action)
    {
        if(actionCode.get(action) == null) {
            return false;
        }

        return true;
    }

    
    /**
    *   action 목록을 문자열 형태로 반환한다.
    */
    public String getActionList()
    {
        String keyName = "";
        StringBuffer sb = new StringBuffer();

        // Hashtable key order is not the input order, so the list may come back in a different
        // order than it was given.
        Enumeration en = actionCode.keys();
        while(en.hasMoreElements()) {
            keyName = (String)en.nextElement();
            sb.append(keyName);
            sb.append(SEPERATOR_SIMBOL);
        }
        
        return sb.toString();
    }

    
    /**
    *   action 목록을 배열 형태로 반환한다.
    */
    public String[] getActionArray() {
        String actionList = getActionList();
        // Returns null rather than an empty array when there are no actions.
        if(actionList == null || actionList.equals("")) return null;

        return KAStringTokenizer.getTokens(actionList, SEPERATOR_SIMBOL);
    }

    
    /**
    *   권한 조회 결과 문자열 반환
    * 
    */
    public String isVisible()
    {
        return this.visible;
    }

    
    public void setVisible(String visible)
    {
        this.visible = visible;
    }
}
