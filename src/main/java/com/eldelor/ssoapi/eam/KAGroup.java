/*
 * Declares a public class whose only member is an empty no-argument constructor, holding no state.
 */
package com.eldelor.ssoapi.eam;

public class KAGroup
{
    public KAGroup() {}
}
