package com.eldelor.ssoapi.eam;

import com.eldelor.ssoapi.SSOServerInfo;
import com.eldelor.ssoapi.util.KAHttpConnection;
import com.eldelor.ssoapi.util.KAStringTokenizer;
import com.eldelor.ssoapi.util.SSOUtil;

/**
* EAM Service 클래스
* : 서비스 접근권한 정보 또는 그룹 정보를 조회하기 위하여 사용한다.
* : 모든 서비스 접근제어 확인 메소드는 EAMRspData를 반환하도록 한다.
*/
public class EAMService 
{
    // Role List별 Cache를 사용할 경우
    public static int CACHE_ROLE = 1;
    // Role의 Prefix별 Cache를 사용할 경우
    public static int CACHE_ROLE_SERVICE = 2;
    // User Ou별 Cache를 사용 할경우
    public static int CACHE_ROLE_OU = 3;

    // Policy 조회 URL
    private String policyURL = "";
    // Application ID
    private String applicationID = "";
    // EAMService 접근을 위한 Management 객체
    private KAPrivilegeMgr privilegeMgr = null;
    // EAMService 사용시 사용할 Cache Mode
    private int cacheMode = CACHE_ROLE;
    // 싱글톤 인스턴스
    private static EAMService instance = null;

    
    /**
    *   인스턴스 생성 메소드 (Policy URL, Application ID 설정시 사용)
    *   
    *   @param cacheMode    int     EAMService 사용시 사용할 Cache Mode
    *   @param policyURL    String  Policy 조회 URL
    *   @param applicationID    String  Application ID
    *   @return EAMService
    */
    public synchronized static EAMService getInstance(int cacheMode, String policyURL, String applicationID)
    {
        // Only the first call configures the singleton; later calls return it and ignore their
        // arguments, whichever overload they use.
        if(instance == null) {
            instance = new EAMService();
            instance.policyURL = policyURL;
            instance.applicationID = applicationID;
            instance.cacheMode = cacheMode;
            
            // On failure the field is cleared so that a later call can try again.
            if(!instance.initialize()) {
                instance = null;
                return null;
            }        
        }

        return instance;
    }


    /**
    *   인스턴스 생성 메소드 (Policy URL 미 설정시)
    * 
    *   @param cacheMode    int EAMService 사용시 사용할 Cache Mode
    *   @param applicationID    String  Application ID
    *   @return EAMService
    */
    public synchronized static EAMService getInstance(int cacheMode, String applicationID)
    {
        if(instance == null) {
            instance = new EAMService();
            instance.applicationID = applicationID;
            instance.cacheMode = cacheMode;

            if(!instance.initialize()) {
                instance = null;
                return null;
            }
        }
        
        return instance;
    }

    
    /**
    *   인스턴스 생성 메소드 (Policy URL, Application ID 미 설정시)
    *
    *   @return EAMService
    */
    public synchronized static EAMService getInstance()
    {
        if(instance == null) {
            instance = new EAMService();
            // The initialize result is ignored here, unlike the other overloads.
            instance.initialize();
        }

        return instance;
    }


    /**
    *   그룹 관리 URL 조회 method (EAM Server의 Login URL 경로에 pmi-sso-group.html을 붙여 반환)
    * 
    *   @return 그룹 관리 URL
    */
    private String getGroupURL()
    {
        int index = 0;

        SSOServerInfo svrInfo = privilegeMgr.getEAMServerInfo();
        if(svrInfo == null) {
            System.out.println("=== [EAMService_getGroupURL()] Fail to Receive ServerInfo.");
            return null;
        }
        
        // Keeps everything up to the last '/' of the login URL. For example ".../sso/login.jsp"
        // becomes ".../sso/pmi-sso-group.html". If the URL has no '/', index is -1 and substring
        // throws.
        index = svrInfo.getLoginUrl().lastIndexOf("/");

        return svrInfo.getLoginUrl().substring(0, index) + "/pmi-sso-group.html";
    }


    /**
    *   EAMService 객체를 사용하기 위해 KAPrivilegeMgr 객체를 생성한다.
    *
    *   @return EAMService 정상 생성 여부
    */
    protected boolean initialize()
    {
        privilegeMgr = new KAPrivilegeMgr();
        return true;
    }


    /**
    *   주어진 service에 대한 groupList를 권한을 확인하는 method
    *
    *   @param serviceid    String  service ID
    *   @param groupList    String[]    group ID의 목록
    *   @param clientIP String  SSOToken에 포함된 Client IP
    *
    *   @return EAMRspData  계정에 설정된 권한정보를 담은 객체
    */
    public EAMRspData getPermissionByGroup(String serviceid, String[] groupList, String clientIP)
    {
        StringBuffer sb = new StringBuffer();

        // A null list is treated as denied rather than passed on. An empty array instead sends an
        // empty group string.
        if(groupList == null) return new EAMRspData("F");

        for(int i=0; i<groupList.length; i++) {
            sb.append(groupList[i]);
            // Groups are sent as one '/'-terminated string, for example {"g1","g2"} becomes
            // "g1/g2/".
            sb.append("/");
        }
        
        return privilegeMgr.getPermissionByGroup(serviceid, sb.toString());
    }


    /**
    *   주어진 service에 대한 group에 권한을 확인하는 method
    *
    *   @param serviceid    String  service ID
    *   @param groupid  String  group ID
    *   @param clientIP String  SSOToken에 포함된 Client IP
    *
    *   @return EAMRspData  계정에 설정된 권한정보를 담은 객체
    */
    public EAMRspData getPermissionByGroup(String serviceid, String groupid, String clientIP)
    {
        return privilegeMgr.getPermissionByGroup(serviceid, groupid);
    }


    /**
    *   주어진 service에 대한 조직에 권한을 확인하는 method
    *
    *   @param serviceid    String  service ID
    *   @param uouid  String  조직 ID
    *   @param clientIP String  SSOToken에 포함된 client IP
    *
    *   @return EAMRspData  계정에 설정된 권한정보를 담은 객체
    */ 
    public EAMRspData getPermissionByOrg(String serviceid, String uouid, String clientIP)
    {
        return privilegeMgr.getPermissionByOrg(serviceid, uouid);
    }


    /**
    *   주어진 service에 대한 사용자 ID에 권한을 확인하는 method
    *
    *   @param serviceid    String  service ID
    *   @param uid  String  사용자 ID (User ID)
    *   @param clientIP String  SSOToken에 포함된 client IP
    *
    *   @return EAMRspData  계정에 설정된 권한정보를 담은 객체
    */ 
    public EAMRspData getPermissionByUid(String serviceid, String uid, String clientIP)
    {
        return privilegeMgr.getPermissionByUid(serviceid, uid);
    }


    /**
    *   주어진 service에 대한 SSO Token에 대한 권한을 확인하는 method
    *
    *   @param serviceid    String  service ID
    *   @param ssoToken java.lang.String    Token String
    *   @param clientIP String  SSOToken에 포함된 client IP
    *
    *   @return EAMRspData  계정에 설정된 권한정보를 담은 객체
    */ 
    public EAMRspData getPermission(String serviceid, String ssoToken, String clientIP)
    {
        return privilegeMgr.getPermission(serviceid, ssoToken, clientIP);
    }


    /**
    *   EAM Server로 부터 Policy Data를 얻어오는 method
    *
    *   @return  EAM Server 에서 받아온 Policy Data (복호화 안된 상태)
    */
    protected String getPolicy()
    {
        KAHttpConnection conn = new KAHttpConnection();
        StringBuffer sb = new StringBuffer();
        String res = null;
        String rspMsg = null;

        // The application ID is lowercased in the field itself, so the stored value changes after
        // the first call.
        applicationID = applicationID.toLowerCase();
        sb.append(policyURL);
        sb.append("?");
        sb.append("appid=");
        sb.append(SSOUtil.urlEncode(applicationID));
        
        try {
            conn.connect("POST", sb.toString());
            res = conn.recvHTTPData();
            if(res == null) {
                System.out.println("=== [EAMService_getPolicy()] Fail To Receive Data.");
                return null;
            }
            
            rspMsg = res;
            if(rspMsg.startsWith("nok$")) {
                System.out.println("=== [EAMService_getPolicy()] Receive 'nok$' Data.");
                return null;
            }

            // Replies shorter than 5 characters count as no policy.
            if(rspMsg.length() < 5) {
                rspMsg = null;
                return null;
            }

        } catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("::: RspMsg is Null :::");
            return null;
        }

        return rspMsg;
    }


    /**
    ***********************************************************************************************************
    *   그룹 정보를 관리하기 위하여
    *       그룹에 속한 사용자 정보 조회
    *       그룹에 사용자 추가
    *       그룹에 사용자 삭제
    *       사용자 그룹 정보 조회
    *
    *   Method를 제공한다.
    ***********************************************************************************************************
    **/
    
    /**
    *   그룹 멤버를 조회하는 method
    *   
    *   @param groupid  String  조회하고자 하는 group ID
    *
    *   @return String[] 그룹 멤버 ID들의 목록, 조회 에러 발생시, length가 0인 array (예외 발생시 null)
    */
    public String[] getGroupMember(String groupid)
    {
        KAHttpConnection conn = new KAHttpConnection();
        StringBuffer sb = new StringBuffer();
        String res = null;
        String rspMsg = null;
        String groupURL = getGroupURL();
        String[] temp = null;
        String[] result = null;

        if(groupURL == null) {
            return new String[0];
        }

        sb.append(groupURL);
        sb.append("?");
        sb.append("cmd=");
        sb.append(SSOUtil.urlEncode("search_Member"));
        sb.append("&");
        sb.append("groupid=");
        sb.append(SSOUtil.urlEncode(groupid));

        try {
            conn.connect("POST", sb.toString());
            res = conn.recvHTTPData();
            // The return values separate the cases: an empty array means a server-side failure,
            // and null only an exception.
            if(res == null) {
                System.out.println("=== [EAMService_getGroupMember()] Fail To Receive Data.");
                System.out.println("=== [EAMService_getGroupMember()] URL :: " + groupURL);
                return new String[0];
            }
            
            rspMsg = res;
            if(rspMsg.startsWith("nok$")) {
                System.out.println("=== [EAMService_getGroupMember()] Receive 'nok$' Data.");
                return new String[0];
            }

            temp = KAStringTokenizer.getTokens(rspMsg, "$");
            // The reply is expected as "status$members". A reply with no '$' can make temp[1]
            // throw, and that ends up in the null return from the catch.
            if(temp == null || temp[1].equals("")) {
                return new String[0];
            }
            
            // Members in the reply are separated by '/'.
            result = KAStringTokenizer.getTokens(temp[1], "/");
            if(result != null) {
                return result;
            }
            
        } catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("::: RspMsg is Null :::");
            return null;
        }

        return new String[0];
    }


    /**
    *   그룹 멤버를 추가하는 method
    * 
    *   @param userid   String  추가할 멤버 ID
    *   @param groupid  String[]    추가할 group ID들의 목록
    *
    *   @return int 서버 응답 결과 값, 음수( 추가를 하지 못하였다.)
    */
    public int addGroupMember(String userid, String[] groupid)
    {
        StringBuffer sb = new StringBuffer();

        if(groupid == null) {
            System.out.println("=== [EAMService_addGroupMember()] Group ID is NULL.");
            // The negative codes tell the failures apart: -1 no group URL, -2 "nok$" reply, -3
            // empty result, -4 exception, -5 null group list, -6 no reply.
            return -5;
        }

        for(int i=0; i<groupid.length; i++) {
            sb.append(groupid[i]);
            sb.append("/");
        }

        return addGroupMember(userid, sb.toString());
    }


    /**
    *   그룹 멤버를 추가하는 method
    * 
    *   @param userid   String  추가할 멤버 ID
    *   @param groupid  String  추가할 group ID
    *
    *   @return int 서버 응답 결과 값, 음수( 추가를 하지 못하였다.)
    */
    public int addGroupMember(String userid, String groupid)
    {
        KAHttpConnection conn = new KAHttpConnection();
        StringBuffer sb = new StringBuffer();
        String res = null;
        String rspMsg = null;
        String groupURL = getGroupURL();
        String[] temp = null;

        if(groupURL == null) {
            return -1;
        }

        sb.append(groupURL);
        sb.append("?");
        sb.append("cmd=");
        sb.append(SSOUtil.urlEncode("add"));
        sb.append("&");
        sb.append("groupid=");
        sb.append(SSOUtil.urlEncode(groupid));
        sb.append("&");
        sb.append("userid=");
        sb.append(SSOUtil.urlEncode(userid));

        try {
            conn.connect("POST", sb.toString());
            res = conn.recvHTTPData();
            if(res == null) {
                System.out.println("=== [EAMService_addGroupMember()] Fail To Receive Data.");
                System.out.println("=== [EAMService_addGroupMember()] URL :: " + groupURL);
                return -6;
            }

            rspMsg = SSOUtil.urlDecode(res);
            // The decoded value is overwritten, so the raw reply is what gets parsed.
            rspMsg = res;
            if(rspMsg.startsWith("nok$")) {
                // Receive 'nok$' Data
                System.out.println("=== [EAMService_addGroupMember()] Receive 'nok$' Data.");
                return -2;
            }

            temp = KAStringTokenizer.getTokens(rspMsg, "$");
            if(temp == null || temp[1].equals("")) {
                return -3;
            }

            // A result field that is not a number throws inside the try and returns -4.
            return Integer.parseInt(temp[1]);
        } catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("::: RspMsg is Null :::");
            return -4;
        }
    }


    /**
    *   그룹 멤버 삭제 method
    * 
    *   @param userid   String  삭제할 멤버 ID
    *   @param groupid  String[]    삭제할 그룹 ID들의 목록
    *
    *   @return int 서버 응답 결과 값, 음수( 삭제하지 못하였다.)
    */    
    public int delGroupMember(String userid, String[] groupid)
    {
        StringBuffer sb = new StringBuffer();

        if(groupid == null) {
            System.out.println("=== [EAMService_delGroupMember()] Group ID is NULL.");
            return -5;
        }

        for(int i=0; i<groupid.length; i++) {
            sb.append(groupid[i]);
            sb.append("/");
        }

        return delGroupMember(userid, sb.toString());
    }


    /**
    *   그룹 멤버 삭제 method
    * 
    *   @param userid   String  삭제할 멤버 ID
    *   @param groupid  String  삭제할 그룹 ID
    *
    *   @return int 서버 응답 결과 값, 음수( 삭제하지 못하였다.)
    */
    public int delGroupMember(String userid, String groupid)
    {
        KAHttpConnection conn = new KAHttpConnection();
        StringBuffer sb = new StringBuffer();
        String res = null;
        String rspMsg = null;
        String groupURL = getGroupURL();
        String[] temp = null;

        if(groupURL == null) {
            return -1;
        }

        sb.append(groupURL);
        sb.append("?");
        sb.append("cmd=");
        sb.append(SSOUtil.urlEncode("del"));
        sb.append("&");
        sb.append("groupid=");
        sb.append(SSOUtil.urlEncode(groupid));
        sb.append("&");
        sb.append("userid=");
        sb.append(SSOUtil.urlEncode(userid));

        try {
            conn.connect("POST", sb.toString());
            res = conn.recvHTTPData();
            if(res == null) {
                System.out.println("=== [EAMService_delGroupMember()] Fail To Receive Data.");
                System.out.println("=== [EAMService_addGroupMember()] URL :: " + groupURL);
                return -6;
            }

            rspMsg = SSOUtil.urlDecode(res);
            rspMsg = res;
            if(rspMsg.startsWith("nok$")) {
                // Receive 'nok$' Data
                System.out.println("=== [EAMService_delGroupMember()] Receive 'nok$' Data.");
                return -2;
            }
            
            temp = KAStringTokenizer.getTokens(rspMsg, "$");
            // Unlike add, an empty result field is not checked here; it fails to parse and returns
            // -4.
            return Integer.parseInt(temp[1]);
        } catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("::: RspMsg is Null :::");
            return -4;
        }
    }


    /**
    *   사용자가 속한 그룹 정보 조회 method
    * 
    *   @param groupid  String  조회하고자 하는 group ID
    *   @param userid   String  조회하고자 하는 사용자 ID
    * 
    *   @return String[] 그룹 ID들의 목록, 조회 오류시, array length가 0인 array.
    */
    public String[] getGroups(String groupid, String userid)
    {
        KAHttpConnection conn = new KAHttpConnection();
        StringBuffer sb = new StringBuffer();
        String res = null;
        String rspMsg = null;
        String groupURL = getGroupURL();
        String[] temp = null;

        if(groupURL == null) {
            return new String[0];
        }

        sb.append(groupURL);
        sb.append("?");
        sb.append("cmd=");
        sb.append(SSOUtil.urlEncode("search_Group"));
        sb.append("&");
        sb.append("groupid=");
        sb.append(SSOUtil.urlEncode(groupid));
        sb.append("&");
        sb.append("userid=");
        sb.append(SSOUtil.urlEncode(userid));

        try {
            conn.connect("POST", sb.toString());
            res = conn.recvHTTPData();
            if(res == null) {
                System.out.println("=== [EAMService_getGroups()] Fail To Receive Data.");
                System.out.println("=== [EAMService_getGroups()] URL :: " + groupURL);
                return new String[0];
            }

            rspMsg = SSOUtil.urlDecode(res);
            rspMsg = res;
            if(rspMsg.startsWith("nok$")) {
                // Receive 'nok' Data
                System.out.println("=== [EAMService_getGroups()] Receive 'nok$' Data.");
                return new String[0];
            }

            temp = KAStringTokenizer.getTokens(rspMsg, "$");
            // A null token array would throw here and fall into the catch, which returns an empty
            // array.
            if(temp[1].equals("")) {
                return new String[0];
            }

            return KAStringTokenizer.getTokens(temp[1], "/");
        }  catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("::: RspMsg is Null :::");
            return new String[0];
        }
    }


    /**
    *   사용자가 속한 모든 그룹 정보 조회 method
    * 
    *   @param userid   String  조회하고자 하는 사용자 ID
    *
    *   @return String[] 그룹 ID들의 목록, 조회 오류시, array length가 0인 array.
    */
    public String[] getGroups(String userid) {
        // "all" is sent as the group ID to query every group.
        return getGroups("all", userid);
    }

    
    /**
    *   주어진 서비스에 대한 접근 허용 여부 조회
    *
    *   @param srvcId   String  조회하고자 하는 서비스 ID
    *   @param clientIp String  사용자 브라우저 IP
    *   @return EAMRspData  사용자 서비스 권한 정보를 담고 있는 객체
    */
    public EAMRspData getCheckAllow(String srvcId, String clientIp)
    {
        return this.privilegeMgr.getCheckAllow(srvcId, clientIp);
    }


    /**
    *   get group list
    * 
    *   @param serviceid    java.lang.String
    *   @param userGroup  java.lang.String
    * 
    *   @return java.lang.String[] 조회 결과가 없으면 length가 0인 array, 그 외 [group1,group2,group3, ... ]
    */
    public String[] getGroupList(String serviceid, String userGroup)
    {
        String groupList = privilegeMgr.getGroupList(serviceid, userGroup);
        if(groupList == null) return new String[0];

        // The group list from the manager is split on '/'.
        return KAStringTokenizer.getTokens(groupList, "/");
    }

    
}
