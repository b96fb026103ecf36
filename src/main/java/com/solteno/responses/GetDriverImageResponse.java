package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDriverImageResponse extends LoginResponse {

	private static final String mBase64ImageTag = "Base64Image";

	/**
	 * "" when the reply has no image, since the caller decodes it without checking the result
	 * code.
	 */
	private String base64Image = "";

	public String getBase64Image() {
		return base64Image;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mBase64ImageTag)) {
			try {
				this.base64Image = json.getString(mBase64ImageTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
