/*
 * Loads config.xml once and answers lookups for the tcp, http and oss sections by id, plus a debug
 * flag. Init must run before any getter. It parses the file, registers every id attribute as an
 * XML ID so getElementById can find those elements, then reads the debug attribute of the main
 * element. A missing file or a parse error leaves the document unset, and the getters then behave
 * differently: GetTCPConfig does not check for a missing document.
 */
package com.util;

import com.hs.util.file.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HSXMLConfig {
	protected boolean m_bDebug = false;
	
	protected DocumentBuilderFactory m_factory = DocumentBuilderFactory.newInstance();
	protected DocumentBuilder m_builder;
	protected Document m_doc;
	
	public int Init()
	{
        File file;
        InputStream in = null;
        try {
			// Keep external entities out of the parsed config
			try {
				m_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				m_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not know these features; keep its defaults
			}
			m_builder = m_factory.newDocumentBuilder();
			
			//No config, or config file corrupt, then use default
			file = FileManager.getFile("config.xml");
			// With no file, m_doc stays null and m_bDebug stays false, yet Init still returns 0.
			if(!file.exists())
				return 0;
			
			in = new FileInputStream(file);
				
			m_doc = m_builder.parse(in);
			// Sections carry a plain "id" attribute; declare it as the ID so getElementById finds them.
			NodeList nl = m_doc.getElementsByTagName("*");
			for (int i = 0; i < nl.getLength(); i++) {
				Element el = (Element) nl.item(i);
				if (el.hasAttribute("id"))
					el.setIdAttribute("id", true);
			}
			// Boolean.valueOf is true only for "true" in any case, so a missing attribute ("")
			// gives false. With no main element, item(0) is null and the call throws a
			// NullPointerException, which none of the catch blocks handle.
			m_bDebug = Boolean.valueOf(((Element)m_doc.getElementsByTagName("main").item(0)).getAttribute("debug"));
			
        } catch (ParserConfigurationException e) {
                e.printStackTrace();
        } catch (FileNotFoundException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        } catch (SAXException e) {
                e.printStackTrace();
        } finally {
                if (in != null) {
                        try {
                                in.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }
		return 0;
	}
	

	/**
	 * Unlike GetHTTPConfig, this throws when no config was loaded.
	 */
	public Element GetTCPConfig()
	{
		// Finds the element whose id is tcp, which relies on the ID registration done in Init.
		return m_doc.getElementById("tcp");
	}

	public Element GetHTTPConfig()
	{
		// Returns null when Init loaded no document, and also when no element has the id http.
		if(m_doc == null)
			return null;
		else
			return m_doc.getElementById("http");
	}
	
	public Element GetOSSConfig()
	{
		return m_doc == null ? null : m_doc.getElementById("oss");
	}

	public boolean IsDebug()
	{
		// This is false until Init reads a main element whose debug attribute is true.
		return m_bDebug;
	}
}
