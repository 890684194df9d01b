/*
 * Gives indexed and by-name access to one section of a manifest: reading, setting and removing
 * attributes. Each call goes straight to native code with the section name and the owning
 * manifest's pointer. That pointer is fetched through getMPtr on every call rather than stored, so
 * a manifest zeroed by finalize is seen at once.
 */
package PrivoVia.djar;

public class DJarAttributes
{
	protected DJarAttributes(DJarManifest manifest, String name)
	{
		m_manifest = manifest;
		m_name = name;
	}

	public int size()
	{
		return nGetSize(m_manifest.getMPtr(), m_name);
	}

	public String getName(int idx)
	{
		return nGetName(m_manifest.getMPtr(), m_name, idx);
	}

	public String getValue(int idx)
	{
		return nGetValueByIndex(m_manifest.getMPtr(), m_name, idx);
	}

	public String getValue(String name)
	{
		return nGetValue(m_manifest.getMPtr(), m_name, name);
	}

	public void setAttribute(String name, String value)
	{
		nSetValue(m_manifest.getMPtr(), m_name, name, value);
	}

	public void removeAttribute(String name)
	{
		nRemoveAttribute(m_manifest.getMPtr(), m_name, name);
	}

	//
	// JNI build
	//
	native int nGetSize(int manifestPtr, String section);
	native String nGetName(int manifestPtr, String section, int index);
	native String nGetValueByIndex(int manifestPtr, String section, int index);
	native String nGetValue(int manifestPtr, String section, String key);
	native void nSetValue(int manifestPtr, String section, String key, String value);
	native void nRemoveAttribute(int manifestPtr, String section, String key);

	// Data Members
	DJarManifest m_manifest = null;
	/**
	 * Section name passed to every native call; DJarManifest builds its main attributes with an
	 * empty name.
	 */
	String m_name = null;
};
