/*
 * Converts between plain objects and XML by reflection. Reading parses with the platform DOM
 * parser, then toValue builds the bean through its no-argument constructor and fills each field
 * named by a child element, recursing into nested beans and lists; append writes the same layout
 * back. The optional mapping lists, per class, the field names to read or write, and on write it
 * also sets their order. Both directions reach private and inherited fields through findField.
 */
package com.galtetix.talkingtom.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Bean <-> XML: one element per field, named as the field; a List field holds one child element
 * per item, named by the item class's simple name; the root element is the bean class's simple name.
 */
public class XmlToolW3CAndroid {
	private static XmlToolW3CAndroid instance = new XmlToolW3CAndroid();
	private XmlToolW3CAndroid() {}
	public static XmlToolW3CAndroid getInstance() {
		return instance;
	}
	
	//从文件读取
	public Object toBean(String path, Class<?> c, Map<Class<?>, List<String>> mapping) {
		// Closes the file whether parsing succeeds or fails; a missing file or any parse or
		// conversion error is printed and yields null.
		try {
			InputStream in = new FileInputStream(path);
			try {
				return toBean(in, c, mapping);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//从流读取
	public Object toBean(InputStream in, Class<?> c, Map<Class<?>, List<String>> mapping) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			return toValue(root, c, mapping);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private Object toValue(Element e, Class<?> c, Map<Class<?>, List<String>> mapping) throws Exception {
		String text = e.getTextContent().trim();
		// String keeps the untrimmed text; the types below parse the trimmed text, so " 42 " gives
		// 42, and any boolean text but "true" gives false.
		if (c == String.class) return e.getTextContent();
		if (c == int.class || c == Integer.class) return Integer.valueOf(text);
		if (c == long.class || c == Long.class) return Long.valueOf(text);
		if (c == float.class || c == Float.class) return Float.valueOf(text);
		if (c == double.class || c == Double.class) return Double.valueOf(text);
		if (c == boolean.class || c == Boolean.class) return Boolean.valueOf(text);
		
		// The no-argument constructor may be private, since access is forced.
		java.lang.reflect.Constructor<?> cons = c.getDeclaredConstructor();
		cons.setAccessible(true);
		Object bean = cons.newInstance();
		List<String> names = mapping == null ? null : mapping.get(c);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Skips text nodes, children unlisted in the mapping for c, and children with no
			// matching field.
			if (!(n instanceof Element) || (names != null && !names.contains(n.getNodeName()))) continue;
			Field f = findField(c, n.getNodeName());
			if (f == null) continue;
			Object value;
			if (List.class.isAssignableFrom(f.getType())) {
				// Items take the list's declared type argument, whatever their tag is.
				Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				List<Object> list = new ArrayList<Object>();
				for (Node m = n.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element) list.add(toValue((Element) m, item, mapping));
				}
				value = list;
			} else {
				value = toValue((Element) n, f.getType(), mapping);
			}
			f.set(bean, value);
		}
		return bean;
	}
	
	private Field findField(Class<?> c, String name) {
		// Stops before Object; the declaring class nearest c wins.
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// 父类中继续找
			}
		}
		return null;
	}
	
	//转换成xml
	public String toXml(Object bean) {
		return toXml(bean, null);
	}
	
	public String toXml(Object bean, Map<Class<?>, List<String>> mapping) {
		StringBuilder sb = new StringBuilder();
		try {
			append(sb, bean.getClass().getSimpleName(), bean, mapping);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	private void append(StringBuilder sb, String tag, Object value, Map<Class<?>, List<String>> mapping) throws Exception {
		sb.append('<').append(tag).append('>');
		Class<?> c = value.getClass();
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			// & is replaced first so the entities made for < and > are not escaped again; "a<b" is
			// written as a&lt;b.
			sb.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		} else if (value instanceof List) {
			for (Object item : (List<?>) value) {
				append(sb, item.getClass().getSimpleName(), item, mapping);
			}
		} else {
			List<String> names = mapping == null ? null : mapping.get(c);
			if (names == null) {
				names = new ArrayList<String>();
				// Without a mapping entry, only fields declared by c itself are written, not
				// inherited ones.
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) names.add(f.getName());
				}
			}
			for (String name : names) {
				Object v = findField(c, name).get(value);
				if (v != null) append(sb, name, v, mapping);
			}
		}
		sb.append("</").append(tag).append('>');
	}
}
