// Stand-in for the Testin crash agent's ReportBuilder: one report of a type ("submit",
// "exception") with its JSON content.
package com.testin.agent.report;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuilder {

	private String type;
	private JSONObject content;

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(JSONObject content) {
		this.content = content;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("content", content);
		} catch (JSONException e) {
			// put 只在 key 为 null 时抛出
		}
		return json;
	}
}
