/*
 * Holds a name and a visibility flag for one available object; the flag starts true, so a new
 * instance counts as visible until setAvailableObjVisible(false) is called.
 */
package insight.streeteagle.m.objects;

public class AvailableObjectDTO {

	private boolean isAvailableObjVisible = true;
	private String AvailableObjName;
	
	public boolean isAvailableObjVisible() {
		return isAvailableObjVisible;
	}
	public void setAvailableObjVisible(boolean availableObjVisible) {
		isAvailableObjVisible = availableObjVisible;
	}
	public String getAvailableObjName() {
		return AvailableObjName;
	}
	public void setAvailableObjName(String availableObjName) {
		AvailableObjName = availableObjName;
	}
	
}
