package com.ixnotec.chat.upload;

/**
 * The file server's answer to an upload: the name it stored the file under.
 */
public class FileUploadResponse {

    private final String fileName;

    public FileUploadResponse(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public interface FileUploadResponseListener {
        void response(FileUploadResponse response, String fileUrl);
    }
}
