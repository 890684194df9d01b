/*
 * Wraps an archive's native manifest. The constructor gets a manifest pointer and caches one
 * DJarAttributes per native section in a map, plus a main-attributes object. Adding and removing
 * sections update the native manifest and the map together. A zero archive handle leaves the map
 * and main attributes null.
 */
package PrivoVia.djar;

import java.util.HashMap;
import java.util.Map;

public class DJarManifest
{
	protected DJarManifest(int zip)
	{
		zipfile = zip;
		if ( zipfile != 0 )
		{
			m_manifest = nGetManifest(zipfile);
			m_hashmap = new HashMap();
			mainattrs = new DJarAttributes(this, "");
			String[] sections = nGetSections(m_manifest);
			for(int i=0; sections != null && i<sections.length; i++)
			{
				m_hashmap.put(sections[i], new DJarAttributes(this, sections[i]));
			}
		}
	}

	public void finalize()
	{
		zipfile = 0;
		m_manifest = 0;
	}

	public Map getEntries()
	{
		// The live map is returned, so a caller's changes affect later lookups.
		return m_hashmap;
	}

	public DJarAttributes getAttributes(String name)
	{
		return (DJarAttributes)m_hashmap.get(name);
	}

	public DJarAttributes getMainAttributes()
	{
		return mainattrs;
	}

	public void removeAttributes(java.lang.String name)
	{
		nRemoveSection(m_manifest, name);
		// Dropping the map entry stops getAttributes returning the section.
		m_hashmap.remove(name);
	}

	public DJarAttributes addAttributes(java.lang.String name)
	{
		// An existing name returns the cached object and adds no second native section.
		if(m_hashmap.containsKey(name))
		{
			return getAttributes(name);
		}
		else
		{
			nAddSection(m_manifest, name);
			m_hashmap.put(name, new DJarAttributes(this, name));
			return (DJarAttributes)m_hashmap.get(name);
		}
	}

	protected int getMPtr()
	{
		return m_manifest;
	}

	//
	// JNI Build
	//

	native void nAddRef(int zipfile);
	native void nRelease(int zipfile);
	native int nGetManifest(int zipfile);
	native String[] nGetSections(int manifest);
	native void nRemoveSection(int manifest, String name);
	native void nAddSection(int manifest, String name);

	private int zipfile = 0;
	private int m_manifest = 0;
	HashMap m_hashmap;
	private DJarAttributes mainattrs = null;
};
