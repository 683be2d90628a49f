/*
 * Base for tests that post files. prepareRequestWrapper builds a multipart/form-data body by hand
 * from test data files and sets it as the mock request's content. It installs an empty parameter
 * map in the action context and wraps the request in a Struts MultiPartRequestWrapper that the
 * context then returns as the servlet request. The parameter map is returned so a test can add
 * form fields. getSaveDir chooses where the multipart parser stores uploads.
 */
package com.mysql.merlin.ui.actions;

import com.mysql.merlin.TestUtil;
import com.mysql.util.ByteBuffer;
import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.multipart.MultiPartRequest;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public abstract class UploadBaseTestCase extends ActionBaseTestCase {
    // desired save location; empty means use the container's temp directory
    private static final String multipartSaveDir = "";

    /**
     * Returns the configured directory, creating its last level if missing. When none is
     * configured, it returns the container's temp directory attribute, or the empty string if that
     * attribute is absent.
     */
    private String getSaveDir(ServletContext servletContext) {
        // primary is to use any path that might be specified
        String saveDir = multipartSaveDir.trim();
        if (saveDir.equals("")) {
            // if location not specified then use temp directory
            File tempdir = (File) servletContext.getAttribute("javax.servlet.context.tempdir");
            if (tempdir != null) {
                saveDir = tempdir.toString();
            }
        } else {
            // Verify the destination directory exists
            File saveDirectory = new File(saveDir);
            if (!saveDirectory.exists()) {
                saveDirectory.mkdir();
            }
        }

        return saveDir;
    }
    
    protected Map<Object, Object> prepareRequestWrapper(String [] fieldNames, String[] fileNames) throws IOException {
        this.request.setCharacterEncoding("text/html");
        // Boundary 1234 must match the "--1234" part delimiters written below; the closing
        // delimiter adds two trailing dashes.
        this.request.setContentType("multipart/form-data; boundary=1234");
        this.request.addHeader("Content-Transfer-Encoding", "binary");
        this.request.setMethod("post");
        
        final File testDataFolder = TestUtil.merlinTestDir();
        ByteBuffer buffer = new ByteBuffer();
        // fieldNames and fileNames are parallel arrays, so fieldNames needs at least as many
        // entries as fileNames.
        for (int i = 0; i < fileNames.length; i++) {
            String contentType = "Content-Type: application/octet-stream";
            
            // A null name becomes an empty filename attribute, and the part then gets no content.
            String fileName = fileNames[i]==null?"":fileNames[i];
            
            // if the name ends with txt or key then set content 
            // type so that it can be read as a stream.
            if (fileName.endsWith(".txt") || fileName.endsWith(".key")) {
                // For example, "x.key" is sent as text/plain while "x.zip" stays
                // application/octet-stream.
                contentType = "Content-Type: text/plain";
            }
            // upload one archive at a time
            String data = "--1234\r\n" + 
                          "Content-Disposition: form-data; name=\"" + 
                          fieldNames[i] + 
                          "\"; filename=\"" + 
                          fileName + 
                          "\"\r\n" + 
                          contentType + 
                          "\r\n\r\n";

            buffer.append(data.getBytes());
            final File fileToUpload = new File(testDataFolder, fileName);
            // A name whose file is missing still yields a part with headers and an empty body.
            if (fileName.length()>0 && fileToUpload.exists()) {
                buffer.append(new FileInputStream(fileToUpload));
            }
            buffer.append("\r\n".getBytes());
        }
        
        buffer.append("--1234--\r\n".getBytes());
        this.request.setContent(buffer.getBytes());
        
        // fake the parameters
        Map<Object, Object> param = new HashMap<Object, Object>();
        // The fresh map replaces the context's parameters, and callers fill it through the
        // returned reference.
        ActionContext.getContext().setParameters(param);

        // support upload directory
        MultiPartRequest multi = this.dispatcher.getContainer().getInstance(
                MultiPartRequest.class);
        
        // The wrapper reads the request body, so the content must already be set on the request.
        MultiPartRequestWrapper wrapper = new MultiPartRequestWrapper(multi, this.request, 
                getSaveDir(this.servletContext));
        
        // This is the key under which Struts keeps the servlet request, so the action sees the
        // multipart wrapper instead of the plain mock.
        ActionContext.getContext().put("com.opensymphony.xwork2.dispatcher.HttpServletRequest", wrapper);
        return param;
    }
}
