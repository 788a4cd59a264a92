/*
 * Holds one group's id, name, vehicle, worker, scanned asset, pulsed asset and location text, plus
 * a flag for whether the group is shown. It implements Serializable so it can be written with Java
 * object serialization. The data fields are public and also have getters and setters, so both
 * routes change the same state.
 */
package insight.streeteagle.m.objects;

import java.io.Serializable;

public class GroupInfoBean implements Serializable
{
	/**
	 * Private, unlike the other fields, so it is read and changed only through isGroupShowing and
	 * setGroupShowing.
	 */
	private boolean isGroupShowing;
	public int 	 groupID;
	public String groupName;
	public String groupVeh;
	public String groupWorker;
	public String groupScannedAsset;
	public String groupPulsedAsset;
	public String groupLocation;
	
	public GroupInfoBean() 
	{
		// Groups start out shown; only setGroupShowing(false) hides one.
		isGroupShowing = true;
	} 

	public boolean isGroupShowing() {
		return isGroupShowing;
	}

	public void setGroupShowing(boolean isGroupShowing) {
		this.isGroupShowing = isGroupShowing;
	}
	
	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupVeh() {
		return groupVeh;
	}

	public void setGroupVeh(String groupVeh) {
		this.groupVeh = groupVeh;
	}

	public String getGroupWorker() {
		return groupWorker;
	}

	public void setGroupWorker(String groupWorker) {
		this.groupWorker = groupWorker;
	}

	public String getGroupScannedAsset() {
		return groupScannedAsset;
	}

	public void setGroupScannedAsset(String groupScannedAsset) {
		this.groupScannedAsset = groupScannedAsset;
	}

	public String getGroupPulsedAsset() {
		return groupPulsedAsset;
	}

	public void setGroupPulsedAsset(String groupPulsedAsset) {
		this.groupPulsedAsset = groupPulsedAsset;
	}

	public String getGroupLocation() {
		return groupLocation;
	}

	public void setGroupLocation(String groupLocation) {
		this.groupLocation = groupLocation;
	}
}
