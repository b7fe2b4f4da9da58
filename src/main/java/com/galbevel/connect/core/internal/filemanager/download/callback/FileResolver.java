package com.galbevel.connect.core.internal.filemanager.download.callback;

import java.io.File;

/**
 * Callback interface for generating destination file object for download using the file url
 */
public interface FileResolver {

    /**
     * Resolves the File object for the download request
     *
     * @param fileUrl Url of the file being downloaded
     * @param extra Optional params passed along with the download request
     * @return File object for the path.
     */
    File resolveFile(String fileUrl, String extra);
}
