/*
 * Holds one user's login name and password, customer number, last-login text, retail and transit
 * flags, an ID string, permissions text and upsell-link text. Each setter stores its argument as
 * given, and each getter returns it.
 */
package insight.streeteagle.m.objects;

public class UserInfo {

	private String username;
	private String password;
	/**
	 * Reads as 0 until setCustomerID is called.
	 */
	private long customerID;
	private String lastLogin;
	private boolean isRetail;
	private String idString;
	private boolean isTransit;
	private String permissions;
	private String upsellLinks;
	
	public void setUsername(String username){
		this.username = username;
	}
	
	public String getUsername(){
		return username;
	}
	
	public void setPassword(String password){
		this.password = password;
	}
	
	public String getPassword(){
		return password;
	}
	
	public void setCustomerID(long customerID){
		this.customerID = customerID; 
	}
	
	public long getCustomerID(){
		return customerID;
	}
	
	public void setLastLogin(String lastLogin){
		this.lastLogin = lastLogin;
	}
	
	public String getLastLogin(){
		return lastLogin;
	}
	
	/**
	 * The names getIsRetail and getIsTransit make bean tools see properties called isRetail and
	 * isTransit.
	 */
	public void setIsRetail(boolean isRetail){
		this.isRetail = isRetail;
	}
	
	public boolean getIsRetail(){
		return isRetail;
	}
	
	public void setIdString(String idString){
		this.idString = idString;
	}
	
	public String getIdString(){
		return idString;
	}
	
	public void setIsTransit(boolean isTransit){
		this.isTransit = isTransit;
	}
	
	public boolean getIsTransit(){
		return isTransit;
	}
	
	/**
	 * Permissions are kept as one string; nothing here splits or checks it.
	 */
	public void setPermissions(String permissions){
		this.permissions = permissions;
	}
	
	public String getPermissions(){
		return permissions;
	}

	/**
	 * @return the upsellLinks
	 */
	public String getUpsellLinks() {
		return upsellLinks;
	}

	/**
	 * @param upsellLinks the upsellLinks to set
	 */
	public void setUpsellLinks(String upsellLinks) {
		this.upsellLinks = upsellLinks;
	}


	
}
