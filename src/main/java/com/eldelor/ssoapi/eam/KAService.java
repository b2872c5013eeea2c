/*
 * Declares an empty public class with no fields or methods.
 */
package com.eldelor.ssoapi.eam;

public class KAService {

}
