/*
 * Wraps one shared OkHttpClient to run blocking HTTP requests and hand back the response body as a
 * string: run sends a GET, and runPost sends the given string as a JSON POST body. Both block the
 * calling thread and pass on any IOException from execute.
 */
package com.fennebex.astorgadecerca.services;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class Myhttpclient {

	OkHttpClient client = new OkHttpClient();

	String run(String url) throws IOException {
		Request request = new Request.Builder()
				.url(url)
				.build();
		Response response = client.newCall(request).execute();
		// The body is returned whatever the HTTP status, because no success check is made here.
		return response.body().string();
	}

	String runPost(String url, String requestBody) throws IOException {

		String mediaTypeAplicationJson = "application/json; charset=utf-8";

		Request request = new Request.Builder()
				.url(url)
				.post(RequestBody.create(MediaType.parse(mediaTypeAplicationJson), requestBody))
				.build();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}
}
