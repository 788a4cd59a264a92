// Small replacement for the ksoap2 library's SoapObject, written for this project.
package org.ksoap2.serialization;

import java.util.Vector;

/** A named element with its child properties in order: a request to send, or a complex part of a reply. */
public class SoapObject {
	final String namespace;
	final String name;
	private final Vector<PropertyInfo> properties = new Vector<>();

	public SoapObject() {
		this("", "");
	}

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.setValue(value);
		addProperty(info);
	}

	public void addProperty(PropertyInfo info) {
		properties.addElement(info);
	}

	/** Throws ArrayIndexOutOfBoundsException for an index it does not have. */
	public Object getProperty(int index) {
		return properties.elementAt(index).getValue();
	}

	public Object getProperty(String name) {
		for (PropertyInfo info : properties)
			if (name.equals(info.name))
				return info.getValue();
		throw new RuntimeException("illegal property: " + name);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.elementAt(index);
	}

	/** name{child=value; ...}, e.g. "xResponse{xResult=text; }", or "anyType{}" for an empty element. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties)
			sb.append(info.name).append('=').append(info.getValue()).append("; ");
		return sb.append('}').toString();
	}
}
