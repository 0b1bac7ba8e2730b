// Stand-in for the Facebook Android SDK 3.x: the signed-in user of a "me" request, over its JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	
	private JSONObject json;
	
	public GraphUser(JSONObject json) {
		this.json = json;
	}
	
	public JSONObject getInnerJSONObject() {
		return json;
	}
	
	public String getFirstName() {
		return json.optString("first_name", null);
	}
	
	public String getLastName() {
		return json.optString("last_name", null);
	}
	
	public String getBirthday() {
		return json.optString("birthday", null);
	}
	
}
