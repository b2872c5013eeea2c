package com.eldelor.ssoapi.util;

public class SSOServerNonThreadWDT {

    private String m_confFileName = "../conf/serverStatus.txt";

    public SSOServerNonThreadWDT() {

        String ssoHome = null;

        // The home value is joined with no separator, so it must end with "/" for
        // "conf/server.conf" to land inside it.
        if ((ssoHome = System.getProperty("server.home")) != null) {
            m_confFileName = ssoHome + "conf/server.conf";
        }
    }
    /**
     * This is Constructor Method. Set the Condition for Server Status Pass
     * as parameter.
     */
    public SSOServerNonThreadWDT(String svrStatusPath){
        m_confFileName = svrStatusPath;
    }
    /**
     * This method read conf File and prints any errors found while reading it.
     */
    public void checkConfStatus(){
        StringBuffer errors = new StringBuffer();
        SSOServerInfoMgr conf = new SSOServerInfoMgr();
        // Each call rereads the file and refreshes the shared server list in SSOServerInfoMgr; a
        // failure is only printed.
        if(!conf.readGeneralConfig(errors, m_confFileName)){
            System.out.println("serverStatus :: " + errors.toString());
            
        }
    }
}
