/*
 * Stand-in for the outside HTTP/XML helper library com.dushengjun.tools.framework, which no
 * registry serves: a small working replacement written from what ServerLogicImpl calls.
 */
package com.dushengjun.tools.framework;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Maps the elements of an XML answer onto bean properties. put("tag", "field:type") fills the
 * property from the element's text, put("tag.attr", "field:type") from that element's attribute;
 * the type is boolean, int, long or String, and a bean with no setter of that name and type is
 * left as it is.
 */
public class XmlHandler {
	private final Map<String, String> mFields = new LinkedHashMap<String, String>();
	private Element mRoot;

	public void put(String tag, String field) {
		mFields.put(tag, field);
	}

	void parse(String xml) throws IOException {
		try {
			mRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("not XML: " + xml, e);
		}
	}

	/** One bean, from the first element of each mapped tag in the answer. */
	public <T> T toSingle(Class<T> type) {
		return fill(type, mRoot);
	}

	/**
	 * One bean for each element inside the first listTag (only those named itemTag, unless it is
	 * null); an answer without listTag gives an empty list. A mapped tag that the item lacks is
	 * taken from the whole answer, so each bean also carries such fields as its success.
	 */
	public <T> List<T> toList(Class<T> type, String listTag, String itemTag) {
		List<T> list = new ArrayList<T>();
		Node items = mRoot.getElementsByTagName(listTag).item(0);
		for (Node item = items == null ? null : items.getFirstChild(); item != null; item = item.getNextSibling())
			if (item instanceof Element && (itemTag == null || itemTag.equals(item.getNodeName())))
				list.add(fill(type, (Element) item));
		return list;
	}

	private <T> T fill(Class<T> type, Element scope) {
		try {
			T bean = type.getDeclaredConstructor().newInstance();
			for (Map.Entry<String, String> entry : mFields.entrySet()) {
				String[] tag = entry.getKey().split("\\.");
				Node element = scope.getTagName().equals(tag[0]) ? scope : scope.getElementsByTagName(tag[0]).item(0);
				if (element == null)
					element = mRoot.getElementsByTagName(tag[0]).item(0);
				if (element == null)
					continue;
				String text = (tag.length > 1 ? ((Element) element).getAttribute(tag[1]) : element.getTextContent()).trim();
				String[] field = entry.getValue().split(":");
				set(bean, field[0], field[1], text);
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object bean, String field, String type, String text) throws ReflectiveOperationException {
		Class<?> cls = type.equals("boolean") ? boolean.class : type.equals("int") ? int.class
				: type.equals("long") ? long.class : String.class;
		Method setter;
		try {
			setter = bean.getClass().getMethod("set" + Character.toUpperCase(field.charAt(0)) + field.substring(1), cls);
		} catch (NoSuchMethodException e) {
			return;
		}
		setter.invoke(bean, cls == boolean.class ? Boolean.valueOf(text) : cls == int.class ? Integer.valueOf(text)
				: cls == long.class ? (Object) Long.valueOf(text) : text);
	}
}
