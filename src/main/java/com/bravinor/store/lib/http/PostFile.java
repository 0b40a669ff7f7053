/*
 * Uploads files as one multipart POST and returns the HTTP status code, naming each part after its
 * file with the ".txt" suffix removed. The request runs on the calling thread.
 */
package com.bravinor.store.lib.http;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostFile {

    public static int upload(String url, File[] imageFiles) throws IOException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (File imageFile : imageFiles) {
            String fileName = imageFile.getName();
            // "log1.txt" becomes the part name "log1"; a name without ".txt" makes lastIndexOf
            // return -1, and substring then throws StringIndexOutOfBoundsException.
            fileName = fileName.substring(0, fileName.lastIndexOf(".txt"));
            builder.addBinaryBody(fileName, imageFile);
        }
        HttpPost httppost = new HttpPost(url);
        httppost.setEntity(builder.build());
        HttpClient client = new DefaultHttpClient();
        HttpResponse response = client.execute(httppost);
        return response.getStatusLine().getStatusCode();
    }
}
