package com.eldelor.ssoapi.util;

public class SSOServerWDT extends Thread {
    
    protected int timeInterVal = 60000;
    private volatile boolean terminate;
    private String m_confFileName = "../conf/serverStatus.txt";
    
    public SSOServerWDT(){

        terminate = false;
        String ssoHome = null;
        
        // The home value must end with "/", as nothing is inserted before "conf/server.conf".
        if ((ssoHome = System.getProperty("server.home")) != null) {
            m_confFileName = ssoHome + "conf/server.conf";
        }
    }
	/**
	 * This is Constructor Method. Set the Condition for Server Status Pass
	 * as parameter.
	 */
    public SSOServerWDT(String svrStatusPath){
        terminate = false;
        
        m_confFileName = svrStatusPath;
        // Only this constructor reads the file at once; the no-argument one waits for the first
        // interval to pass.
        checkConfStatus();
    }
    /**
	 * Re-reads the conf File every timeInterVal milliseconds until terminated.
	 */
    public void run(){
        
        while (!terminate) {
            try {
                // The file is read after the sleep, so a fresh thread waits one full interval,
                // 60000 ms by default, before its first check.
                Thread.sleep(timeInterVal);
                checkConfStatus();
            } catch (InterruptedException ex) {
                terminate = true;
            }
        }
    }
	/**
	 * This method read conf File. On a read error it prints the errors
	 * and stops the watchdog.
	 */
    public void checkConfStatus(){
        StringBuffer errors = new StringBuffer();
        SSOServerInfoMgr conf = new SSOServerInfoMgr();
        if(!conf.readGeneralConfig(errors, m_confFileName)){
            System.out.println("serverStatus :: " + errors.toString());

            // Any read error stops the loop for good; it is not retried.
            terminate = true;
        }
    }

    public void quit() {
        terminate = true;
        // The interrupt wakes the thread from sleep so it ends without waiting out the interval.
        interrupt();
    }

    public boolean isTerminate() {

        return terminate;
    }
}
