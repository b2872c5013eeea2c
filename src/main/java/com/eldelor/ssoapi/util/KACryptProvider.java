package com.eldelor.ssoapi.util;

import eldelor.jce.util.JCEUtil;

/**
 * EldeLor JCE Provider Handler
 * 
 */
public class KACryptProvider {
	
	/**
	 * KACryptProvider Instance Object
	 */
	private static KACryptProvider instance = null;
	
	/**
	 * KACryptProvider 생성자
	 */
	private KACryptProvider() {
		try {
			JCEUtil.initProvider();
		} catch (Exception e) {
			System.out.println("Provider Error : " + e.toString());
		}
	}
	
	/**
	 * Java Cryptography Extension Provider로 수행되는 메소드에 대한 Singleton Object
	 * @return KACryptProvider Provider 초기화 처리 Object
	 */
	public synchronized static KACryptProvider getInstance() {
		// initProvider runs only on the first call. A failure is printed, the instance is still
		// kept, and setup is never tried again.
		if(instance == null) {
			instance = new KACryptProvider();
		}
		return instance;
	}
}
