/*
 * Keeps key-value settings in a properties file in the app's private data directory. The
 * constructor creates the file if it is missing, loads it into an in-memory table and leaves an
 * append-mode output stream open. get, set and clear touch only the table until storeProperty
 * writes it out.
 */
package com.dorronor.hellocolorpencil;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Lazy singleton; every field is static, so all callers share one table and one output stream.
 */
class PropertyUtil {
	private final String PROPERTIY_FILE = "/data/data/com.dorronor.hellocolorpencil/item.properties";
	private static File m_profile = null;
	private static FileInputStream m_fis = null;
	private static FileOutputStream m_fos = null;
	private static Properties m_pros = null;
	private static PropertyUtil m_propertyUtil;
	
	/**
	 * The constructor is what loads the file, so every other call goes through the instance
	 * returned here.
	 */
	public static synchronized PropertyUtil getInstance() {
		if (m_propertyUtil == null)
			m_propertyUtil = new PropertyUtil();
		return m_propertyUtil;
	}

	private PropertyUtil() {
		m_profile = new File(PROPERTIY_FILE);
		m_pros = new Properties();
		try {
			if (!m_profile.exists())
				m_profile.createNewFile();
			m_fis = new FileInputStream(m_profile);
			// Append mode: each store adds a full copy of the table after the file's earlier
			// contents. On load, a later copy of a key overrides an earlier one.
			m_fos = new FileOutputStream(m_profile, true);
			m_pros.load(m_fis);
			m_fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PropertyUtil", "Failed to Make Property File : " + e.getMessage());
		}
	}

	public String getProperty(String key) {
		String v = m_pros.getProperty(key);
		Log.i("PropertyUtil", "Property Value For Key " + key + " is " + v);
		return m_pros.getProperty(key);
	}

	public void setProperty(String key, String value) {
		m_pros.setProperty(key, value);
	}
	
	public void clearAll() {
		m_pros.clear();
	}

	public void storeProperty(String comment) {
		try {
			m_pros.store(m_fos, comment);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PropertyUtil", "Failed to Store Property File : " + e.getMessage());
		}
	}
}
