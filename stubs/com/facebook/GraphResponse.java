// Stand-in for the Facebook SDK's GraphResponse: the JSON body of a stand-in Graph answer (null when
// the request failed).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
