// Small replacement for the ksoap2 library's KvmSerializable, written for this project.
package org.ksoap2.serialization;

import java.util.Hashtable;

/** An object read from a reply element whose type was given to addMapping: properties by index. */
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
