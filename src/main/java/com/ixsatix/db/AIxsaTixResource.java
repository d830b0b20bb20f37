/*
 * Base for discovered page resources. Identity, ordering and hashing all come from the RID string
 * that each subclass sets in its constructor. A dirty flag marks resources that still need writing
 * out.
 */
package com.ixsatix.db;

import com.p2p.main.HSObject;

import java.io.File;

abstract public class AIxsaTixResource extends HSObject implements IIxsaTixResource , Comparable<AIxsaTixResource>
{
	
	protected String m_strRID;
	protected enumResourceType m_type = enumResourceType.other;
	/**
	 * New resources start dirty, so the first sync picks them up.
	 */
	protected boolean m_bDirty = true;
	

	@Override
	public int compareTo(AIxsaTixResource another)
	{
		// m_strRID must be non-null before comparing, hashing or checking equality.
		return this.GetRID().compareTo(another.GetRID());
	}
	
	@Override
	public boolean equals(Object object)
	{
		if(object instanceof AIxsaTixResource)
		{
			AIxsaTixResource another = (AIxsaTixResource) object;
			return this.GetRID().equals(another.GetRID());
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		return this.GetRID().hashCode();
	}

	@Override
	public enumResourceType GetResourceType()
	{
		return m_type;
	}

	@Override
	public int SetToDirty()
	{
		m_bDirty = true;
		return 0;
	}

	@Override
	public boolean IsDirty()
	{
		return m_bDirty;
	}

	@Override
	public int ClearDirty()
	{
		m_bDirty = false;
		return 0;
	}

	@Override
	public String GetRID()
	{
		return m_strRID;
	}
	
	public File GetDBFile()
	{
		return null;
	}
	
}
