/*
 * Parses one XML document from a file path or a stream into a dom4j tree at construction, then
 * answers XPath and attribute queries against that stored document and its root. Both constructors
 * go through init, which reads the whole stream and closes it, so every later call works only on
 * the in-memory tree. getAll turns the root into nested maps keyed by element name plus the _attr
 * and _text suffixes.
 */
package com.ai.ipu.common.xml;

import com.ai.ipu.basic.util.IpuUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Dom4j解析XML文件
 * 
 */
public class Dom4jHelper {

	/**
	 * Suffix added to an element name to form the key of its attribute map in getElementAll.
	 */
	public static final String SUFFIX_ATTR = "_attr";

	/**
	 * Suffix added to an element name to form the key of its trimmed text in getElementAll.
	 */
	public static final String SUFFIX_TEXT = "_text";

	private Document doc;

	private Element root;

	/**
	 * @param in
	 * @throws Exception
	 */
	public Dom4jHelper(InputStream in) throws Exception {
		init(in);
	}

	/**
	 * @param xmlPath
	 * @throws Exception
	 */
	public Dom4jHelper(String xmlPath) throws Exception {
		// The stream opened here is closed by init whether parsing succeeds or fails.
		FileInputStream fileinputstream = new FileInputStream(xmlPath);
		init(fileinputstream);
	}

	/**
	 * @param in
	 * @throws Exception
	 */
	private void init(InputStream in) throws Exception {
		// The finally block closes the stream in every case, so a stream passed to the constructor
		// is consumed and closed by this object; a failure while closing is only logged.
		try {
			SAXReader sax = new SAXReader();// 创建一个SAXReader对象
			// 不解析外部实体和外部DTD
			sax.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity or DTD request gets empty content, so the parser never
					// reads anything from outside the given stream.
					return new InputSource(new StringReader(""));
				}
			});
			this.doc = sax.read(in);// 获取document对象,如果文档无节点，则会抛出Exception提前结束
			this.root = doc.getRootElement();// 获取根节点
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					IpuUtility.error(e);
				}
			}
		}
	}

	/**
	 * @return doc
	 */
	public Document getDoc() {
		return doc;
	}

	/**
	 * @return root
	 */
	public Element getRoot() {
		return this.root;
	}

	/**
	 * @param xpath
	 * @return element
	 */
	public Element getElement(String xpath) {
		// Returns null when nothing matches; a match that is not an element makes the cast throw.
		return (Element) doc.selectSingleNode(xpath);
	}

	/**
	 * @param element
	 * @param xpath
	 * @return xml
	 * @throws Exception
	 */
	public String getAttribute(Element element, String xpath) throws Exception {
		// The path must match a node, because dom4j returns null when nothing matches and getText
		// would then throw; an attribute path such as "@name" yields the attribute's value.
		return element.selectSingleNode(xpath).getText();
	}

	/**
	 * @param xpath
	 * @return xml
	 * @throws Exception
	 */
	public String getAttribute(String xpath) throws Exception {
		return doc.selectSingleNode(xpath).getText();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> getAttributes(Element element) throws Exception {
		Map<String, String> res = new HashMap<String, String>();
		// An element with no attributes gives an empty map.
		Iterator<Attribute> it = element.attributeIterator();

		while (it.hasNext()) {
			Attribute attribute = it.next();
			res.put(attribute.getName(), attribute.getValue());
		}

		return res;
	}

	/**
	 * @param xpath
	 * @return attributes
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Map<String, String>> getAttributes(Node element, String xpath) throws Exception {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		// Each selected node is cast to Element, so the XPath must select elements only; no match
		// gives an empty list.
		List<Element> list = (List) element.selectNodes(xpath);
		for (Element e : list) {
			res.add(getAttributes(e));
		}
		return res;
	}

	/**
	 * @param xpath
	 * @return attributes
	 * @throws Exception
	 */
	public List<Map<String, String>> getAttributes(String xpath) throws Exception {
		return getAttributes(doc, xpath);
	}
	
	public Map<String, Object> getAll() {
		return getElementAll(getRoot());
	}
	
	/**
	 * Recurses depth first in document order and puts three entries per element: its name mapped
	 * to a list of child maps, name plus _attr mapped to its attributes, and name plus _text
	 * mapped to its trimmed text. For <a x="1">hi<b/></a> the result is {a=[{b=[], b_attr={},
	 * b_text=""}], a_attr={x=1}, a_text="hi"}.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getElementAll(Element e) {

		Map<String, Object> res = new HashMap<String, Object>();

		// 处理子元素
		Iterator<Element> it = e.elementIterator();
		List<Object> newe = new ArrayList<Object>();
		while (it.hasNext()) {
			newe.add(getElementAll(it.next()));
		}
		res.put(e.getName(), newe);

		// 处理属性
		Iterator<Attribute> ita = e.attributeIterator();
		Map<String, String> listAt = new HashMap<String, String>();

		while (ita.hasNext()) {
			Attribute attribute = ita.next();
			listAt.put(attribute.getName(), attribute.getValue());
		}
		res.put(e.getName() + SUFFIX_ATTR, listAt);

		// 处理文本
		res.put(e.getName() + SUFFIX_TEXT, e.getTextTrim());

		return res;
	}
}
