/*
 * Loads a load-balancing server list from a properties file into static fields that every instance
 * shares. readGeneralConfig reads a check time and a server count, then the login URLs and alive
 * flag for each server, and derives an ID-login URL. Only a fully successful read replaces
 * serverList. A missing key or any exception appends a message to the caller's buffer and returns
 * false. toString reports the current shared state.
 */
package com.eldelor.ssoapi.util;

import com.eldelor.ssoapi.SSOServerInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 
 * This class provide to load Server Load Balancing configuration
 *
 */
public class SSOServerInfoMgr{

	/**
	 * These fields are static, so every instance and every watchdog shares one list; each
	 * successful read replaces it and a failed read leaves the previous list.
	 */
	public static ArrayList serverList = null;
	/**
	 * Assigned as soon as it is read, so a read that fails later still changes it.
	 */
	public static String lastCheckTime = null;
	public static String ssoHomeDir = null;

	public SSOServerInfoMgr(String home){
		// Static field, so the home passed to the most recently constructed instance applies to
		// all instances.
		ssoHomeDir = home;
	}
	public SSOServerInfoMgr(){
	}
	/**
	 * This method read Conf-File then set the condition
	 * @param errors - message parameter
	 * @param confFileName - path of the configuration file
	 * @return boolean
	 */
	public boolean readGeneralConfig(StringBuffer errors, String confFileName)
	{
		FileInputStream fis = null;
		try
		{
			int count = 0;
            String tmp = null;
			Properties properties = new Properties();
			
            fis = new FileInputStream(confFileName);
            properties.load(fis);
            
			if((tmp = properties.getProperty("server.check.time")) == null) {
                errors.append("Error in reading Configuration. - server.check.time is incorect.");
                return false;
            }
            lastCheckTime = tmp;
            
            if((tmp = properties.getProperty("server.count")) == null) {
                errors.append("Error in reading Configuration. - server.count is incorect.");
                return false;
            }
            // A non-numeric value throws NumberFormatException, which is reported by the catch
            // below. A negative count makes the ArrayList constructor throw. Zero yields an empty
            // list and success.
            count = Integer.parseInt(tmp);
            // Entries are built into a local list so a failure partway through leaves the previous
            // serverList in place.
            ArrayList list = new ArrayList(count);
            SSOServerInfo serverInfo = null;
            for (int i = 0; i < count; i++) {
                serverInfo = new SSOServerInfo();
                
                // Keys are 1-based: with server.count=2 the loop reads server1.* and server2.*.
                if((tmp = properties.getProperty("server" + (i+1) + ".loginUrl")) == null) {
                    errors.append("Error in reading Configuration. - server" + (i+1) + ".loginUrl is incorect.");
                    return false;
                }
                serverInfo.setLoginUrl(tmp);
                
                if((tmp = properties.getProperty("server" + (i+1) + ".cert.loginUrl")) == null) {
                    errors.append("Error in reading Configuration. - server" + (i+1) + ".cert.loginUrl is incorect.");
                    return false;
                }
                serverInfo.setCert_loginUrl(tmp);
                
                // ID-based login page lives next to the login URL
                int index = serverInfo.getLoginUrl().lastIndexOf("/");
                tmp = serverInfo.getLoginUrl().substring(0, index) + "/pmi-sso-login-uid.html";
                serverInfo.setAuthenByID_Url(tmp);
                
                if((tmp = properties.getProperty("server" + (i+1) + ".alive")) == null) {
                    errors.append("Error in reading Configuration. - server" + (i+1) + ".alive is incorect.");
                    return false;
                }
                // Only the exact, case-sensitive value "alive" marks the server alive; any other
                // value marks it down.
                if (tmp.equals("alive")) {
                    serverInfo.setIsAlive(true);
                }
                else {
                    serverInfo.setIsAlive(false);
                }
                list.add(serverInfo);
            }
            // A single reference assignment publishes the completed list.
            serverList = list;
			return true;
		}
		catch(Exception e){
			errors.append(e);
			errors.append("\n");
			errors.append(confFileName);
			return false;
		}
		finally {
		    try
		    {
		        // Close failures are swallowed so they cannot change the method's result.
		        if(fis != null)
		            fis.close();
		    }
		    catch(IOException ie) {}
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
        SSOServerInfo si = null;
        
        sb.append("\n");
		sb.append("server.check.time : " + lastCheckTime);
		sb.append("\n");
        
        // Throws NullPointerException if no read has succeeded yet, because serverList starts
        // null.
        for (int i = 0; i < serverList.size(); i++) {
            si = (SSOServerInfo)serverList.get(i);
            
            sb.append("server" + (i+1) + ".loginUrl : " + si.getLoginUrl() + "\n");
        sb.append("server" + (i+1) + ".cert.loginUrl : " + si.getCert_loginUrl() + "\n");
        sb.append("server" + (i+1) + ".alive : " + si.isAlive + "\n");
        }
		
        return sb.toString();
	}

	/**
	 * 
     * @return Returns the checkTime.
	 */
	public String getLastCheckTime() {
		return lastCheckTime;
	}
	/**
	 * 
	 * @param checkTime The lastCheckTime to set.
	 */
	public void setLastCheckTime(String checkTime) {
		// Writes the static field, so every instance sees the new value.
		SSOServerInfoMgr.lastCheckTime = checkTime;
	}
	
}
