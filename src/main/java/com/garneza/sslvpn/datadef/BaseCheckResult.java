/*
 * Collects one virus type and a list of distinct paths where it was found, and returns the paths
 * joined into a single string.
 */
package com.garneza.sslvpn.datadef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseCheckResult {
    protected String m_strVirusType;
    protected List<String>	m_lstVirusPath;
    
    public BaseCheckResult()
    {
    	m_lstVirusPath = new ArrayList<String>();
    }
    
    public BaseCheckResult(String strVirusType, String strVirusPath)
    {
    	this.m_strVirusType = strVirusType;
    	m_lstVirusPath = new ArrayList<String>();
    	m_lstVirusPath.add(strVirusPath);
    }
    
    public void setVirusType(String virusType)
    {
    	// Only the first non-null, non-empty type is kept; later calls are ignored.
    	if( this.m_strVirusType != null && m_strVirusType.isEmpty() == false )
   		{
    		return;
    	}
    	this.m_strVirusType = virusType;
    }

	public String getVirusType() {
		return m_strVirusType;
	}

	public boolean addVirusPath(String strPath)
	{
		if( m_lstVirusPath.contains(strPath) == false )
		{
			m_lstVirusPath.add(strPath);
			return true;
		}
		else
		{
			return false;
		}
	}
    
    public String getVirusPath(String separator)
	{
		Iterator iterator;
		String strVpaths = "";
    	
		// Each path is followed by the separator, so paths a and b with ";" give "a;b;", and an
		// empty list gives an empty string.
		for (iterator = m_lstVirusPath.iterator(); iterator.hasNext(); ) 
		{
			strVpaths += (String)iterator.next();
			strVpaths += separator;
		}
		return strVpaths;
	}
}
